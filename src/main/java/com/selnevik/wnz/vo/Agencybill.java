/*
 * Holds one bill with its type, price, time text and customer id and name, defaulting to zero and
 * empty strings.
 */
package com.selnevik.wnz.vo;

public class Agencybill {
	public int id;
	public int type;
	public double price;
	public String billtime;
	public int customerId;
	public String customerName;

	public Agencybill() {
		super();
		id = 0;
		type = 0;
		price = 0;
		billtime = "";
		customerId = 0;
		customerName = "";
	}

}
