/*
 * Pairs a customer id with a name, starting at 0 and an empty string.
 */
package com.selnevik.wnz.vo;

public class Customer {
	public int id;
	public String name;

	public Customer() {
		super();
		id = 0;
		name = "";
	}

}
