/*
 * Serializable record of one Luckymonney entry: id, label number, money, status, creation time and
 * message.
 */
package com.selnevik.wnz.vo;

import java.io.Serializable;

public class Luckymonney implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String labelno;
	public double money;
	public int status;
	public String createtime;
	public String msg;

}
