/*
 * Serializable order record that flattens the order header, one order item and that item's goods
 * into a single object, plus an isSelect flag. The constructor sets numbers to 0 and strings to
 * empty.
 */
package com.selnevik.wnz.vo;

import java.io.Serializable;

public class Order implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String orderno;
	public double total;
	public int amount;	
	public String receiverName;
	public String address;
	public String mobile;
	public String createtime;
	public String sendtime;
	public String paytime;
	public int status;
	public int paystatus;
	public int deliverstatus;
	
	/**
	 * Fields of a single order item: its id, price and amount.
	 */
	public int ItemId;
	public double ItemPrice;
	public int ItemAmount;
	
	/**
	 * Goods details of that item, held as plain values on the order itself.
	 */
	public int GoodId;
	public String GoodName;
	public String GoodBrand;
	public String GoodTitle;
	public String GoodCover;
	
	/** 是否被选择*/
	public boolean isSelect;
	
	/**
	 * isSelect is not set here and stays at Java's default, false.
	 */
	public Order() {
		super();
		id=0;
		orderno="";
		total=0;
		amount=0;
		receiverName="";
		address="";
		mobile="";
		createtime="";
		sendtime="";
		paytime="";
		status=0;
		paystatus=0;
		deliverstatus=0;
		
		ItemId=0;
		ItemPrice=0;
		ItemAmount=0;
		
		GoodId=0;
		GoodName="";
		GoodBrand="";
		GoodTitle="";
		GoodCover="";
	}
	
	
}
