/*
 * Carries device and client details as string fields, all empty except osName, which starts as
 * "Android".
 */
package com.selnevik.wnz.vo;

public class JsonHead {
	public String deviceUID = "";
	public String model = "";
	public String osName = "Android";
	public String osVersion = "";
	public String versionCode = "";
	public String imsi = "";
	public String phoneNumber = "";
	public String location = "";
}
