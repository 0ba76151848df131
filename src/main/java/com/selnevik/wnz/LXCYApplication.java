/*
 * Process-wide application object that exposes itself through a static instance and keeps a
 * key-value cache shared by the rest of the app. On start it builds a request header from device,
 * SIM and build details, caches it, and starts periodic location updates. The listener writes the
 * first network-based fix into that cached header and stops updates, or stops after three other
 * results. get rebuilds the header when the cache has no entry for it, and falls back to stored
 * user data for the user key.
 */
package com.selnevik.wnz;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnevik.wnz.utils.UserInfoUtils;
import com.selnevik.wnz.vo.JsonHead;
import com.selnevik.wnz.vo.Userinfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class LXCYApplication extends Application {

	 private static LXCYApplication instance = null;    
	 private static int m_cx = 0; 
	 
	 private HashMap<String,Object> globalCache = new HashMap<String,Object>();
	 public LocationClient mLocationClient;
	 /**
	  * Set from outside so the location listener can show the address as a toast; while it is null
	  * no toast appears.
	  */
	 public Context mContext = null;
	 private BDLocationListener myListener;
	 
	@Override
	public void onCreate() {
		super.onCreate();	
		// Set first because getInstance, getCurVersion and the listener all reach the cache
		// through instance.
		instance = this; 
		mLocationClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(LXCYApplication.this); 
		ImageLoader.getInstance().init(configuration);  
		GetBaseMsg();
		InitLocation();
	}
	
	@Override
	public void onTerminate() {

		mLocationClient.stop();
		super.onTerminate();
	}
	
	public static LXCYApplication getInstance() {  
		return instance;  
	} 
	
	public void put(String key ,Object object){
		globalCache.put(key, object);
	}
	
	/**
	 * key must not be null. For the user-info key with no cached entry, the stored user is
	 * returned but not put into the cache, so later calls read storage again. For the header key,
	 * a missing entry is rebuilt and cached before the lookup.
	 */
	public Object get(String key){
		if(key.equals(Const.LXCY_USER_INFO)){
			Userinfo userInfo = (Userinfo) globalCache.get(Const.LXCY_USER_INFO);
			if(userInfo == null){
				return UserInfoUtils.getInstance().getUser(this);
			}
		}
		if(key.equals(Const.LXCY_JSON_HEAD)){
			JsonHead head = (JsonHead)globalCache.get(Const.LXCY_JSON_HEAD);
			if(head == null){
				GetBaseMsg();
			}
		}
		return globalCache.get(key);
	}
	
	public void clear(){
		globalCache.clear();
	}
	
	private JsonHead GetBaseMsg(){
		JsonHead jsonHead = new JsonHead();
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		jsonHead.deviceUID = TelephonyMgr.getDeviceId();
		jsonHead.imsi = TelephonyMgr.getSubscriberId();
		jsonHead.phoneNumber = TelephonyMgr.getLine1Number();
		jsonHead.model = Build.MODEL;
		jsonHead.osVersion = Build.VERSION.RELEASE;
		put(Const.LXCY_JSON_HEAD, jsonHead);
		return jsonHead;
	}

	
	/**
	 * Needs onCreate to have run, since it goes through instance; returns null if the package
	 * lookup fails.
	 */
	public static String getCurVersion(){
        String curVersion = null;
        try {
        	curVersion = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return curVersion;
    }
	
	private void InitLocation(){ 
		
		LocationClientOption option = new LocationClientOption();        
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式:低功耗
		option.setCoorType("gcj02");//返回的定位结果是国测局经纬度 
		// Asks for a fix every 2500 ms until the listener stops the client.
		int span = 2500;
		option.setScanSpan(span);    // 定时定位，每隔2.5秒定位请求一次   
		option.setIsNeedAddress(true); //返回的定位结果包含地址信息   
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location 
			StringBuffer sb = new StringBuffer(256);
			StringBuffer tishi = new StringBuffer(256);
			
			sb.append(location.getLatitude());
			sb.append(",");
			sb.append(location.getLongitude());
			
			if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				tishi.append("\n");
				tishi.append(location.getAddrStr());
				tishi.append("\n");
			}		 				
			 
			Log.d("lbs", sb.toString());
			 
			// A network fix ends locating: the client is stopped and "latitude,longitude" is
			// stored in the cached header's location field, which get recreates if the cache was
			// cleared.
			if (BDLocation.TypeNetWorkLocation == location.getLocType()){
							
				mLocationClient.stop();
				if(null!=mContext && (tishi.length()>0)){
					Toast mToast = Toast.makeText(mContext, tishi.toString(), Toast.LENGTH_SHORT); 
					mToast.show();
				}
				JsonHead head = (JsonHead)instance.get(Const.LXCY_JSON_HEAD);  
				head.location = sb.toString(); 
				
			} else {
				// m_cx is static and not reset here, so the three-result limit counts all
				// non-network results since the process started.
				m_cx = m_cx +1;
				if(m_cx>=3){
					mLocationClient.stop();
				}
			}
		 }
	}
}
