/*
 * Saves the signed-in user's profile to private SharedPreferences and reads it back as a Userinfo,
 * through one shared instance created on first use.
 */
package com.selnevik.wnz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.vo.Userinfo;

public class UserInfoUtils {
	private static UserInfoUtils instance = null;

	private UserInfoUtils() {
		super();
	}

	public static UserInfoUtils getInstance() {
		if (instance == null) {
			instance = new UserInfoUtils();
		}
		return instance;
	}

	public void saveUser(Context context, Userinfo user) {
		// Only id, username, name, headimg, address, secret and pospwd are written; the other
		// Userinfo fields are not stored.
		SharedPreferences sp = context.getSharedPreferences(Const.SHARED_USER_INFO, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("id", user.id);
		edit.putString("username", user.username);
		edit.putString("name", user.name);
		edit.putString("headimg", user.headimg);
		edit.putString("address", user.address);
		edit.putString("secret", user.secret);
		edit.putString("pospwd", user.pospwd);
		// Saving always marks the user as logged in, whatever user.isLogin holds.
		edit.putBoolean("isLogin", true);
		// commit writes synchronously before returning.
		edit.commit();
	}

	/**
	 * Before any save every key is missing, so this returns id 0, empty strings and isLogin false;
	 * unsaved fields keep Userinfo's constructor defaults.
	 */
	public Userinfo getUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Const.SHARED_USER_INFO, Context.MODE_PRIVATE);
		Userinfo userInfo = new Userinfo();
		userInfo.id = sp.getInt("id", 0);
		userInfo.username = sp.getString("username", "");
		userInfo.name = sp.getString("name", "");
		userInfo.headimg = sp.getString("headimg", "");
		userInfo.address = sp.getString("address", "");
		userInfo.secret = sp.getString("secret", "");
		userInfo.pospwd = sp.getString("pospwd", "");
		userInfo.isLogin = sp.getBoolean("isLogin", false);
		return userInfo;
	}
}
