package com.selnevik.wnz;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Const {
	
	public static final int TIME_RESIDUE =60;
	//共享信息的包名
	public static final String SHARED_PACKAGE_VERSION = "Version";
	//共享用户信息的包名
	public static final String SHARED_USER_INFO = "UserInfo";
	//商品的数量
	public static int MAXNUMBER = 9999;
	
	 //Intent 附带数据的字段
	public static final String INTENT_URL = "url";
	public static final String INTENT_LUCKMONERY = "luckmonery";
	
	//默认的日期格式
	public static final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	
	public static final DecimalFormat MonneyFormat = new DecimalFormat("##.00");
	
	//Rest接口上传json数据基本结构 
	public static final String LXCY_JSON_HEAD = "head_info";
	
	//用户信息的缓存键
	public static final String LXCY_USER_INFO = "user_info";

	public Const(){
		
	}
	
	public static String getEcode(String scanMsg) {
		
		int str_index = scanMsg.indexOf("http://");
		String tep_str = "";
		if(str_index == 0) {
		    int index=scanMsg.lastIndexOf('/');
		    tep_str = scanMsg.substring(index + 1);
		} else {
		    tep_str = scanMsg;
		}
		return sGetMyCode(tep_str);
	}

	/**
	 * @Title:isNumber
	 * @Description:是否数字判定
	 */
	private static boolean isNumber(String str) {
		String strPattern = "[0-9]+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * @Title:sGetNumCode
	 * @Description:数字转换
	 */
	private static String sGetNumCode(String str) {
		StringBuilder tmpstr = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (isNumber(String.valueOf(str.charAt(i)))) {
				tmpstr.append(str.charAt(i));
			} else {
				// A non-digit becomes its char code minus 55, written in decimal, so 'A' gives
				// "10" and 'Z' gives "35"; the result can therefore be longer than the input.
				tmpstr.append(Integer.toString(str.charAt(i) - 65 + 10));
			}
		}
		return tmpstr.toString();
	}

	/**
	 * Rejects text shorter than seven characters, or whose last two characters are not all digits,
	 * by returning an empty string. For "AB12345" the head is "AB12", because the third-from-last
	 * character is left out, and it becomes "101112". Digits at even positions sum to 3 and at odd
	 * positions to 3, so 33 is logged and "AB12345" itself is returned.
	 */
	private static String sGetMyCode(String str) {
		int len = str.length();
		if (len < 7)
			return "";
		String str_ecode = str.substring(0, len - 3);
		String str_recode = str.substring(len - 2);
		boolean b = isNumber(str_recode);
		if (!b)
			return "";
		str_ecode = sGetNumCode(str_ecode);
		int i_value = 0;
		int i_hZero = 0;
		int i_lZero = 0;
		char zero_char = 48;
		for (int i = 0; i < str_ecode.length(); i++) {
			if ((i % 2) == 0)
				i_hZero = i_hZero
						+ (str_ecode.charAt(i) - zero_char);
			else
				i_lZero = i_lZero
						+ (str_ecode.charAt(i) - zero_char);
		}
		i_hZero = i_hZero % 10;
		i_lZero = i_lZero % 10;
		i_value = i_hZero * 10 + i_lZero;
		Log.d("calc", "=" + i_value);
		return str;
	}
	

}
