/*
 * Shows the signed-in user's profile screen. The header with avatar, name and address comes from
 * the user record held by the application object, and the account balance is fetched over the
 * network each time the fragment becomes visible. onActivityCreated builds the image options and
 * progress dialog before vdInit binds the views, so the layout inflated in onCreateView must
 * already exist. One initDataAsynTask at a time lives in initTask; onResume, onHiddenChanged and
 * onDestroy stop the previous one by clearing its run flag before starting a new one or dropping
 * it. Menu rows open other screens, and the logout button clears the stored login flag.
 */
package com.selnevik.wnz.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.AddressActivity;
import com.selnevik.wnz.activity.HistoryOrderActivity;
import com.selnevik.wnz.activity.LoginActivity;
import com.selnevik.wnz.activity.RedpackgelistActivity;
import com.selnevik.wnz.activity.ResetPasswordActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.vo.Wonongbao;
import com.selnevik.wnz.widget.CircleImageView;
import com.selnevik.wnz.widget.FullScreenProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserFragment extends Fragment implements View.OnClickListener { 
// 1. 获取上下文对象 
	private FragmentActivity mActivity; 
	/**
	 * Root view taken from getView(), which is valid only after onCreateView has returned; every
	 * findViewById in vdInit goes through it.
	 */
	private View mParent; 
	private CircleImageView iv_head;
	private TextView tv_name;
	private TextView tv_addr;
	private TextView tv_wnbye;
	private LinearLayout ll_updatePassword;
	private LinearLayout ll_luckymonney;
	private LinearLayout ll_reSetAddress;
	private LinearLayout ll_ordercenter;
	private LinearLayout userCentre;
	private Button btn_loginout;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * The balance task now in flight, or null. A new object is made for each fetch because an
	 * AsyncTask can be executed only once.
	 */
	private initDataAsynTask initTask;
	/**
	 * One spinner shared by every balance task: each task shows it before its request and
	 * dismisses it when the result arrives.
	 */
	private FullScreenProgressDialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		// 3.1 全局变量赋值 
		mActivity = getActivity(); 
		mParent = getView(); 
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory().cacheOnDisc().showStubImage(R.drawable.goodiconor)
		.build();
		
		// The dialog and the loader options are set up before vdInit and before any balance task
		// can run, because both of those use them.
		dialog = new FullScreenProgressDialog(mActivity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage( "加载数据中"); 
		dialog.setCanceledOnTouchOutside(false); 
		super.onActivityCreated(savedInstanceState); 
		
		// 3.2 初始化其他控件 
		vdInit(); 
		
		
	} 
	
	
	private void vdInit() { 
		// 4.1 绑定控件并显示用户信息 
		tv_name=(TextView) mParent.findViewById(R.id.tv_name);
		tv_addr=(TextView) mParent.findViewById(R.id.tv_addr);
		tv_wnbye=(TextView) mParent.findViewById(R.id.tv_wnbye);
		iv_head=(CircleImageView) mParent.findViewById(R.id.iv_head);
		btn_loginout=(Button) mParent.findViewById(R.id.btn_loginout);
		ll_ordercenter=(LinearLayout) mParent.findViewById(R.id.ll_ordercenter);
		ll_updatePassword=(LinearLayout) mParent.findViewById(R.id.ll_reSetPassword);
		ll_luckymonney=(LinearLayout) mParent.findViewById(R.id.ll_luckymonney);
		ll_reSetAddress=(LinearLayout) mParent.findViewById(R.id.ll_reSetAddress);
		userCentre=(LinearLayout) mParent.findViewById(R.id.userCentre);
		
		// The record's fields are read with no null check, so a Userinfo must already be stored
		// under this key before this fragment is shown. The head image loads asynchronously, with
		// the stub drawable shown until it arrives.
		Userinfo user=(Userinfo)LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		imageLoader.displayImage(user.headimg, iv_head,options);
		tv_name.setText(user.name);
		tv_addr.setText(user.address);
		
		btn_loginout.setOnClickListener(this);
		ll_ordercenter.setOnClickListener(this);
		ll_updatePassword.setOnClickListener(this);
		ll_luckymonney.setOnClickListener(this);
		ll_reSetAddress.setOnClickListener(this);
		userCentre.setOnClickListener(this);
		
	} 
	
	@Override
	public void onResume() {
		// Stopping only clears the old task's flag. Its request still finishes, but onPostExecute
		// then skips the view update.
		if(initTask!=null){
			initTask.setRun(false);
			initTask=null;
		}
		// A hidden fragment skips the fetch here; onHiddenChanged starts one when the fragment is
		// shown.
		if(!isHidden()){
			initTask=new initDataAsynTask();
			initTask.execute();
		}
		super.onResume();
	}



	private void vdRefresh() {
		
	}

	// 3.3 绑定 Fragment 布局 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.fragment_user, container, false); 
		return view; 
	}
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null; 
		switch (v.getId()) {
		case R.id.ll_ordercenter:
			intent = new Intent(mActivity, HistoryOrderActivity.class); 
			Bundle bundle = new Bundle();  
			// The order screen receives its paystatus extra from this bundle, and this entry
			// always sends 0.
			bundle.putInt("paystatus", 0); 
			intent.putExtras(bundle);  
			mActivity.startActivity(intent); 
			break;
		case R.id.ll_reSetPassword:
			intent = new Intent(mActivity, ResetPasswordActivity.class); 
			mActivity.startActivity(intent); 			
			break;
		case R.id.ll_luckymonney:
			intent = new Intent(mActivity, RedpackgelistActivity.class); 
			mActivity.startActivity(intent); 	
			break;
		case R.id.ll_reSetAddress:
			intent = new Intent(mActivity, AddressActivity.class); 
			mActivity.startActivity(intent); 	
			break;
		case R.id.btn_loginout:
			// Logout only sets isLogin to false in the private user preferences. Other keys in
			// that file and the in-memory user record are left as they are.
			SharedPreferences sp = mActivity.getSharedPreferences(Const.SHARED_USER_INFO, Context.MODE_PRIVATE); 
			SharedPreferences.Editor edit = sp.edit(); // 编辑类
			edit.putBoolean("isLogin", false); 
			// commit writes synchronously, so the flag is saved before LoginActivity starts.
			edit.commit(); 
			intent = new Intent(mActivity, LoginActivity.class); 
	 		startActivity(intent); 
			// Finishing the host activity takes it off the back stack, so pressing Back on the
			// login screen does not return here.
			mActivity.finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible always replaces any running task with a new one, so the balance is
		// refreshed each time the fragment is shown. Hiding only stops the pending task.
		if(!hidden){
			if(initTask!=null){
				initTask.setRun(false);
				initTask=null;
			}
			initTask=new initDataAsynTask();
			initTask.execute();
		}else{
			if(initTask!=null){
				initTask.setRun(false);
				initTask=null;
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onDestroy() {
		// A balance query still out finds its spinner gone with the screen and its result unwanted.
		if(initTask!=null){
			initTask.setRun(false);
			initTask=null;
		}
		dialog.dismiss();
		super.onDestroy();
	}

	
	/**
	 * Fetches the account balance off the main thread using the stored user's id and secret, and
	 * writes it to tv_wnbye unless it was stopped in the meantime.
	 */
	class initDataAsynTask  extends AsyncTask<Object, Integer, NetReturn>{
		/**
		 * Set to false by the fragment to keep the result from reaching the views; it is read only
		 * in onPostExecute.
		 */
		boolean isRun=true;

		public boolean isRun() {
			return isRun;
		}
		public void setRun(boolean isRun) {
			this.isRun = isRun;
		}

		@Override
		protected void onPreExecute() {
			// Reset here so that a freshly executed task always starts live.
			isRun=true;
			dialog.show();
		}
		
		@Override
		protected NetReturn doInBackground(Object... arg0) {
			// Runs on a background thread and reads the same stored user record as vdInit.
			Userinfo user=(Userinfo)LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			NetReturn netAccountGet = TracePlatformApi.netAccountGet(user.id, user.secret); 
			return netAccountGet;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			// The spinner is closed whether or not the task was stopped.
			dialog.dismiss();
			if(isRun){
				// On success, obj holds a Wonongbao, and a balance of 12.5, for example, shows as
				// ￥12.5. Otherwise the server's msg appears in a short toast.
				if(result.code.equals(TracePlatformApi.NET_SUCESSED)){
					Wonongbao wnb=(Wonongbao) result.obj;
					tv_wnbye.setText("￥"+wnb.balance);
				}else{
					Toast.makeText(mActivity, result.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	} 
	
	
}
