/*
 * One entry with id, money, action text and time text.
 */
package com.selnevik.wnz.vo;

public class WnbListItem {
	public int id;
	public double money;
	public String action;
	public String time;
}
