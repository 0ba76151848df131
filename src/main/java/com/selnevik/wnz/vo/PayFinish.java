package com.selnevik.wnz.vo;

import java.io.Serializable;

/**
 * The result of one payment, handed from PayActivity to PayFinishActivity.
 */
public class PayFinish implements Serializable{
	private static final long serialVersionUID = 1L;
	public double total;
	public double balance;
	public String paytime;

	public PayFinish() {
		super();
		paytime = "";
	}

}
