/*
 * Signs a user in with a name plus either a password or an SMS code, then loads catalogue data and
 * opens the main screen. The two radio buttons set loginType to 1 (password) or 2 (code). This
 * also changes the hint, the name field's keyboard and whether the code button is shown. login()
 * checks both fields and starts LoginAsyncTask, which sends loginType to the server. On success
 * the task stores the user, fills LXCYGlobal with goods types, brands and goods, and then calls
 * switchHome. The code button starts a 90 s TimeCount that locks the button while
 * GetVerificationCodeAsyncTask requests the code.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.utils.UserInfoUtils;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.GoodType;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	private Context mContext = null;
	private EditText edtName;
	private EditText edtPassword;
	private Button btnLogin;
	private Button btn_join;
	private RadioButton rdoBtn_loginedForPassword;
	private RadioButton rdoBtn_loginedForPhone;
	private RadioGroup rdoGru_loginWay;
	private View v_underline0;
	private View v_underline1;
	private Button btn_getVerification;
	private ImageButton topbar_btn_left;
	private TextView topbar_tv_title;
	/**
	 * Countdown for the code button, built once in onCreate and reused for every request.
	 */
	private TimeCount time; 
	
	private ProgressDialog dialog;
	/**
	 * Holds the latest login task so onDestroy can clear its show flag; each login tap replaces
	 * it.
	 */
	private LoginAsyncTask task;
	
	private String apkName;
	private String updateURL;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private static final int NOTIFY_ID = 0;
	private int rate = 0;
	private int fileSize = 0;
	private int fileDownSize = 0;
	private String Download_File_URL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/NewBiaojiUpdate/";
	
	//登录方式 1：密码登录，2：验证码登录
	private int loginType = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		// Makes this activity the application's shared context; it is reassigned each time the
		// screen is created.
		LXCYApplication.getInstance().mContext = this;
		// 90000 ms in total with 1000 ms ticks, so the code button stays locked for 90 s after
		// each request.
		time = new TimeCount(90000, 1000);
		LXCYGlobal.getInstance().clearExtra();
		init();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean res = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){  //按下的如果是BACK
			 // Back finishes the screen at once, and returning true marks the key as handled so
			 // the default handling is skipped.
			 this.finish(); 
			 res = true;
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	} 
	
	/**********************************************************************
	* 函数描述：退出对话框
	**********************************************************************/
	public void exitDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
		alertDialog.setMessage("确定要退出吗?");
		alertDialog.setTitle("提示");
		alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginActivity.this.finish();
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	
	private void init(){
		edtName = (EditText)this.findViewById(R.id.edtName);
		edtPassword = (EditText)this.findViewById(R.id.edtPassword);
		btnLogin = (Button)this.findViewById(R.id.btnLogin);
		btn_join = (Button)this.findViewById(R.id.btn_join);
		rdoBtn_loginedForPassword = (RadioButton)this.findViewById(R.id.rdoBtn_loginedForPassword);
		rdoBtn_loginedForPhone = (RadioButton)this.findViewById(R.id.rdoBtn_loginedForPhone);
		rdoGru_loginWay = (RadioGroup)this.findViewById(R.id.rdoGru_loginWay);
		v_underline0 = this.findViewById(R.id.v_underline0);
		v_underline1 = this.findViewById(R.id.v_underline1);
		btn_getVerification = (Button)this.findViewById(R.id.btn_getVerification);
		topbar_btn_left = (ImageButton)this.findViewById(R.id.topbar_btn_left);
		topbar_tv_title = (TextView)this.findViewById(R.id.topbar_tv_title);
		
		// Pre-fills the name with the user saved by an earlier successful login (see saveUser in
		// LoginAsyncTask).
		Userinfo user = UserInfoUtils.getInstance().getUser(this);
		edtName.setText(user.username);
		// setChecked does not fire the click listener, so switchLoginWay does not run here and
		// loginType keeps its initial 1.
		rdoBtn_loginedForPassword.setChecked(true);
		
		topbar_btn_left.setVisibility(View.GONE);
		topbar_tv_title.setText("用户登陆");
		
		//初始化加载框
		dialog  = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be closed by tapping outside it while the request runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("登录中...");
		
	}
	
	private void initListener(){
		btnLogin.setOnClickListener(this);
		// The radio buttons use click listeners rather than the group's check-change listener, so
		// switchLoginWay runs only when the user taps.
		rdoBtn_loginedForPassword.setOnClickListener(this);
		rdoBtn_loginedForPhone.setOnClickListener(this);
		btn_getVerification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnLogin:
			login();
			break;
		case R.id.rdoBtn_loginedForPassword:
			// Index 0 is password mode (loginType 1) and index 1 is code mode (loginType 2).
			switchLoginWay(0);
			break;
		case R.id.rdoBtn_loginedForPhone:
			switchLoginWay(1);
			break;
		case R.id.btn_getVerification:
			// The countdown starts before the request, so the button locks even if the request
			// later fails. The number sent is the name field's raw text and is not trimmed.
			time.start();
			GetVerificationCodeAsyncTask getVerificationCodeTask = new GetVerificationCodeAsyncTask();
			getVerificationCodeTask.execute(edtName.getText().toString());
			break;
		default:
			break;
		}
	}
	
	private void getCode(String name) {
	}

	/**
	 * Checks the name first and then the secret, and words each message for the current loginType.
	 * Both values are trimmed, so "  " counts as empty. A new LoginAsyncTask starts only when both
	 * are non-blank.
	 */
	private void login(){
		final String termno = edtName.getText().toString().trim(); // 用户名，即手机号码
		final String password = edtPassword.getText().toString().trim(); // 密码
		
		if(termno.equals("")||termno==null){
			if(loginType==1){
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			if (password.equals("") || password == null) {
				if (loginType == 1) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				task = new LoginAsyncTask();
				// The show flag must be set before execute, because onPostExecute drops the result
				// while it is false.
				task.setShow(true);
				task.execute(termno,password,0);
			}
		}
	}
	
	/**
	 * Sets the underline, hint, name keyboard and code button for the chosen tab and records
	 * loginType. Any other value leaves everything unchanged, and neither field's text is cleared.
	 */
	private void switchLoginWay(int i) {
		switch(i){
		case 0:
			
			v_underline0.setVisibility(View.VISIBLE);
			v_underline1.setVisibility(View.INVISIBLE);
			edtPassword.setHint("请输入密码");
			edtName.setInputType(InputType.TYPE_CLASS_TEXT);
			btn_getVerification.setVisibility(View.GONE);
			loginType = 1;
			
			break;
			
		case 1:
			
			v_underline1.setVisibility(View.VISIBLE);
			v_underline0.setVisibility(View.INVISIBLE);
			edtPassword.setHint("请输入验证码");
			// TYPE_CLASS_PHONE gives a phone-number keypad in code mode.
			edtName.setInputType(InputType.TYPE_CLASS_PHONE);
			btn_getVerification.setVisibility(View.VISIBLE);
			loginType = 2;
			break;
			
		}
	}

	private void switchHome() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		// finish() removes the login screen, so Back from MainActivity does not return here.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the flag and the reference only. The task is not cancelled and still runs to
		// onPostExecute, which then leaves the screen as it is.
		if(task != null){
			task.setShow(false);
			task = null;
		}
		// The code countdown would otherwise tick on the closed screen's button for up to 90 s.
		time.cancel();
		super.onDestroy();
	}
	
	/**********************************************************************
	* 函数描述：异步登录类
	**********************************************************************/
	class LoginAsyncTask extends AsyncTask<Object, Integer, NetReturn>{
		/**
		 * Gates onPostExecute. It is false by default, set to true by login() and set back to
		 * false by onDestroy.
		 */
		private boolean isShow;

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}
		@Override
		protected NetReturn doInBackground(Object... arg0) {
			// loginType is read when the background work runs and tells the server whether arg0[1]
			// is a password or a code.
			NetReturn userinfo = TracePlatformApi.netLogin((String)arg0[0], (String)arg0[1], loginType);
			
			if(userinfo.code.equals(TracePlatformApi.NET_SUCESSED)){
				Userinfo user = (Userinfo)userinfo.obj;
				// Caches the user under LXCY_USER_INFO, where LogisticsActivity later reads it,
				// and saves it for the pre-fill on the next start.
				LXCYApplication.getInstance().put(Const.LXCY_USER_INFO, user);
				UserInfoUtils.getInstance().saveUser(LoginActivity.this, user);
				
				//同步数据
				NetReturn GoodType = TracePlatformApi.netGoodtypeQuery(user.id, user.secret);
				// Each sync result replaces its LXCYGlobal list only on a success code, so a
				// failed reply leaves the earlier list in place.
				if(GoodType!=null){
					if(GoodType.code.equals(TracePlatformApi.NET_SUCESSED)){
						List<GoodType> list = (List<GoodType>)GoodType.obj;
						LXCYGlobal.getInstance().setM_goodtypelist(list);
					}
				}
				
				NetReturn netGoodbrandQuery = TracePlatformApi.netGoodbrandQuery(user.id, user.secret, 1);
				if(netGoodbrandQuery!=null){
					if(netGoodbrandQuery.code.equals(TracePlatformApi.NET_SUCESSED)){
						List<GoodBrand> list = (List<GoodBrand>)netGoodbrandQuery.obj;
						LXCYGlobal.getInstance().setM_goodbrandlist(list);
					}		
				}
				
				NetReturn netGoodQuery = TracePlatformApi.netGoodQuery(user.id, user.secret, 0, 0, 1, 150, "", "");
				if(netGoodQuery.code.equals(TracePlatformApi.NET_SUCESSED)){
					ArrayList<Good> goodlist = (ArrayList<Good>)netGoodQuery.obj;
					// Unlike the type and brand lists, the goods list is stored together with
					// user.id.
					LXCYGlobal.getInstance().setM_goodlist(goodlist,user.id);
				}
			}
			// The login reply is returned whatever the sync calls produced, so only its own code
			// decides what happens next.
			return userinfo;
		}
		@Override
		protected void onPostExecute(NetReturn userinfo) {
			if(!isShow){
				return;
			}
			dialog.dismiss();
			
			if(userinfo.code.equals(TracePlatformApi.NET_SUCESSED)){
				// Caches and saves the user again, this time on the UI thread, then opens the home
				// screen. A success reply whose obj is not a Userinfo closes the dialog and leaves
				// the user on this screen.
				if(userinfo.obj != null&&userinfo.obj instanceof Userinfo){
					Userinfo user = (Userinfo)userinfo.obj;
					LXCYApplication.getInstance().put(Const.LXCY_USER_INFO, user);
					UserInfoUtils.getInstance().saveUser(LoginActivity.this, user);
					switchHome();
				}
			}else{
				// No toast is shown when the message is absent or is the literal text "null". The
				// secret field is cleared only when the toast is shown.
				if(userinfo.msg != null&&!userinfo.msg.equals("null")){
					Toast.makeText(mContext, userinfo.msg, Toast.LENGTH_SHORT).show();
					edtPassword.setText("");
				}
			}
		}
	}
	
	/**********************************************************************
	* 函数描述：获取验证码
	**********************************************************************/
	class GetVerificationCodeAsyncTask extends AsyncTask<Object, Integer, NetReturn>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected NetReturn doInBackground(Object... arg0) {
			// Sends the number as typed, and the reply is handed to onPostExecute unchanged.
			NetReturn getV = TracePlatformApi.netGetVerificationCode((String)arg0[0]);
			return getV;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			// The reply's msg is shown as a long toast whether the request succeeded or failed.
			Toast.makeText(mContext, result.msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**********************************************************************
	* 函数描述：倒计时
	**********************************************************************/
	class TimeCount extends CountDownTimer {       
		public TimeCount(long millisInFuture, long countDownInterval) {       
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
		}    
		@Override    
		public void onFinish() {         
			// After the 90 s run out, the button is enabled again with a retry label and the title
			// colour.
			btn_getVerification.setText("重新获取");
			btn_getVerification.setClickable(true);
			btn_getVerification.setBackgroundColor(getResources().getColor(R.color.bg_title));
		}    
		@Override    
		public void onTick(long millisUntilFinished){       
			// Each tick locks the button again and shows the whole seconds left; for example 45300
			// ms / 1000 = 45, shown as 45秒.
			btn_getVerification.setClickable(false);
			btn_getVerification.setText(millisUntilFinished /1000 + "秒");
			btn_getVerification.setBackgroundColor(getResources().getColor(R.color.gray));
			
		}
	}
}
