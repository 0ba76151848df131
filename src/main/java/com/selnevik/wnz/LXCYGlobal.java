/*
 * Process-wide in-memory store for the shopping screens: product catalog, brand and category
 * filters, cart, orders and unpaid orders, plus scan and refresh state. getInstance lazily creates
 * one object, and clearExtra makes sure every list exists, so the other methods assume non-null
 * lists. Setters mostly copy the caller's items into the held lists rather than keeping the
 * caller's list. The cart methods store copies of goods, while the unpaid-order methods flip
 * selection flags on the stored objects and total the selected entries.
 */
package com.selnevik.wnz;

import android.util.Log;

import com.selnevik.wnz.db.DBAdapter;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.GoodType;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;

import java.util.ArrayList;
import java.util.List;

public class LXCYGlobal 
{

	public static final int GET_REDPACKAGE = 2;	
	public static final int CODE_SCAN=1;
	public static int OPERATION_CODE=CODE_SCAN;
	public static String  LUCKYMONNEY_NO="001";
	public static String  LUCKYMONNEY_HAS="002";
	private static LXCYGlobal instance = null;      //唯一实例（对象）
	
	private ArrayList<Good> m_thegoodlist;  //购物界面商品展示列表（随着不同的商品种类切换它的值）
	private ArrayList<Order> m_orderlist;  //订单
	private ArrayList<Order> m_nuPayorderlist;  //订单中未支付的订单
	private ArrayList<GoodBrand> m_goodbrandlist;  //商品品牌列表
	private ArrayList<GoodType> m_goodtypelist;   //有商品的类型列表
	private ArrayList<Good> m_goodlist;  //所有的商品列表
	private String scan_ecode = "";   //扫描出的商品码
	private ArrayList<Good> m_detaillist;  //订单详细列表
	private ArrayList<Good> m_buylist; //购物车中商品列表
	private int m_flag = 0;    //0:购物车界面有数据刷新,1:不需要刷新购物车数据
	private int m_buyflag = 0; //0:购物车比购买界面多，1购物车和购买界面数据相同，2.购物车比购买界面少	
	private LXCYGlobal()
	{
	}
	/**
	 * Looks the id up in the cached catalog first. If there is no match, or the match has an empty
	 * brand name, it reads all goods for the current user from the database and searches again.
	 * Returns an empty string when neither source holds the id.
	 */
	public String getGoodFactory(int id)
	{
		String brandname="";
		for(Good node:m_goodlist)
		{
			if(node.id==id)
			{
				brandname=node.brandname;
				break;
			}
		}
		Userinfo userInfo = (Userinfo)LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		if(brandname.equals(""))
		{
			ArrayList<Good> allGood=DBAdapter.getInstance().fetch_good(userInfo.id,0,0);
			for(Good node:allGood)
			{
				if(node.id==id)
				{
					brandname=node.brandname;
					break;
				}
			}
		}
		return brandname;
	}
	
	public int getM_flag() {
		return m_flag;
	}

	public void setM_flag(int m_flag) {
		this.m_flag = m_flag;
	}

	public static LXCYGlobal getInstance()  //获得实例的方法 
	{
		if(instance==null)
		{
			instance = new LXCYGlobal();  //保证只有一个实例
			// Creates all eight lists on first use; later calls to clearExtra empty them in place,
			// so lists handed out earlier stay the same objects but see the cleared contents.
			instance.clearExtra();
		}
		return instance;
	}
	
	
	
	public void clearExtra(){
		if(null == m_thegoodlist ){
			m_thegoodlist = new ArrayList<Good>();
		} else {
			m_thegoodlist.clear();
		}
		if(null == m_goodbrandlist ){
			m_goodbrandlist = new ArrayList<GoodBrand>();
		} else {
			m_goodbrandlist.clear();
		}
		if(null == m_goodtypelist ){
			m_goodtypelist = new ArrayList<GoodType>();
		} else {
			m_goodtypelist.clear();
		}
		if(null == m_goodlist ){
			m_goodlist = new ArrayList<Good>();
		} else {
			m_goodlist.clear();
		}
		if(null == m_orderlist ){
			m_orderlist = new ArrayList<Order>();
		} else {
			m_orderlist.clear();
		}
		
		if(null == m_detaillist){
			m_detaillist = new ArrayList<Good>();
		} else {
			m_detaillist.clear();
		}
		if(null == m_buylist ){
			m_buylist = new ArrayList<Good>();
		} else {
			m_buylist.clear();
		}
		if(null == m_nuPayorderlist ){
			m_nuPayorderlist = new ArrayList<Order>();
		} else {
			m_nuPayorderlist.clear();
		}
	}
	
	public void setM_thegoodlist(ArrayList<Good> list) //初始化商品展示链表
	{
		if(list!=null)
		{
			m_thegoodlist.clear();
			m_thegoodlist.addAll(list);
		}
	}
	
