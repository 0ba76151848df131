/*
 * One goods line with id, name, price and count.
 */
package com.selnevik.wnz.vo;

public class OrderSort {
	public int id;
	public String name;
	public double price;
	public int number;
}
