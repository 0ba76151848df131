/*
 * Serializable set of double totals: recharge, expend, totalRedpackge, balance, credit and the
 * monthly figures.
 */
package com.selnevik.wnz.vo;

import java.io.Serializable;

public class WNBInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public double totalRecharge;
	public double totalExpend;
	public double totalRedpackge;
	public double balance;
	public double credit;
	public double monthRecharge;
	public double monthExpend;

}
