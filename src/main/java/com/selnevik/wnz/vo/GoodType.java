/*
 * Holds a goods type's id, name and cover string, defaulting to 0 and empty strings.
 */
package com.selnevik.wnz.vo;

public class GoodType {
	public int id;
	public String name;
	public String cover;

	public GoodType() {
		super();
		id = 0;
		name = "";
		cover = "";
	}

}
