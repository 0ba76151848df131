/*
 * Keeps a per-member local SQLite copy of goods, good types, brands, orders, stock bills,
 * customers and account records. All methods share one writable database handle, taken once from
 * DBHelper when the singleton is built. Each table follows the same pattern. add_* inserts one
 * object as a row tagged with memberid, and the bulk variants repeat that, stopping at the first
 * failure. del_* removes all rows of a member, and fetch_* queries a member's rows and turns each
 * one back into an object. Writes report 0 for success and -1 for failure, while reads drop
 * exceptions and return whatever was collected.
 */
package com.selnevik.wnz.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.selnevik.wnz.vo.AccountRecord;
import com.selnevik.wnz.vo.Agencybill;
import com.selnevik.wnz.vo.Customer;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.GoodType;
import com.selnevik.wnz.vo.Order;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class DBAdapter {

	/**
	 * Opened once when the singleton is built and used by every method; nothing in this class
	 * closes it.
	 */
	private SQLiteDatabase mDb;
	private static DBAdapter instance = null;

	// 获取缓存操作单实例
	public static DBAdapter getInstance() {
		// The first call builds the instance, which opens the writable database; later calls reuse
		// the same instance and handle.
		if (instance == null) {
			instance = new DBAdapter();
		}
		return instance;
	}

	// 构造方法
	private DBAdapter() {
		// 从 DBHelper获取打开可写的数据库
		mDb = DBHelper.getInstance().getWritableDatabase();
	}

	/**
	 * 商品类型新增一个节点
	 * 
	 * @param node
	 *            GoodType
	 * @return 成功0，失败-1
	 */
	public int add_goodtype(GoodType node, int memberid) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, for example on a
		// constraint violation; that becomes the -1 result, and any real row id maps to 0.
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put("memberid", memberid);
		values.put("id", node.id);
		values.put("name", node.name);
		values.put("cover", node.cover);
		long rowid = mDb.insert("tb_goodtype", null, values);
		if (rowid == -1)
			ret = -1;
		return ret;
	}

	/**
	 * 商品类型增加一组节点
	 * 
	 * @param nodes
	 *            GoodType
	 * @return 成功0，失败-1
	 */
	public int addAll_goodtype(SparseArray<GoodType> nodes, int memberid) {
		int ret = 0;
		// Inserts one at a time without a transaction, in SparseArray index order (ascending key);
		// on the first failure it stops, and rows already inserted stay in the table.
		for (int i = 0; i < nodes.size(); i++) {
			int result = add_goodtype(nodes.valueAt(i), memberid);
			if (result == -1) {
				ret = -1;
				break;
			}
		}
		return ret;
	}

	/**
	 * 删除某用户的商品类型
	 * 
	 * @param memberid
	 *            memberid
	 * @return 成功0，失败-1
	 */
	public int del_goodtype(int memberid) {
		int ret = 0;
		// delete returns the number of rows removed, so a member with no stored types gives 0 and
		// the method still reports success.
		int del = mDb.delete("tb_goodtype",
				"memberid=" + String.valueOf(memberid), null);
		if (del == -1) {
			ret = -1;
		}
		return ret;
	}

	/*
	 * 查询GoodType
	 * 
	 * @return SparseArray GoodType
	 */
	public SparseArray<GoodType> fetch_goodtype(int memberid) {
		SparseArray<GoodType> goodtype_list = new SparseArray<GoodType>();
		try {
			// Because the result is a SparseArray keyed by id, a later row with an id already seen
			// replaces the earlier entry.
			Cursor cur = mDb.query("tb_goodtype", null, "memberid=?",
					new String[] { String.valueOf(memberid) }, null, null, "id");
			// An empty result skips the loop, so the caller gets an empty array, not null.
			if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    GoodType node = new GoodType();
                    node.id = cur.getInt(cur.getColumnIndex("id"));
                    node.name = cur.getString(cur.getColumnIndex("name"));
                    node.cover = cur.getString(cur.getColumnIndex("cover"));
                    goodtype_list.put(node.id, node);
                    cur.moveToNext();
                }
            }
			// Any exception below is dropped; the caller receives the entries read before it,
			// possibly none.
			if (null != cur)
				cur.close();
		} catch (Exception e) {
		}
		return goodtype_list;
	}
	
	//商品品牌
	/**
	 * 商品品牌新增一个节点
	 * 
	 * @param node
	 *            GoodBrand
	 * @return 成功0，失败-1
	 */
	public int add_goodbrand(GoodBrand node, int memberid) {
		// Same contract as add_goodtype, with only id and name stored besides memberid.
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put("memberid", memberid);
		values.put("id", node.id);
		values.put("name", node.name);
		long rowid = mDb.insert("tb_goodbrand", null, values);
		if (rowid == -1)
			ret = -1;
		return ret;
	}

	/**
	 * 删除商品品牌
	 * 
	 * @param memberid
	 *            memberid
	 * @return 成功0，失败-1
	 */
	public int del_goodbrand(int memberid) {
		int ret = 0;
		int del = mDb.delete("tb_goodbrand",
				"memberid=" + String.valueOf(memberid), null);
		if (del == -1) {
			ret = -1;
		}
		return ret;
	}
	/**
	 * 商品品牌增加一组节点
	 * 
	 * @param nodes
	 *            GoodBrand
	 * @return 成功0，失败-1
	 */
	public int addAll_goodbrand(SparseArray<GoodBrand> nodes, int memberid) {
		// Stops at the first failed insert and returns -1; brands inserted before it remain.
		int ret = 0;
		for (int i = 0; i < nodes.size(); i++) {
			int result = add_goodbrand(nodes.valueAt(i), memberid);
			if (result == -1) {
				ret = -1;
				break;
			}
		}
		return ret;
	}

	/*
	 * 查询GoodBrand
	 * 
	 * @return SparseArray GoodBrand
	 */
	public SparseArray<GoodBrand> fetch_goodbrand(int memberid) {
		SparseArray<GoodBrand> goodbrand_list = new SparseArray<GoodBrand>();
		try {
			Cursor cur = mDb.query("tb_goodbrand", null, "memberid=?",
					new String[] { String.valueOf(memberid) }, null, null, "id");
			if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    GoodBrand node = new GoodBrand();
                    node.id = cur.getInt(cur.getColumnIndex("id"));
                    node.name = cur.getString(cur.getColumnIndex("name"));
                    goodbrand_list.put(node.id, node);
                    cur.moveToNext();
                }
            }
			if (null != cur)
				cur.close();
		} catch (Exception e) {
		}
		return goodbrand_list;
	}
	
	/*
	 * 商品
	 * 新增一个节点
	 * @param node
	 *            Good
	 * @return 成功0，失败-1
	 */
	public int add_good(Good node, int memberid) {
		// Category and brand are stored both as ids and as names; fetch_good filters on the ids
		// only.
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put("memberid", memberid);
		values.put("id", node.id);
		values.put("name", node.name);
		values.put("title", node.title);
		values.put("remark", node.remark);
		values.put("spec", node.spec);
		values.put("price", node.price);
		values.put("sale", node.sale);
		values.put("cover", node.cover);
		values.put("undercarriageTime", node.undercarriageTime);
		values.put("categoryid", node.categoryid);
		values.put("categoryname", node.categoryname);
		values.put("brandid", node.brandid);
		values.put("brandname", node.brandname);
		// The picture URLs are stored as one comma-joined string that fetch_good splits back; a
		// URL that itself contains a comma would come back as two entries.
		values.put("picurlList", StringUtils.join(node.picurlList,","));
		values.put("number", node.number);
		values.put("originalPrice", node.originalPrice);
		values.put("promotionPrice", node.promotionPrice);
		values.put("daysRemaining", node.daysRemaining);
		long rowid = mDb.insert("tb_good", null, values);
		if (rowid == -1)
			ret = -1;
		return ret;
	}

	/**
	 * 新增一组节点
	 * 
	 * @param list
	 *            Good
	 * @return 成功0，失败-1
	 */
	public int add_goodlist(ArrayList<Good> list, int memberid) {
		// Stops at the first failed insert and returns -1; goods already added are kept.
		int ret = 0;
		for (int i = 0; i < list.size(); i++) {
			Good node = list.get(i);
			int result = add_good(node, memberid);
			if (-1 == result) {
				ret = -1;
				break;
			}
		}
		return ret;
	}

	/**
	 * 删除某用户的商品
	 * 
	 * @param memberid
	 *            memberid
	 * @return 成功0，失败-1
	 */
	public int del_good(int memberid) {
		int ret = 0;
		// Removes all of the member's goods, whatever their type or brand.
		int del = mDb.delete("tb_good", "memberid=" + String.valueOf(memberid),
				null);
		if (del == -1) {
			ret = -1;
		}
		return ret;
	}
	
	/*
	 * 查询Good
	 * 
	 * @return ArrayList Good
	 */
	public ArrayList<Good> fetch_good(int memberid,int goodTypeid,int goodBrandid) {
		ArrayList<Good> good_list = new ArrayList<Good>();
		try {
			Cursor cur;
			// A value of 0 means no filter for type or brand; for example goodTypeid=0 and
			// goodBrandid=7 select the member's goods with brandid 7. Any other combination,
			// including negative ids, reaches the last branch and filters on both ids.
			if(goodTypeid == 0 && goodBrandid == 0)
				cur = mDb.query("tb_good", null,
						"memberid=?",
						new String[] { String.valueOf(memberid) }, null, null, "id");
			else if(goodTypeid == 0 && goodBrandid > 0)
				cur = mDb.query("tb_good", null,
						"memberid=? and brandid=?",
						new String[] { String.valueOf(memberid) , String.valueOf(goodBrandid)},
						null, null, "id");
			else if(goodTypeid > 0 && goodBrandid == 0)
				cur = mDb.query("tb_good", null,
						"memberid=? and categoryid=?",
						new String[] { String.valueOf(memberid) ,String.valueOf(goodTypeid)},
						null, null, "id");
			else
				cur = mDb.query("tb_good", null,
						"memberid=? and brandid=? and categoryid=?",
						new String[] { String.valueOf(memberid) , String.valueOf(goodBrandid), String.valueOf(goodTypeid)},
						null, null, "id");
			if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    Good node = new Good();
                    node.id = cur.getInt(cur.getColumnIndex("id"));
        			node.name = cur.getString(cur.getColumnIndex("name"));
        			node.title = cur.getString(cur.getColumnIndex("title"));
        			node.remark = cur.getString(cur.getColumnIndex("remark"));
        			node.spec = cur.getString(cur.getColumnIndex("spec"));
        			node.price = cur.getDouble(cur.getColumnIndex("price"));
        			node.sale = cur.getInt(cur.getColumnIndex("sale"));
        			node.cover = cur.getString(cur.getColumnIndex("cover"));
        			node.undercarriageTime = cur.getString(cur.getColumnIndex("undercarriageTime"));
        			node.categoryid = cur.getInt(cur.getColumnIndex("categoryid"));
        			node.categoryname = cur.getString(cur.getColumnIndex("categoryname"));
        			node.brandid = cur.getInt(cur.getColumnIndex("brandid"));
        			node.brandname = cur.getString(cur.getColumnIndex("brandname"));
        			// Starts as null so that a good whose stored list is null or empty keeps null
        			// rather than an empty list.
        			node.picurlList = null;
        			node.number = cur.getInt(cur.getColumnIndex("number"));
        			node.originalPrice = cur.getDouble(cur.getColumnIndex("originalPrice"));
        			node.promotionPrice = cur.getDouble(cur.getColumnIndex("promotionPrice"));
        			node.daysRemaining = cur.getInt(cur.getColumnIndex("daysRemaining"));
        			// Reverses the join in add_good: "a,b" becomes a two-element list.
        			String ss = cur.getString(cur.getColumnIndex("picurlList"));
        			if(null != ss && ss.length()>0)
        				node.picurlList = new ArrayList<String>(Arrays.asList(ss.split(",")));
        			good_list.add(node);
                    cur.moveToNext();
                }
            }
			if (null != cur)
				cur.close();
		} catch (Exception e) {
		}
		return good_list;
	}
	
	
	/*
	 * 订单
	 * 新增一个节点
	 * @param node
	 *            Order
	 * @return 成功0，失败-1
	 */
	public int add_order(Order node, int memberid) {
		// Each row stores one item's fields (ItemId, ItemPrice, ItemAmount and the good's id,
		// name, title and cover) next to the order's own fields.
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put("memberid", memberid);
		values.put("id", node.id);
		values.put("orderno", node.orderno);
		values.put("total", node.total);
		values.put("amount", node.amount);
		values.put("receiverName", node.receiverName);
		values.put("address", node.address);
		values.put("mobile", node.mobile);
		values.put("createtime", node.createtime);
		values.put("sendtime", node.sendtime);
		values.put("status", node.status);
		values.put("paystatus", node.paystatus);
		values.put("deliverstatus", node.deliverstatus);
		values.put("ItemId", node.ItemId);
		values.put("ItemPrice", node.ItemPrice);
		values.put("ItemAmount", node.ItemAmount);
		values.put("GoodId", node.GoodId);
		values.put("GoodName", node.GoodName);
		values.put("GoodTitle", node.GoodTitle);
		values.put("GoodCover", node.GoodCover);
		long rowid = mDb.insert("tb_order", null, values);
		if (rowid == -1)
			ret = -1;
		return ret;
	}

	/**
	 * 删除某用户的订单
	 * 
	 * @param memberid
	 *            memberid
	 * @return 成功0，失败-1
	 */
	public int del_order(int memberid) {
		int ret = 0;
		// Clears every order of the member, whatever its status.
		int del = mDb.delete("tb_order", "memberid=" + String.valueOf(memberid),
				null);
		if (del == -1) {
			ret = -1;
		}
		return ret;
	}
	
	/*
	 * 查询Order
	 * 
	 * @return SparseArray Order
	 */
	public SparseArray<Order> fetch_order(int memberid,int status) {
		SparseArray<Order> order_list = new SparseArray<Order>();
		try {
			Cursor cur;
			
			// Both memberid and status must match exactly; no status value selects all orders.
			cur = mDb.query("tb_order", null,
						"memberid=? and status=?",
						new String[] { String.valueOf(memberid) , String.valueOf(status)},
						null, null, "createtime DESC");
			if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    Order node = new Order();
        			node.id = cur.getInt(cur.getColumnIndex("id"));
        			node.orderno = cur.getString(cur.getColumnIndex("orderno"));
        			node.total = cur.getDouble(cur.getColumnIndex("total"));
        			node.amount = cur.getInt(cur.getColumnIndex("amount"));
        			node.receiverName = cur.getString(cur.getColumnIndex("receiverName"));
        			node.address = cur.getString(cur.getColumnIndex("address"));
        			node.mobile = cur.getString(cur.getColumnIndex("mobile"));
        			node.createtime = cur.getString(cur.getColumnIndex("createtime"));
        			node.sendtime = cur.getString(cur.getColumnIndex("sendtime"));
        			node.status = cur.getInt(cur.getColumnIndex("status"));
        			node.paystatus = cur.getInt(cur.getColumnIndex("paystatus"));
        			node.deliverstatus = cur.getInt(cur.getColumnIndex("deliverstatus"));
        			node.ItemId = cur.getInt(cur.getColumnIndex("ItemId"));
        			node.ItemPrice = cur.getDouble(cur.getColumnIndex("ItemPrice"));
        			node.ItemAmount = cur.getInt(cur.getColumnIndex("ItemAmount"));
        			node.GoodId = cur.getInt(cur.getColumnIndex("GoodId"));
        			node.GoodName = cur.getString(cur.getColumnIndex("GoodName"));
        			node.GoodTitle = cur.getString(cur.getColumnIndex("GoodTitle"));
        			node.GoodCover = cur.getString(cur.getColumnIndex("GoodCover"));
        			// Keyed by order id, so rows sharing an id leave only the last one read in the
        			// result.
        			order_list.put(node.id, node);
                    cur.moveToNext();
                }
            }
			if (null != cur)
				cur.close();
		} catch (Exception e) {
		}
		return order_list;
	}
	
	/*
	 * 出入库
	 * 新增一个节点
	 * @param node
	 *            Agencybill
	 * @return 成功0，失败-1
	 */
	public int add_agencybill(Agencybill node, int memberid) {
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put("memberid", memberid);
		values.put("id", node.id);
		// The stored type is what fetch_agencybill later matches exactly.
		values.put("type", node.type);
		values.put("price", node.price);
		values.put("billtime", node.billtime);
		values.put("customerId", node.customerId);
		values.put("customerName", node.customerName);
		long rowid = mDb.insert("tb_agencybill", null, values);
		if (rowid == -1)
			ret = -1;
		return ret;
	}

	/**
	 * 删除某用户的出入库记录
	 * 
	 * @param memberid
	 *            memberid
	 * @return 成功0，失败-1
	 */
	public int del_agencybill(int memberid) {
		int ret = 0;
		// Clears every bill of the member, of every type.
		int del = mDb.delete("tb_agencybill", "memberid=" + String.valueOf(memberid),
				null);
		if (del == -1) {
			ret = -1;
		}
		return ret;
	}
	
	/*
	 * 查询Agencybill
	 * 
	 * @return SparseArray Agencybill
	 */
	public SparseArray<Agencybill> fetch_agencybill(int memberid,int type) {
		SparseArray<Agencybill> agencybill_list = new SparseArray<Agencybill>();
		try {
			Cursor cur;
			
			// Filters on type exactly, like fetch_order on status; the query asks for the newest
			// billtime first.
			cur = mDb.query("tb_agencybill", null,
						"memberid=? and type=?",
						new String[] { String.valueOf(memberid) , String.valueOf(type)},
						null, null, "billtime DESC");
			if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    Agencybill node = new Agencybill();
        			node.id = cur.getInt(cur.getColumnIndex("id"));
        			node.type = cur.getInt(cur.getColumnIndex("type"));
        			node.price = cur.getDouble(cur.getColumnIndex("price"));
        			node.billtime = cur.getString(cur.getColumnIndex("billtime"));
        			node.customerId = cur.getInt(cur.getColumnIndex("customerId"));
        			node.customerName = cur.getString(cur.getColumnIndex("customerName"));
        			// Keyed by bill id; a repeated id keeps only the last row read.
        			agencybill_list.put(node.id, node);
                    cur.moveToNext();
                }
            }
			if (null != cur)
				cur.close();
		} catch (Exception e) {
		}
		return agencybill_list;
	}
	
	
	/*
	 * 客戶
	 * 新增一个节点
	 * @param node
	 *            Customer
	 * @return 成功0，失败-1
	 */
	public int add_customer(Customer node, int memberid) {
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put("memberid", memberid);
		// Only the id and name are stored per customer, tagged with the member.
		values.put("id", node.id);
		values.put("name", node.name);
		long rowid = mDb.insert("tb_customer", null, values);
		if (rowid == -1)
			ret = -1;
		return ret;
	}
	/**
	 * 删除某用户的客户
	 * 
	 * @param memberid
	 *            memberid
	 * @return 成功0，失败-1
	 */
	public int del_customer(int memberid) {
		int ret = 0;
		int del = mDb.delete("tb_customer", "memberid=" + String.valueOf(memberid),
				null);
		if (del == -1) {
			ret = -1;
		}
		return ret;
	}
	
	/*
	 * 查询Customer
	 */
	public SparseArray<Customer> fetch_customer(int memberid) {
		SparseArray<Customer> customer_list = new SparseArray<Customer>();
		try {
			Cursor cur;
			
				// The query sorts by name; the result is still keyed by customer id.
				cur = mDb.query("tb_customer", null,
						"memberid=?",
						new String[] { String.valueOf(memberid)},
						null, null, "name");
			if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    Customer node = new Customer();
                    node.id = cur.getInt(cur.getColumnIndex("id"));
        			node.name = cur.getString(cur.getColumnIndex("name"));
        			customer_list.put(node.id, node);
                    cur.moveToNext();
                }
            }
			if (null != cur)
				cur.close();
		} catch (Exception e) {
		}
		return customer_list;
	}
	
	/*
	 * 余额记录
	 */
	public int add_accountrecord(AccountRecord node, int memberid) {
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put("memberid", memberid);
		values.put("id", node.id);
		// Stores the amount, type and the linked order and account ids; no timestamp column is
		// written, so fetch_accountrecord orders by id instead.
		values.put("money", node.money);
		values.put("type", node.type);
		values.put("orderid", node.orderid);
		values.put("accountid", node.accountid);
		long rowid = mDb.insert("tb_accountrecord", null, values);
		if (rowid == -1)
			ret = -1;
		return ret;
	}
	/**
	 * 删除用户所有的余额记录
	 * 
	 * @param memberid
	 *            memberid
	 * @return 成功0，失败-1
	 */
	public int del_accountrecord(int memberid) {
		int ret = 0;
		// Removes all account records of the member in one delete.
		int del = mDb.delete("tb_accountrecord", "memberid=" + String.valueOf(memberid),
				null);
		if (del == -1) {
			ret = -1;
		}
		return ret;
	}
	
	/*
	 * 查询AccountRecord
	 */
	public SparseArray<AccountRecord> fetch_accountrecord(int memberid) {
		SparseArray<AccountRecord> accountrecord_list = new SparseArray<AccountRecord>();
		try {
			Cursor cur;
			
				// Requests the highest id first; the returned SparseArray is keyed by id.
				cur = mDb.query("tb_accountrecord", null,
						"memberid=?",
						new String[] { String.valueOf(memberid)},
						null, null, "id DESC");
			if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    AccountRecord node = new AccountRecord();
                    node.id = cur.getInt(cur.getColumnIndex("id"));
                    node.money = cur.getDouble(cur.getColumnIndex("money"));
                    node.type = cur.getInt(cur.getColumnIndex("type"));
                    node.orderid = cur.getInt(cur.getColumnIndex("orderid"));
                    node.accountid = cur.getInt(cur.getColumnIndex("accountid"));
        			
        			// A repeated record id keeps only the last row read.
        			accountrecord_list.put(node.id, node);
                    cur.moveToNext();
                }
            }
			if (null != cur)
				cur.close();
		} catch (Exception e) {
		}
		return accountrecord_list;
	}
	
}