	/**
	 * 0 means no filter for either argument: cagid 0 with brandid 5 returns goods with brandid 5,
	 * and both 0 return the whole catalog. The result is the same held list every time, so the
	 * next call or setM_thegoodlist overwrites it.
	 */
	public ArrayList<Good> getM_thegoodlist(int cagid,int brandid)   //得到商品展示链表
	{
		m_thegoodlist.clear();
		if(cagid ==0 && brandid == 0)
		{
			for(Good node:m_goodlist)
			{
				m_thegoodlist.add(node);
			}
		}
		else if(cagid == 0 && brandid !=0)
		{
			for(Good node:m_goodlist)
			{
				if(node.brandid == brandid)
				{
					m_thegoodlist.add(node);
				}
			}
		}
		else if(cagid !=0 && brandid ==0)
		{
			for(Good node:m_goodlist)
			{
				if(node.categoryid==cagid)
				{
					m_thegoodlist.add(node);
				}
			}
		}
		else if(cagid!=0 && brandid!=0)
		{
			for(Good node:m_goodlist)
			{
				if(node.categoryid == cagid && node.brandid == brandid)
				{
					m_thegoodlist.add(node);
				}
			}

		}
		return m_thegoodlist;
	}
	
	/**
	 * Every order is marked selected as it is stored, so the unpaid list starts fully selected.
	 */
	public void setM_unPayorderlist(List<Order> list)
	{
		if(list!=null)
		{
			m_nuPayorderlist.clear();
			for(Order node:list)
			{
				node.isSelect = true;
				m_nuPayorderlist.add(node);
			}
		}
	}
	
	public ArrayList<Order> getM_unPayorderlist()
	{
		return m_nuPayorderlist;
	}
	
	public void setM_orderlist(List<Order> list)
	{
		if(list!=null)
		{
			m_orderlist.clear();
			m_orderlist.addAll(list);
		}
	}

	
	/**
	 * An entry with id 0 is put first so the filter list offers an all option whose id matches the
	 * no-filter value of getM_thegoodlist. A null list leaves the old contents, including that
	 * entry, unchanged.
	 */
	public void setM_goodbrandlist(List<GoodBrand> list)
	{
		if(list!=null)
		{
			m_goodbrandlist.clear();
			GoodBrand other=new GoodBrand();
			other.name="全部";
			other.id=0;
			m_goodbrandlist.add(other);
			m_goodbrandlist.addAll(list);
		}
	}

	public ArrayList<GoodBrand> getM_goodbrandlist()
	{
		return m_goodbrandlist;
		
	}
	
	public ArrayList<GoodType> getM_goodtypelist()
	{
		return m_goodtypelist;
	}
	
	public void setM_goodtypelist(List<GoodType> list)
	{
		if(list!=null)
		{
			m_goodtypelist.clear();
			GoodType other=new GoodType();
			other.id=0;
			other.name="全部";
			m_goodtypelist.add(other);
			m_goodtypelist.addAll(list);
			
		}
	}
	
	
	public ArrayList<Good> getM_goodlist() {
		return m_goodlist;
	}
	public void setM_goodlist(ArrayList<Good> list,int shopid) {
		if(list!=null)
		{
			m_goodlist.clear();
			m_goodlist.addAll(list);
		}
	}
	public String getScan_ecode() {
		return scan_ecode;
	}
	public void setScan_ecode(String scan_ecode) {
		this.scan_ecode = scan_ecode;
	}
	
	public ArrayList<Good> getM_detaillist() {
		return m_detaillist;
	}
	/**
	 * Unlike the other setters this keeps the caller's list itself, so later changes by the caller
	 * show through, and null leaves the field null.
	 */
	public void setM_detaillist(ArrayList<Good> m_detaillist) {
		this.m_detaillist = m_detaillist;
	}

	public ArrayList<Good> getM_buylist() {
		return m_buylist;
	}
	
	
	
