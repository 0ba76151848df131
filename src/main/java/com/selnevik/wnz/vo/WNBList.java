/*
 * Groups WnbListItem entries with a month count and a month money total.
 */
package com.selnevik.wnz.vo;

import java.util.List;

public class WNBList{
	public int monthAmount;
	public double monthMoney;
	public List<WnbListItem> voList;
}
