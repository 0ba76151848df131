/*
 * Splash screen that waits a fixed delay and then routes the user. The first run of the installed
 * version goes to SplashActivity. A remembered, logged-in user with network access is logged in
 * again in the background, and everyone else goes to LoginActivity. The background task repeats
 * the login with the stored credentials, saves the returned user and fills the global goods type,
 * brand and goods lists. It then opens MainActivity if the login succeeded, or LoginActivity if it
 * did not.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.utils.NetUtils;
import com.selnevik.wnz.utils.UserInfoUtils;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.GoodType;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashMainActivity extends Activity {
	
	/**
	 * Delay in milliseconds before routing; 3000 is three seconds.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;
	private UserInfoUtils infoUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_main);
		
		MobclickAgent.updateOnlineConfig(this);
		// Global extras are cleared on every launch, before the delayed routing begins.
		LXCYGlobal.getInstance().clearExtra();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Back during the delay has closed the app, so nothing opens.
				if (isFinishing()) {
					return;
				}
				// isFirstUse also records the current version, so this branch is taken once per
				// installed version.
				if (1 == isFirstUse())
				{
					initAplication();
					Intent intent = new Intent(SplashMainActivity.this,SplashActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				
				infoUtils = UserInfoUtils.getInstance();
				Userinfo user = infoUtils.getUser(SplashMainActivity.this);
				// The stored user is logged in again only when the network is available; without
				// it the user must log in by hand even if remembered.
				if(user.isLogin){
					if(NetUtils.isNetworkAvailable(SplashMainActivity.this)){
						new InitDataAsyncTask().execute(user.username, user.pospwd);
					}else{
						goLogin();
					}
				}else{
					goLogin();
				}
			}
		}, SPLASH_DELAY_MILLIS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       //友盟统计
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Returns 1 when the saved version string is empty or differs from
	 * LXCYApplication.getCurVersion(), and saves the current version in that case; otherwise it
	 * returns 0. Example: a fresh install has "" saved, so this returns 1 and stores the version,
	 * and the next launch with the same version returns 0.
	 */
	private int isFirstUse()
	{
		int bFirst = 0;
		SharedPreferences version =  getSharedPreferences(Const.SHARED_PACKAGE_VERSION, MODE_PRIVATE);
   	    String ver = version.getString("ver", "");
		String softver = LXCYApplication.getCurVersion();
		if (!(ver.isEmpty()) && softver.equals(ver))
		{
			bFirst = 0;
		}
		else 
		{
			bFirst = 1;
			version.edit().putString("ver", softver).commit();	
		}
		return bFirst;
	}
	
	private void goLogin(){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void goHome(){
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void initAplication()
	{
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    class InitDataAsyncTask extends AsyncTask<Object, Integer, NetReturn>{
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected NetReturn doInBackground(Object... arg0) {
			NetReturn result = new NetReturn();
			// Overwritten by the login code on the next line; only the login outcome decides where
			// onPostExecute goes.
			result.code = TracePlatformApi.NET_SUCESSED;
			NetReturn userinfo = TracePlatformApi.netLogin((String)arg0[0], (String)arg0[1], 1);
			result.code = userinfo.code;
			// The three catalogue queries run only after a successful login, since they need the
			// returned id and secret. If any of them fails, the matching global list is left
			// unchanged and goHome still runs.
			if(userinfo.code.equals(TracePlatformApi.NET_SUCESSED)){
				Userinfo user = (Userinfo)userinfo.obj;
				LXCYApplication.getInstance().put(Const.LXCY_USER_INFO, user);
				UserInfoUtils.getInstance().saveUser(SplashMainActivity.this, user);
				NetReturn GoodType = TracePlatformApi.netGoodtypeQuery(user.id, user.secret);
				if(GoodType != null && GoodType.code.equals(TracePlatformApi.NET_SUCESSED)){
					List<GoodType> list = (List<GoodType>)GoodType.obj;
					LXCYGlobal.getInstance().setM_goodtypelist(list);
				}
				NetReturn netGoodbrandQuery = TracePlatformApi.netGoodbrandQuery(user.id, user.secret, 1);
				if(netGoodbrandQuery != null && netGoodbrandQuery.code.equals(TracePlatformApi.NET_SUCESSED)){
					List<GoodBrand> list = (List<GoodBrand>)netGoodbrandQuery.obj;
					LXCYGlobal.getInstance().setM_goodbrandlist(list);
				}
				NetReturn netGoodQuery = TracePlatformApi.netGoodQuery(user.id, user.secret,0, 0,1,150,"","");
				if(netGoodQuery.code.equals(TracePlatformApi.NET_SUCESSED)){
					ArrayList<Good> list =  (ArrayList<Good>)netGoodQuery.obj;
					LXCYGlobal.getInstance().setM_goodlist(list, user.id);
				}
			}
			return  result;
		}
		
		@Override
		protected void onPostExecute(NetReturn result) {
			// Runs on the UI thread; both branches finish this activity.
			if(result.code.equals(TracePlatformApi.NET_SUCESSED)){
				goHome();
			}else{
				goLogin();
			}
		}
	}
    
}
