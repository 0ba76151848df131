/*
 * Groups a list of Luckymonney entries with a total price value.
 */
package com.selnevik.wnz.vo;

import java.util.List;

public class LuckmoneryList {
	
	public double totalPrice;
	
	public List<Luckymonney> list;
}