	public void setSelectInM_unpayorderlist(int index,boolean select)
	{
		Order node=m_nuPayorderlist.get(index);
		node.isSelect=select;
		m_nuPayorderlist.set(index, node);
	}
	public void selectedAllInM_buylist()
	{
		for(int i=0;i<m_buylist.size();i++)
		{
			Good node=m_buylist.get(i);
			node.isSelect=true;
			m_buylist.set(i, node);
		}
	}
	/**
	 * Always empties the cart first, so null simply clears it; the goods themselves are not
	 * copied.
	 */
	public void setM_buylist(ArrayList<Good> m_buylist) {
		this.m_buylist.clear();
		if(m_buylist!=null)
		{
			this.m_buylist.addAll(m_buylist);
		}
	}
	public void clearPayInM_buylist()
	{
		// 从后往前删除，避免删除后跳过相邻元素
		for(int i=m_buylist.size()-1;i>=0;i--)
		{
			if(m_buylist.get(i).isSelect)
				m_buylist.remove(i);
		}
	}
	public void clearM_buylist()
	{
		m_buylist.clear();
	}
	
	
	/**
	 * Keeps one cart entry per id and stores a copy of node. An existing entry is replaced by the
	 * copy, or removed when node.number is 0. A new id is added only with a non-zero number. node
	 * itself is marked selected whenever a copy is stored.
	 */
	public void add_buylist(Good node)
	{
		if(hasGoodInOrder(node))
		{
			for(int i=0;i<m_buylist.size();i++)
			{
				if(node.id==m_buylist.get(i).id)
				{
					if(node.number==0)
					{
						m_buylist.remove(i);
					}
					else
					{
						node.isSelect=true;
						m_buylist.set(i, new Good(node));
					}
						
				}
			}
		}
		else
		{
			if(node.number!=0)
			{
				node.isSelect=true;
				m_buylist.add(new Good(node));
			}
		}
	}
	
	/**
	 * Returns the stored copy rather than node, or null when the id is not in the cart.
	 */
	public Good getGoodInOrder(Good node)
	{
		Good good=null;
		for(Good n:m_buylist)
		{
			if(n.id==node.id)
			{
				good=n;
				break;
			}
		}
		return good;
	}
	/**
	 * Returns true for an empty list.
	 */
	public boolean isAllSeletedInM_unpayorderlist()
	{
		boolean selected=true;
		for(Order node:m_nuPayorderlist)
		{
			if (node.isSelect==false)
			{
				selected=false;
				break;
			}
		}
		return selected;
	}
	public void setAllSeletedInM_Unpayorderlist(boolean select)
	{
		for(int i=0;i<m_nuPayorderlist.size();i++)
		{
			Order node=m_nuPayorderlist.get(i);
			node.isSelect=select;
			m_nuPayorderlist.set(i, node);
		}
			
	}
	public boolean hasGoodInOrder(Good node)
	{
		for(Good n:m_buylist)
		{
			if(node.id==n.id)
				return true;
		}
		return false;
	}
	
	/**
	 * Same replace-or-remove rule as add_buylist, but the selection flag is not touched and goods
	 * not already in the cart are ignored.
	 */
	public void minus_buylist(Good node)
	{
		for(int i=0;i<m_buylist.size();i++)
		{
			if(node.id==m_buylist.get(i).id)
			{
				if(node.number==0)
				{
					m_buylist.remove(i);
				}
				else
					m_buylist.set(i, new Good(node));
			}
		}
	}
	
	
	
	/**
	 * Sums ItemAmount times ItemPrice over selected orders only. The sum is cast to int after each
	 * order, so fractional parts are dropped step by step rather than once at the end.
	 */
	public String getSelectedTotalPrice()
	{
		int total=0;
		for(Order node:m_nuPayorderlist)
		{
			if(node.isSelect)
			total=(int)(total+node.ItemAmount*node.ItemPrice);
		}
		return String.valueOf(total);
	}
	public ArrayList<Integer> getAllSelectedInM_unpayorderlist()
	{
		ArrayList<Integer> selected=new ArrayList<Integer>();
		for(Order node:m_nuPayorderlist)
		{
			if(node.isSelect)
				selected.add(node.id);
		}
		return selected;
	}
	
	/**
	 * Uses every cart entry whatever its selection flag, with the same per-step int cast.
	 */
	public String getSaleTotal()
	{
		int price=0;
		Log.i("LXCYGlobal", "!!!!!!m_buylist.size = "+m_buylist.size());
		for(Good node:m_buylist)
		{
			price=(int)(price+node.number*node.price);
		}
		return String.valueOf(price);
	}
	/**
	 * Counts entries, not quantities: two goods with number 3 each give "2".
	 */
	public String getOrderNumber()
	{
		return String.valueOf(m_buylist.size());
	}
	/**
	 * Falls back to 0 when no brand has the id, which is the all entry when the list was filled
	 * through setM_goodbrandlist.
	 */
	public int getIndexWithIdInBranglist(int id)
	{
		int i = 0;
		for(i=0;i<m_goodbrandlist.size();i++)
		{
			if(m_goodbrandlist.get(i).id == id)
			{
				return i;
			}
		}
		return 0;
	}
	/**
	 * Builds a new list on each call, holding the catalog goods whose brandid is 0.
	 */
	public List<Good> getLianmType()
	{
        ArrayList<Good> lianmtype=new ArrayList<Good>();
        for(Good node:m_goodlist)
        {
            if(node.brandid == 0)
            {
                lianmtype.add(node);
            }
        }
		return lianmtype;
	}
	public int getM_buyflag() {
		return m_buyflag;
	}
	public void setM_buyflag(int m_buyflag) {
		this.m_buyflag = m_buyflag;
	}
}
