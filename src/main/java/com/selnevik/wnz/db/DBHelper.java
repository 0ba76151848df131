/*
 * Defines the local SQLite schema for goods, brands, goods types, orders, agency bills, customers
 * and account records, and hands out one shared helper to open it. Callers get the helper through
 * getInstance, which builds it from the application context. The Android framework calls onCreate
 * the first time the file is created and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Every table has a composite primary key of member id and row id, so the same
 * row id can exist once for each member.
 */
package com.selnevik.wnz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnevik.wnz.LXCYApplication;

/**
 * Opening the database is left to SQLiteOpenHelper, so the file is created or upgraded only when a
 * caller first asks it for a readable or writable database.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	static final String TAG = DBHelper.class.getSimpleName(); 
    
    /**
     * File name inside the app's database directory; changing it makes the app start from an empty
     * database.
     */
    private static final String DATABASE_NAME = "lxcyWNZ.db";
    /**
     * Raising this makes the framework call onUpgrade on installs that already have the database,
     * which wipes the brand, type and goods tables.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Built on the first getInstance call and then reused for the life of the process.
     */
    private static DBHelper instance = null;
    
    /**
     * Private, so getInstance is the only way to get a helper; the null factory means the default
     * cursor factory is used.
     */
    private DBHelper(Context ctx) {
    	super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * 取得DBHelper实例
     */
    public static DBHelper getInstance() {
    	// Uses the application context, so the static instance keeps no activity alive.
    	if(instance == null) {
    		instance = new DBHelper(LXCYApplication.getInstance().getApplicationContext());
    	}
    	
    	return instance;
    }
    
    /**
     * The create statements below build on these name constants, so renaming one changes the
     * schema of new databases only, unless the version is also raised.
     */
    public static final String TABLE_GOODBRAND = "tb_goodbrand";
	public static final String KEY_GOODBRAND_ID = "id";
	public static final String KEY_GOODBRAND_MEMBERID = "memberid";
	public static final String KEY_GOODBRAND_NAME = "name";
	
	public static final String TABLE_GOODTYPE= "tb_goodtype";
	public static final String KEY_GOODTYPE_ID = "id";
	public static final String KEY_GOODTYPE_MEMBERID = "memberid";
	public static final String KEY_GOODTYPE_NAME = "name";
	public static final String KEY_GOODTYPE_COVER = "cover";
	
	/**
	 * Apart from memberid and id, every column here is text, prices included. Sorting on them in
	 * SQL compares strings, so "10" comes before "9" unless the query casts them.
	 */
	public static final String TABLE_GOOD= "tb_good";
	public static final String KEY_GOOD_ID = "id";
	public static final String KEY_GOOD_MEMBERID = "memberid";
	public static final String KEY_GOOD_NAME = "name";
	public static final String KEY_GOOD_TITLE = "title";
	public static final String KEY_GOOD_REMARK = "remark";
	public static final String KEY_GOOD_SPEC = "spec";
	public static final String KEY_GOOD_PRICE = "price";
	public static final String KEY_GOOD_ORIGINALPRICE = "originalPrice";
	public static final String KEY_GOOD_PROMOTIONPRICE = "promotionPrice";
	public static final String KEY_GOOD_DAYSREMAINING = "daysRemaining";
	public static final String KEY_GOOD_SALE = "sale";
	public static final String KEY_GOOD_COVER= "cover";
	public static final String KEY_GOOD_UNDERCARRIAGETIME = "undercarriageTime";
	public static final String KEY_GOOD_CATEGORYID = "categoryid";
	public static final String KEY_GOOD_CATEGORYNAME = "categoryname";
	public static final String KEY_GOOD_BRANDID = "brandid";
	public static final String KEY_GOOD_BRANDNAME = "brandname";
	public static final String KEY_GOOD_PICURLLIST = "picurlList";
	public static final String KEY_GOOD_NUMBER = "number";
	
	
	/**
	 * Item and goods fields sit in the same row as the order header, and (memberid, id) is the
	 * key. A row therefore holds one item, and a second row with the same order id for the same
	 * member breaks the key.
	 */
	public static final String TABLE_ORDER = "tb_order";
	public static final String KEY_ORDER_MEMBERID = "memberid";
	public static final String KEY_ORDER_ID = "id";
	public static final String KEY_ORDER_ORDERNO = "orderno";
	public static final String KEY_ORDER_TOTAL = "total";
	public static final String KEY_ORDER_RECEIVERNAME = "receiverName";
	public static final String KEY_ORDER_ADDRESS = "address";
	public static final String KEY_ORDER_MOBILE = "mobile";
	public static final String KEY_ORDER_CREATETIME = "createtime";
	public static final String KEY_ORDER_SENDTIME = "sendtime";
	public static final String KEY_ORDER_STATUS = "status";
	public static final String KEY_ORDER_PAYSTATUS = "paystatus";
	public static final String KEY_ORDER_DELIVERSTATUS = "deliverstatus";
	public static final String KEY_ORDER_ITEMID = "ItemId";
	public static final String KEY_ORDER_ITEMPRICE = "ItemPrice";
	public static final String KEY_ORDER_ITEMAMOUNT = "ItemAmount";
	public static final String KEY_ORDER_GOODID = "GoodId";
	public static final String KEY_ORDER_AMOUNT= "amount";
	public static final String KEY_ORDER_GOODNAME = "GoodName";
	public static final String KEY_ORDER_GOODTITLE = "GoodTitle";
	public static final String KEY_ORDER_GOODCOVER = "GoodCover";
	
	
	
	public static final String TABLE_AGENCYBILL = "tb_agencybill";
	public static final String KEY_AGENCYBILL_ID = "id";
	public static final String KEY_AGENCYBILL_MEMBERID = "memberid";
	public static final String KEY_AGENCYBILL_TYPE = "type";
	public static final String KEY_AGENCYBILL_PRICE = "price";
	public static final String KEY_AGENCYBILL_BILLTIME = "billtime";
	public static final String KEY_AGENCYBILL_CUSTOMERID = "customerId";
	public static final String KEY_AGENCYBILL_CUSTOMERNAME = "customerName";
	
	public static final String TABLE_CUSTOMER = "tb_customer";
	public static final String KEY_CUSTOMER_ID = "id";
	public static final String KEY_CUSTOMER_MEMBERID = "memberid";
	public static final String KEY_CUSTOMER_NAME = "name";
	
	public static final String TABLE_ACCOUNTRECORD = "tb_accountrecord";
	public static final String KEY_ACCOUNTRECORD_MEMBERID = "memberid";
	public static final String KEY_ACCOUNTRECORD_ID = "id";
	public static final String KEY_ACCOUNTRECORD_MONEY = "money";
	public static final String KEY_ACCOUNTRECORD_TYPE = "type";
	public static final String KEY_ACCOUNTRECORD_ORDERID= "orderid";
	public static final String KEY_ACCOUNTRECORD_ACCOUNTID = "accountid";
	
	
    
    /**
     * IF NOT EXISTS lets these statements run again without error, which onUpgrade relies on when
     * it calls onCreate.
     */
    public static final String DATABASE_CREATE_TABLE_GOODBRAND = "create table IF NOT EXISTS "
			+ TABLE_GOODBRAND + " (" + KEY_GOODBRAND_MEMBERID + " integer, "
			+ KEY_GOODBRAND_ID + " integer, " + KEY_GOODBRAND_NAME + " text, "
			 + "PRIMARY KEY (" + KEY_GOODBRAND_MEMBERID + "," + KEY_GOODBRAND_ID + ")"
			+ ")";
	public static final String DATABASE_CREATE_TABLE_GOODTYPE = "create table IF NOT EXISTS "
			+ TABLE_GOODTYPE + " (" + KEY_GOODTYPE_MEMBERID + " integer, "
			+ KEY_GOODTYPE_ID + " integer, " + KEY_GOODTYPE_NAME + " text, "
			+ KEY_GOODTYPE_COVER + " text, " + "PRIMARY KEY (" + KEY_GOODTYPE_MEMBERID + "," + KEY_GOODTYPE_ID + ")"
			+ ")";
	public static final String DATABASE_CREATE_TABLE_GOOD = "create table IF NOT EXISTS "
			+ TABLE_GOOD + " (" + KEY_GOOD_MEMBERID + " integer, "
			+ KEY_GOOD_ID + " integer, " + KEY_GOOD_NAME + " text, "
			+ KEY_GOOD_TITLE + " text, " + KEY_GOOD_REMARK + " text, "
			+ KEY_GOOD_SPEC + " text, " + KEY_GOOD_PRICE + " text, "
			+ KEY_GOOD_ORIGINALPRICE + " text, " + KEY_GOOD_PROMOTIONPRICE
			+ " text, " + KEY_GOOD_DAYSREMAINING + " text, " + KEY_GOOD_SALE
			+ " text, " + KEY_GOOD_COVER + " text, "
			+ KEY_GOOD_UNDERCARRIAGETIME + " text, " + KEY_GOOD_CATEGORYID
			+ " text, " + KEY_GOOD_CATEGORYNAME + " text, " + KEY_GOOD_BRANDID
			+ " text, " + KEY_GOOD_BRANDNAME + " text, " + KEY_GOOD_PICURLLIST
			+ " text, " + KEY_GOOD_NUMBER + " text, "
			+ "PRIMARY KEY (" + KEY_GOOD_MEMBERID + "," + KEY_GOOD_ID + ")"
			+ ")";
	/**
	 * Column order in this statement differs from the order of the constants above (amount follows
	 * total). Code that reads by column index must follow this statement, not the constants.
	 */
	public static final String DATABASE_CREATE_TABLE_ORDER = "create table IF NOT EXISTS "
			+ TABLE_ORDER
			+ " ("
			+ KEY_ORDER_MEMBERID
			+ " integer, "
			+ KEY_ORDER_ID
			+ " integer, "
			+ KEY_ORDER_ORDERNO
			+ " text, "
			+ KEY_ORDER_TOTAL
			+ " text, "
			+ KEY_ORDER_AMOUNT
			+ " text, "
			+ KEY_ORDER_RECEIVERNAME
			+ " text, "
			+ KEY_ORDER_ADDRESS
			+ " text, "
			+ KEY_ORDER_MOBILE
			+ " text, "
			+ KEY_ORDER_CREATETIME
			+ " text, "
			+ KEY_ORDER_SENDTIME
			+ " text, "
			+ KEY_ORDER_STATUS
			+ " text, "
			+ KEY_ORDER_PAYSTATUS
			+ " text, "
			+ KEY_ORDER_DELIVERSTATUS
			+ " text, "
			+ KEY_ORDER_ITEMID
			+ " text, "
			+ KEY_ORDER_ITEMPRICE
			+ " text, "
			+ KEY_ORDER_ITEMAMOUNT
			+ " text, "
			+ KEY_ORDER_GOODID
			+ " text, "
			+ KEY_ORDER_GOODNAME
			+ " text, "
			+ KEY_ORDER_GOODTITLE
			+ " text, "
			+ KEY_ORDER_GOODCOVER
			+ " text, "
			+ "PRIMARY KEY (" + KEY_ORDER_MEMBERID + "," + KEY_ORDER_ID + ")"
			+ ")";
	
	/**
	 * customerId is stored as text here, while the customer table keys its id as integer.
	 * Comparing the two in a join goes through SQLite type affinity.
	 */
	public static final String DATABASE_CREATE_TABLE_AGENCYBILL = "create table IF NOT EXISTS "
			+ TABLE_AGENCYBILL + " (" + KEY_AGENCYBILL_MEMBERID + " integer, "
			+ KEY_AGENCYBILL_ID + " integer, " + KEY_AGENCYBILL_TYPE + " text, "
			+ KEY_AGENCYBILL_PRICE + " text, " + KEY_AGENCYBILL_BILLTIME + " text, " + KEY_AGENCYBILL_CUSTOMERID + " text, " + KEY_AGENCYBILL_CUSTOMERNAME + " text, "
			+ "PRIMARY KEY (" + KEY_AGENCYBILL_MEMBERID + "," + KEY_AGENCYBILL_ID + ")"
			+ ")";
	
	public static final String DATABASE_CREATE_TABLE_CUSTOMER = "create table IF NOT EXISTS "
			+ TABLE_CUSTOMER + " (" + KEY_CUSTOMER_MEMBERID + " integer, "
			+ KEY_CUSTOMER_ID + " integer, " + KEY_CUSTOMER_NAME + " text, "
			 + "PRIMARY KEY (" + KEY_CUSTOMER_MEMBERID + "," + KEY_CUSTOMER_ID + ")"
			+ ")";
	
	public static final String DATABASE_CREATE_TABLE_ACCOUNTRECORD = "create table IF NOT EXISTS "
			+ TABLE_ACCOUNTRECORD + " (" + KEY_ACCOUNTRECORD_MEMBERID + " integer, "
			+ KEY_ACCOUNTRECORD_ID + " integer, " + KEY_ACCOUNTRECORD_MONEY + " text, "
			+ KEY_ACCOUNTRECORD_TYPE + " text, " + KEY_ACCOUNTRECORD_ORDERID + " text, " + KEY_ACCOUNTRECORD_ACCOUNTID + " text, "
			+ "PRIMARY KEY (" + KEY_ACCOUNTRECORD_MEMBERID + "," + KEY_ACCOUNTRECORD_ID + ")"
			+ ")";
	
    /**
     * Runs once, inside a transaction the framework opens, when the database file has no version
     * yet.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {

    	// Create all tables
		db.execSQL(DATABASE_CREATE_TABLE_GOODBRAND);
		db.execSQL(DATABASE_CREATE_TABLE_GOODTYPE);
		db.execSQL(DATABASE_CREATE_TABLE_GOOD);
		db.execSQL(DATABASE_CREATE_TABLE_ORDER);
		db.execSQL(DATABASE_CREATE_TABLE_AGENCYBILL);
		db.execSQL(DATABASE_CREATE_TABLE_CUSTOMER);
		db.execSQL(DATABASE_CREATE_TABLE_ACCOUNTRECORD);
    }

	/**
	 * Trace for a version 6 install opening version 7: goodbrand, goodtype and good are dropped
	 * and recreated empty. The closing onCreate call then skips those three and the four untouched
	 * tables, because they already exist. So order, agency bill, customer and account record rows
	 * survive, but changes to their create statements reach only fresh installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come first, because the create alone would skip an existing table and keep
		// its old columns.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOODBRAND);
		db.execSQL(DATABASE_CREATE_TABLE_GOODBRAND);

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOODTYPE);
		db.execSQL(DATABASE_CREATE_TABLE_GOODTYPE);

		// Dropping the goods table throws away all cached goods, so they must be fetched again
		// after an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOOD);
		db.execSQL(DATABASE_CREATE_TABLE_GOOD);
		
		// Create any tables that do not exist yet
		onCreate(db);
	}

}
