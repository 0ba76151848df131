/*
 * Groups OrderSort entries with an overall count and a total price value.
 */
package com.selnevik.wnz.vo;

import java.util.ArrayList;

public class OrderRecordList {
	public int totalNumber;
    public double totalPirce;
    public ArrayList<OrderSort> list;
}
