/*
 * One order record line holding time, name, count and total price.
 */
package com.selnevik.wnz.vo;

public class OrderRecord {
	public String time;
	public String name;
	public int number;
    public double totalPrice;
}
