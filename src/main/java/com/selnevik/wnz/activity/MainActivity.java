/*
 * Hosts three fragments behind a radio-button tab bar and shows exactly one of them at a time. On
 * every resume it reads flags left in the LXCYGlobal singleton to jump to another screen. It
 * compares the server's apk version in the stored Userinfo with the running version, offers to
 * download the newer build on a background thread, and reports progress through a notification
 * updated by a main-thread Handler. The installer opens only if the downloaded file's package name
 * matches this app. The member's goods list is loaded from DBAdapter at creation and written back
 * at destroy.
 */
package com.selnevik.wnz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.db.DBAdapter;
import com.selnevik.wnz.vo.Userinfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * One id is used for every notify and cancel, so each progress update replaces the same
	 * notification instead of adding another.
	 */
	private final static int NOTIFY_ID = 0;

	/**
	 * Stays true until the update prompt has been offered once in this activity instance; after
	 * that, resumes only check the password hint.
	 */
	private boolean isUpdataVersion = true;
	/**
	 * Resource id of the checked tab button, or 0 before setFragmentIndicator runs; the listener
	 * uses it to grey out the previously selected tab.
	 */
	private int theButton = 0;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private String updateURL = "";
	private String apkName = "WNZ.apk";
	private Context mContext = null;
	private Dialog hitDialog;
	private RadioGroup radioGroup;
	private RelativeLayout rl_scan;

	private TextView topbar_tv_title;

	/**
	 * These three are written by the download thread; fileDownSize accumulates across every chunk
	 * read.
	 */
	private int rate = 0;
	private int fileSize = 0;
	private int fileDownSize = 0;
	private String Download_File_URL = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/WoNongZiUpdate/";
	/**
	 * Set when the hint dialog is first shown and never cleared here, so the hint appears at most
	 * once per activity instance.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);

		rl_scan.setOnClickListener(this);
	}

	/**
	 * Assumes a Userinfo is already stored under LXCY_USER_INFO; that member's saved goods become
	 * the shared in-memory list, which onDestroy writes back.
	 */
	private void initData() {
		setFragmentIndicator(0);
		Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		int merberid = user.id;
		LXCYGlobal.getInstance().setM_buylist(DBAdapter.getInstance().fetch_good(merberid, 0, 0));
	}

	@Override
	protected void onResumeFragments() {
		// Re-applies the hide/show when the home tab is selected, so that only home is visible
		// after fragments resume.
		if (theButton == R.id.radio_button0) {
			getSupportFragmentManager().beginTransaction()
					.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
					.show(mFragments[0]).commit();
		}
		super.onResumeFragments();
	}


	/**
	 * Static and shared; indexes 0, 1 and 2 hold the home, shopping and user fragments, matching
	 * radio_button0 to radio_button2.
	 */
	public static Fragment[] mFragments;

	/**
	 * whichIsDefault must be 0, 1 or 2; any other value makes mFragments[whichIsDefault] throw.
	 * For example, setFragmentIndicator(0) shows home, colours and checks radio_button0, and
	 * records it in theButton.
	 */
	public void setFragmentIndicator(int whichIsDefault) {
		mFragments = new Fragment[3];
		mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
		mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_shopping);
		mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_user);
		getSupportFragmentManager().beginTransaction().hide(mFragments[0])
				.hide(mFragments[1]).hide(mFragments[2]).show(mFragments[whichIsDefault])
				.commit();

		if (whichIsDefault == 0) {
			RadioButton defaultBtn = (RadioButton) findViewById(R.id.radio_button0);
			defaultBtn.setTextColor(this.getResources().getColor(R.color.bg_title));
			// The default button is checked before the listener is attached below, so this initial
			// check triggers no tab-switch callback.
			defaultBtn.setChecked(true);
			theButton = R.id.radio_button0;
		} else if (whichIsDefault == 1) {
			RadioButton defaultBtn = (RadioButton) findViewById(R.id.radio_button1);
			defaultBtn.setTextColor(this.getResources().getColor(R.color.bg_title));
			defaultBtn.setChecked(true);
			theButton = R.id.radio_button1;
		} else if (whichIsDefault == 2) {
			RadioButton defaultBtn = (RadioButton) findViewById(R.id.radio_button2);
			defaultBtn.setTextColor(this.getResources().getColor(R.color.bg_title));
			defaultBtn.setChecked(true);
			theButton = R.id.radio_button2;
		}

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The previously selected tab goes back to grey before the new one is coloured.
				if (theButton > 0) {
					RadioButton tabBtn = (RadioButton) findViewById(theButton);
					tabBtn.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.main_gray));
				}
				theButton = checkedId;

				int iBtnIdx = 0;
				// Tab 1 leaves the title unchanged; an unknown id keeps iBtnIdx at 0, which shows
				// home.
				switch (checkedId) {
					case R.id.radio_button0:
						topbar_tv_title.setText("首页");
						iBtnIdx = 0;
						break;
					case R.id.radio_button1:
						iBtnIdx = 1;
						break;
					case R.id.radio_button2:
						topbar_tv_title.setText("个人中心");
						iBtnIdx = 2;
						break;
					default:
						break;
				}
				RadioButton tabBtn = (RadioButton) findViewById(checkedId);
				tabBtn.setTextColor(MainActivity.this.getResources().getColor(R.color.bg_title));

				getSupportFragmentManager().beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
						.show(mFragments[iBtnIdx]).commit();
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (0 != LXCYGlobal.getInstance().getM_flag()) {
			LXCYGlobal.getInstance().setM_flag(0);
		}
		// 1 opens BuylistActivity, 2 opens HistoryOrderActivity with paystatus 1, and 3 opens
		// CaptureActivity; the flag is reset to 0 afterwards so each request is acted on only
		// once.
		if (1 == LXCYGlobal.getInstance().getM_buyflag()) {
			Intent intent = new Intent(this, BuylistActivity.class);
			startActivity(intent);
		} else if (2 == LXCYGlobal.getInstance().getM_buyflag()) {
			Intent intent = new Intent(this, HistoryOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("paystatus", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (3 == LXCYGlobal.getInstance().getM_buyflag()) {
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
		}
		LXCYGlobal.getInstance().setM_buyflag(0);
		Userinfo userInfo = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		updateURL = userInfo.apkurl;
		// Example: "9.10" becomes "000000009.000000010" and "9.9" becomes "000000009.000000009";
		// the strings first differ at '1' versus '0' in the last group, so compareTo is positive.
		String softver = LXCYApplication.getCurVersion();
		// Each number is padded to nine digits first, so that 9.10 is newer than 9.9.
		int compareTo = userInfo.apkversion.replaceAll("(\\d+)", "00000000$1").replaceAll("0*(\\d{9})", "$1")
				.compareTo(softver.replaceAll("(\\d+)", "00000000$1").replaceAll("0*(\\d{9})", "$1"));

		// On the first resume, an available update takes priority and the password hint is
		// deferred to that dialog's cancel button; later resumes only check the hint.
		if (isUpdataVersion) {
			if (compareTo > 0 && !userInfo.apkurl.equals("") && !userInfo.apkurl.equals("null")) {
				getNewApp();
				isUpdataVersion = false;
			} else {
				// The hint appears when the last six characters of the username equal pospwd; for
				// example, "abc123456" yields "123456". Usernames of six characters or fewer never
				// trigger it.
				if (userInfo.username.length() > 6) {
					String posw = userInfo.username.substring(userInfo.username.length() - 6, userInfo.username.length());
					if (posw.equals(userInfo.pospwd) && !isShow) {
						showHitDialog();
					}
				}
			}
		} else {
			if (userInfo.username.length() > 6) {
				String posw = userInfo.username.substring(userInfo.username.length() - 6, userInfo.username.length());
				if (posw.equals(userInfo.pospwd) && !isShow) {
					showHitDialog();
				}
			}
		}
	}

	/**
	 * The dialog is built once and reused; isShow records that it has been displayed.
	 */
	public void showHitDialog() {
		if (hitDialog == null) {
			hitDialog = new Dialog(this);
			hitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// requestWindowFeature must run before setContentView adds content to the window,
			// which is why the view is attached last.
			hitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = View.inflate(this, R.layout.dialog_hint_resetpassword, null);
			view.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hitDialog.dismiss();
				}
			});
			hitDialog.setContentView(view);
		}
		if (!hitDialog.isShowing()) {
			hitDialog.show();
			isShow = true;
		}
	}

	/**
	 * The member's stored goods are deleted first and then rewritten from memory, so an empty list
	 * leaves nothing stored. Global and application state are cleared only after the user id has
	 * been read, because that id is needed first.
	 */
	@Override
	protected void onDestroy() {
		Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		int merberid = user.id;
		DBAdapter.getInstance().del_good(merberid);
		if (LXCYGlobal.getInstance().getM_buylist().size() > 0) {
			DBAdapter.getInstance().add_goodlist(LXCYGlobal.getInstance().getM_buylist(), merberid);
		}
		LXCYGlobal.getInstance().clearExtra();
		LXCYApplication.getInstance().clear();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the activity closes only through the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.rl_scan:
				// The global operation code is set before the scan screen starts, so it is already
				// in place when that screen opens.
				LXCYGlobal.OPERATION_CODE = LXCYGlobal.GET_REDPACKAGE;
				intent = new Intent(this, CaptureActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * The update proceeds only when external storage is mounted; cancelling falls back to the same
	 * password-hint check that onResume would have made.
	 */
	private void getNewApp() {
		StringBuffer sb = new StringBuffer();
		sb.append("有更新版本,是否更新?");
		new AlertDialog.Builder(mContext).setTitle("更新提醒").setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						String sdCardState = Environment.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
							createPro();
						} else {
							Toast.makeText(mContext, "请先安装SD卡！", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Userinfo userInfo = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
				if (userInfo.username.length() > 6) {
					String posw = userInfo.username.substring(userInfo.username.length() - 6, userInfo.username.length());
					if (posw.equals(userInfo.pospwd) && !isShow) {
						showHitDialog();
					}
				}
			}
		}).show();
	}

	/**
	 * The notification and its manager are stored in fields before downFile runs, because the
	 * handler dereferences both when progress messages arrive.
	 */
	@SuppressWarnings("deprecation")
	private void createPro() {

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 定义notification
		int icon = R.drawable.update_btn_down;
		CharSequence tickerText = getString(R.string.app_name) + " "
				+ "开始下载";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);

		// FLAG_ONGOING_EVENT keeps the notification in place while the download runs.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.dialog_update);
		contentView.setTextViewText(R.id.textView1,
				getString(R.string.app_name));
		mNotification.contentView = contentView;

		// contentIntent wraps an Intent with no target or action set.
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		mNotification.contentIntent = contentIntent;

		mNotificationManager.notify(NOTIFY_ID, mNotification);

		downFile();
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there,
	 * where notification updates and startActivity take place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int ratevalute = msg.arg1;
			// Below 100, the percentage text and bar are updated; for example, 42 shows "42%" and
			// a bar at 42 of 100. At 100 or more, the notification switches to auto-cancel, posts
			// completion, and installAPK runs.
			if (ratevalute < 100) {
				RemoteViews contentView = mNotification.contentView;
				contentView.setTextViewText(R.id.ratetext, ratevalute
						+ "%");
				contentView.setProgressBar(R.id.proprogress, 100, ratevalute,
						false);

				mNotificationManager.notify(NOTIFY_ID, mNotification);

			} else if (ratevalute >= 100) {
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView = null;
				Intent intent = new Intent();
				PendingIntent contentIntent = PendingIntent.getActivity(
						mContext, 0, intent, 0);
				mNotification.setLatestEventInfo(mContext, "下载完成",
						"文件已下载完毕", contentIntent);

				mNotificationManager.notify(NOTIFY_ID, mNotification);
				// The completion notice is posted and then removed immediately, just before the
				// installer opens.
				mNotificationManager.cancel(NOTIFY_ID);
				installAPK();

			}
		}

	};

	/**
	 * Runs the whole download on a new thread, writing 4 KB chunks to Download_File_URL plus
	 * apkName and sending progress to the handler as arg1.
	 */
	public void downFile() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpURLConnection httpurlconnection;
				try {
					URL url = new URL(updateURL);
					httpurlconnection = (HttpURLConnection) url
							.openConnection();
					// Connection attempts give up after 1000 ms; the resulting exception takes the
					// failure branch below.
					httpurlconnection.setConnectTimeout(1000);
					httpurlconnection.setRequestMethod("GET");
					InputStream in = httpurlconnection.getInputStream();
					// getContentLength returns -1 when the length is unknown. Every computed rate
					// is then zero or negative, so no progress message passes the filter until the
					// end-of-stream branch sends 100.
					fileSize = httpurlconnection.getContentLength();

					File dir = new File(Download_File_URL);
					if (!dir.exists()) {
						// mkdir creates only the final directory level.
						dir.mkdir();
					}

					FileOutputStream out = new FileOutputStream(new File(
							Download_File_URL + apkName));
					byte[] buffer = new byte[1024 * 4];
					int lastresult = 0;
					while (true) {
						// read blocks until data arrives and returns -1 at end of stream, which
						// takes the else branch.
						int ins = in.read(buffer);
						if (ins > 0) {
							out.write(buffer, 0, ins);
							fileDownSize += ins;
							// Multiplying as long avoids int overflow; for example, 30,000,000
							// bytes times 100 exceeds 2,147,483,647. A fileSize of 0 makes this
							// division throw, which the catch below handles.
							rate = (int) (fileDownSize * 100L / fileSize);
							// only report progress in steps of more than 5%, and always at completion
							if (rate > lastresult + 5 || rate == 100) {
								// With lastresult at 0, the first message goes out at 6%; the next
								// needs more than 11%.
								lastresult = rate;
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.arg1 = rate;
								handler.sendMessage(msg);
							}

						} else {
							try {
								in.close();
								out.flush();
								out.close();

							} catch (Exception e) {
								e.getMessage();
							}

							// With no length from the server, the end of the file is the only sign it is whole.
							if (fileSize < 0) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.arg1 = 100;
								handler.sendMessage(msg);
							}
							break;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					// The ongoing notice goes and the user is told, instead of a download that never ends.
					mNotificationManager.cancel(NOTIFY_ID);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Nothing is posted to this thread, so its looper quits at once and the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * getPackageArchiveInfo returns null for a file that does not parse as a package, which counts
	 * as a mismatch here.
	 */
	private boolean isUpdateOfThisApp(File apk) {
		PackageInfo archive = getPackageManager().getPackageArchiveInfo(
				apk.getAbsolutePath(), 0);
		return archive != null && getPackageName().equals(archive.packageName);
	}

	/**
	 * A file whose package name differs from this app's is deleted. Otherwise the system's
	 * package-archive viewer is started in a new task.
	 */
	private void installAPK() {
		File apkFile = new File(Download_File_URL, apkName);
		if (!isUpdateOfThisApp(apkFile)) {
			apkFile.delete();
			Toast.makeText(mContext, "更新文件校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(apkFile);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
