/*
 * Wraps a response code, a message and an untyped obj payload, defaulting to empty strings and
 * null.
 */
package com.selnevik.wnz.vo;

public class NetReturn {
	public String code;
	public String msg;
	public Object obj;
	public NetReturn() {
		super();
		code="";
		msg="";
		obj=null;
	}
	
}
