/*
 * Pairs a brand id with a name, defaulting to 0 and an empty string.
 */
package com.selnevik.wnz.vo;

public class GoodBrand {
	public int id;
	public String name;

	public GoodBrand() {
		super();
		id = 0;
		name = "";
	}

}
