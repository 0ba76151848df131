/*
 * Holds a user's profile and account figures, with every string starting empty, numbers at 0 and
 * isLogin false.
 */
package com.selnevik.wnz.vo;

public class Userinfo {
	public int id;
	public String username;
	public String name;
	public String headimg;
	public String shopname;
	public String secret;
	public String address;
	public String apkversion;
	public String apkurl;
	public String regionid;
	public String regionname;
	public int accountid;
	public String accountno;
	public double balance;
	public double debt;
	public double creditline;
	public String repaymenttime;
	public String pospwd;
	/**
	 * Set true by UserInfoUtils.saveUser; getUser reports false until something has been saved.
	 */
	public boolean isLogin;
	public Userinfo() {
		super();
		id=0;
		username="";		
		name="";
		headimg="";
		shopname="";
		secret="";
		address="";
		apkversion="";
		apkurl="";
		regionid="";
		regionname="";
		accountid=0;
		accountno="";
		balance=0;
		debt=0;
		creditline=0;
		repaymenttime="";
		pospwd="";
		isLogin=false;
	}
	
	
}
