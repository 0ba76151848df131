/*
 * Holds one account money record with its amount, type and linked order and account ids, all
 * starting at zero.
 */
package com.selnevik.wnz.vo;

public class AccountRecord {
	public int id;
	public double money;
	public int type;
	public int orderid;
	public int accountid;
	public AccountRecord() {
		super();
		this.id=0;
		this.money=0;
		this.type=0;
		this.orderid=0;
		this.accountid=0;
	}
	
}
