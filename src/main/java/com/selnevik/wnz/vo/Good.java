package com.selnevik.wnz.vo;

import java.util.List;

/**
 * One good of the catalogue, and one line of the cart when number is above 0. Strings start empty
 * and picurlList starts null.
 */
public class Good {
	public int id;
	public String name;
	public String title;
	public String remark;
	public String spec;
	public double price;
	public int sale;
	public String cover;
	public String undercarriageTime;
	public double originalPrice;
	public double promotionPrice;
	public int expired;
	public int daysRemaining;
	public int categoryid;
	public String categoryname;
	public int brandid;
	public String brandname;
	public List<String> picurlList;
	
	/** 购买数量*/
	public int number;
	/** 是否被选择*/
	public boolean isSelect;

	public Good() {
		super();
		id = 0;
		name = "";
		title = "";
		remark = "";
		spec = "";
		price = 0;
		sale = 0;
		cover = "";
		undercarriageTime = "";
		categoryid = 0;
		categoryname = "";
		brandid = 0;
		brandname = "";
	}

	/**
	 * Copies every field; the picture list is shared, not copied.
	 */
	public Good(Good good) {
		super();
		id = good.id;
		name = good.name;
		title = good.title;
		remark = good.remark;
		spec = good.spec;
		price = good.price;
		sale = good.sale;
		cover = good.cover;
		undercarriageTime = good.undercarriageTime;
		originalPrice = good.originalPrice;
		promotionPrice = good.promotionPrice;
		expired = good.expired;
		daysRemaining = good.daysRemaining;
		categoryid = good.categoryid;
		categoryname = good.categoryname;
		brandid = good.brandid;
		brandname = good.brandname;
		picurlList = good.picurlList;
		number = good.number;
		isSelect = good.isSelect;
	}

}
