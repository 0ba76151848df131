/*
 * Holds account id and number, balance, debt, credit line and repayment time, defaulting to zero
 * and empty strings.
 */
package com.selnevik.wnz.vo;

public class Wonongbao {
	public int accountid;
	public String accountno;
	public double balance;
	public double debt;
	public double creditline;
	public String repaymenttime;
	
	public Wonongbao() {
		super();
		accountid=0;
		accountno="";
		balance=0;
		debt=0;
		creditline=0;
		repaymenttime="";
	}
	
}
