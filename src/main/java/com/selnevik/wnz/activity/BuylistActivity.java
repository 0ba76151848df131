/*
 * Shopping screen: a category list at the side and a brand tab bar on top filter the goods shown
 * in a pull-to-refresh list. The basket itself is held by the LXCYGlobal singleton. The selected
 * category and brand are kept in currenttype and currentbrand, and every filter change runs
 * GetGoodType, which reads the matching goods from LXCYGlobal and rebinds the adapter.
 * checkGoodOrder redraws the basket bar whenever the basket may have changed, and the basket icon
 * toggles an OrderPopupWindow. The buy button submits the basket through AsyncTaskOrderadd and, on
 * success, empties it and opens the order history.
 */
package com.selnevik.wnz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.BuylistGoodlistAdapter;
import com.selnevik.wnz.adapter.BuylistGoodtypeAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.popupwindow.OrderPopupWindow;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.GoodType;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.CircleBadgeView;
import com.selnevik.wnz.widget.FullScreenProgressDialog;
import com.selnevik.wnz.widget.TopIndicator;
import com.selnevik.wnz.widget.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BuylistActivity extends Activity implements View.OnClickListener,
		BuylistGoodlistAdapter.AddGoodListener, XListView.IXListViewListener, TopIndicator.OnTopIndicatorListener,
		OrderPopupWindow.GoodNumChangeListener, BuylistGoodtypeAdapter.SelectGoodTypeListener {
	// 标题栏的返回键
	private ImageButton topbar_btn_left;
	// 记录屏幕的宽度
	private int m_screenWidth;
	// 记录屏幕的高度
	private int m_screenHeight;
	// 商品订单栏的父容器
	private View fl_shopping;
	// 商品列表的适配器
	private BuylistGoodlistAdapter adapter;
	// 显示购物篮列表的弹窗
	private OrderPopupWindow window;
	/**
	 * 灰色的阴影界面
	 */
	private View v_shape;
	private AsyncTaskOrderadd addOrderTask;
	private XListView gv_goods;
	private ImageView imgView_shopping;
	private TopIndicator cutom_topDicator;
	private TextView txt_orderNumber;
	private TextView txt_buy;
	private FullScreenProgressDialog dialog;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
			}
		}
	};

	private View ll;

	private ListView lVi_fertilizerClassify;

	private GoodType currenttype;

	private GoodBrand currentbrand;

	private GetGoodType getGoodTypeTask;

	private ArrayList<Good> m_thegoodlist;

	private List<GoodType> types;

	private List<GoodBrand> brands;

	private int merberid;

	private String secret;

	private CircleBadgeView badgeView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buylist);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		m_screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		m_screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// Member id and secret are copied once and sent with every order submission. The setup
		// below then starts on the first category and first brand, so both global lists must be
		// non-empty or get(0) throws.
		Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		this.merberid=user.id;
		this.secret=user.secret;
		// 记录全部商品种类
		types = LXCYGlobal.getInstance().getM_goodtypelist();
		// 记录全部的品牌
		brands = LXCYGlobal.getInstance().getM_goodbrandlist();
		// 记录当前的商品分类
		currenttype = types.get(0);
		// 记录当前的品牌分类
		currentbrand = brands.get(0);
		// 获取当前类别下的商品
		m_thegoodlist = LXCYGlobal.getInstance().getM_thegoodlist(currenttype.id,
				currentbrand.id);
		// One spinner dialog is shared by both async tasks: each shows it in onPreExecute and
		// closes it in onPostExecute.
		dialog = new FullScreenProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载数据中");
		dialog.setCanceledOnTouchOutside(true);
		// Order matters here: initView finds the views that initData binds adapters to and that
		// initListener attaches listeners to.
		initView();
		initData();
		initListener();
		// The popup is built after the views but before checkGoodOrder, because checkGoodOrder
		// calls window.dismiss when the basket is empty.
		window = new OrderPopupWindow(this);
		window.setChangeListener(BuylistActivity.this);
		checkGoodOrder();
		// An opening intent may carry a brandid, whose index in the brand list selects that tab.
		// Index 0 is skipped because the first brand is already current; getInt also returns 0
		// when the key is absent.
		if(bundle!=null){
		int brandid = bundle.getInt("brandid");
		int indexWithIdInBranglist = LXCYGlobal.getInstance().getIndexWithIdInBranglist(brandid);
			if(indexWithIdInBranglist!=0){
					
					onIndicatorSelected(indexWithIdInBranglist);
				}
			}
		}

	@Override
	protected void onResume() {
		// A nonzero global flag closes this screen, but finish() does not return early, so the
		// refresh below still runs.
		if(LXCYGlobal.getInstance().getM_flag()!=0){
			finish();
		}
		checkGoodOrder();
		// Goods are reloaded for the current category and brand, so the list matches LXCYGlobal
		// when the user comes back from another screen.
		m_thegoodlist = LXCYGlobal.getInstance().getM_thegoodlist(currenttype.id,
				currentbrand.id);
		adapter.setGood(m_thegoodlist);
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void initView() {
		v_shape = findViewById(R.id.v_shape);
		topbar_btn_left = (ImageButton) findViewById(R.id.topbar_btn_left);
		fl_shopping = findViewById(R.id.fl_shopping);
		imgView_shopping = (ImageView) findViewById(R.id.imgView_shopping);
		ll = findViewById(R.id.ll);
		// The badge is attached to the basket icon. Its placeholder text here is replaced when
		// checkGoodOrder sets the real count and visibility.
		badgeView = new CircleBadgeView(this, imgView_shopping);
		badgeView.setText("11");
		badgeView.setTextSize(10);
		badgeView.setBackgroundColor(0xFFFF0000);
		badgeView.setBadgeMargin(-1, 0);
		badgeView.setBadgePosition(CircleBadgeView.POSITION_TOP_RIGHT);
		imgView_shopping.getLocationInWindow(end_location);
		lVi_fertilizerClassify = (ListView) findViewById(R.id.lVi_fertilizerClassify);
		cutom_topDicator = (TopIndicator) findViewById(R.id.cutom_topDicator);
		cutom_topDicator.setOnTopIndicatorListener(BuylistActivity.this);
		txt_orderNumber = (TextView) findViewById(R.id.txt_orderNumber);
		txt_buy = (TextView) findViewById(R.id.txt_buy);
		gv_goods = (XListView) findViewById(R.id.gv_goods);
		gv_goods.setPullLoadEnable(true);
		gv_goods.setXListViewListener(BuylistActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Marking the pending submit task as not running makes its onPostExecute skip basket
		// clearing, navigation and the toast once the screen is gone. The network call itself is
		// not cancelled.
		if (addOrderTask != null) {
			addOrderTask.setRunstate(false);
			addOrderTask = null;
		}
		super.onDestroy();
	}

	public void initData() {
		// 初始化商品类别列表
		BuylistGoodtypeAdapter typeAdapter = new BuylistGoodtypeAdapter(
				BuylistActivity.this, types);
		typeAdapter.setListener(this);
		lVi_fertilizerClassify.setAdapter(typeAdapter);
		// 初始化商品品牌列表
		cutom_topDicator.initDate(BuylistActivity.this, brands);
		// 给具体商品列表填充内容
		adapter = new BuylistGoodlistAdapter(BuylistActivity.this, ll);
		adapter.setGood(m_thegoodlist);
		adapter.setSWH(m_screenWidth, m_screenHeight);
		adapter.setAddGoodListener(BuylistActivity.this);
		gv_goods.setAdapter(adapter);
	}

	private void initListener() {
		imgView_shopping.setOnClickListener(this);
		txt_buy.setOnClickListener(this);
		topbar_btn_left.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_left:
			finish();
			break;
		case R.id.txt_buy: /** 点击购买的事件处理 */
			// Each tap starts a new submit task, and only the latest one is kept in addOrderTask
			// for onDestroy to stop.
			addOrderTask = new AsyncTaskOrderadd();
			addOrderTask.execute();
			break;
		case R.id.imgView_shopping: /** 点击订单按钮的事件处理 */
			// The popup toggles only while the basket is non-empty. window.isShow is the flag this
			// class keeps in step through setShow.
			if (LXCYGlobal.getInstance().getM_buylist().size() > 0) {
				int height = fl_shopping.getHeight();
				if (window.isShow()) {
					window.dismiss();
					v_shape.setVisibility(View.GONE);
					fl_shopping.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					window.setShow(false);
					
					
				} else {
					// The popup spans the screen width and two fifths of the screen height, offset
					// by the basket bar's height. For a screen 1920 pixels high it is 2 * 1920 / 5
					// = 768 pixels tall.
					window.setyOffer(height);
					window.show(fl_shopping, m_screenWidth, 2 * m_screenHeight
							/ 5);
					// While the popup is open, the grey shade covers the list and the basket bar
					// turns white; the closing branch above undoes both.
					v_shape.setVisibility(View.VISIBLE);
					fl_shopping.setBackgroundColor(getResources().getColor(
							R.color.white));
					window.setShow(true);
				}

			}
			break;
		default:
			break;
		}

	}

	/** 监听添加订单，修改订单对象 */
	@Override
	public void addGood() {
		// 添加商品后对订单界面进行更新
		checkGoodOrder();
	}

	/**
	 * 检查购物篮的状态，更新购物篮和订单中心的状态
	 * 
	 */
	private void checkGoodOrder() {
		// A non-empty basket gets a red total with a yuan sign, the active buy colour and the
		// count badge. An empty basket gets grey placeholder text and a hidden badge, and the
		// popup and its shade are closed.
		if (LXCYGlobal.getInstance().getM_buylist().size() > 0) {
			imgView_shopping.setImageResource(R.drawable.activity_buylist_shop_has);
			txt_orderNumber.setTextColor(getResources().getColor(R.color.red));
			txt_orderNumber.setText("￥"+LXCYGlobal.getInstance()
					.getSaleTotal());
			txt_buy.setBackgroundColor(getResources().getColor(
					R.color.bg_title));
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(LXCYGlobal.getInstance().getOrderNumber());
			badgeView.show();
		} else {
			imgView_shopping
					.setImageResource(R.drawable.activity_buylist_shop_nomal);
			txt_orderNumber.setTextColor(getResources().getColor(
					R.color.black_overlay));
			txt_orderNumber.setText("订单中心为空");
			txt_buy.setBackgroundColor(getResources().getColor(
					R.color.black_overlay));
			badgeView.setVisibility(View.INVISIBLE);
			fl_shopping.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			v_shape.setVisibility(View.GONE);
			window.dismiss();
			window.setShow(false);
		}
	}

	/** 商品订单活动的适配器的刷新事件 */
	@Override
	public void onRefresh() {
		onLoad();
	}

	/** 商品订单活动的适配器的加载事件 */
	@Override
	public void onLoadMore() {
		onLoad();
	}

	/**
	 * Refresh and load-more fetch nothing. This only stops both indicators and sets the
	 * refresh-time label to the literal text now.
	 */
	private void onLoad() {
		gv_goods.stopRefresh();
		gv_goods.stopLoadMore();
		gv_goods.setRefreshTime("now");
	}

	/**
	 * 点击品牌栏筛选跟图片对应的商品
	 * 
	 */
	@Override
	public void onIndicatorSelected(int index) {
		// Switching brand keeps the current category, so the lookup uses the current type with the
		// new brand.
		cutom_topDicator.setTabsDisplay(BuylistActivity.this, index);
		currentbrand = brands.get(index);
		getGoodTypeTask = new GetGoodType();
		getGoodTypeTask.execute(currenttype.id,currentbrand.id);
	}

	/** 处理购物订单清空的事件，更新订单中心 */
	@Override
	public void clear() {
		checkGoodOrder();
		// Redraws the basket bar and the goods list after the popup emptied the basket; changed
		// below does the same after a quantity edit.
		adapter.setGood(m_thegoodlist);
		adapter.notifyDataSetChanged();
	}

	/** 处理购物订单数量修改的事件，更新订单中心 */
	@Override
	public void changed() {
		checkGoodOrder();
		adapter.setGood(m_thegoodlist);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 隐藏灰色的阴影
	 */
	public void dismissV() {
		// Restores the closed-popup look without calling window.dismiss. It resets isShow so the
		// next icon tap opens the popup again.
		v_shape.setVisibility(View.GONE);
		fl_shopping.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		window.setShow(false);
	}
	/**
	 * 根据种类查找商品
	 * 
	 */
	@Override
	public void selectListener(int position) {
		// Switching category keeps the current brand. This starts a local task, separate from the
		// getGoodTypeTask field.
		currenttype = types.get(position);
		GetGoodType getGoodTypeTask = new GetGoodType();
		getGoodTypeTask.execute(currenttype.id,currentbrand.id);
	}

	/** 异步刷新商品列表的任务 */
	class GetGoodType extends AsyncTask<Integer, Integer, Integer[]> {

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Integer[] doInBackground(Integer... params) {
			// No real background work happens: the two ids are passed through, and the goods
			// lookup runs on the main thread in onPostExecute.
			Integer[] result={params[0],params[1]};
			return result;
		}

		@Override
		protected void onPostExecute(Integer[] result) {
			dialog.dismiss();
			ArrayList<Good> goodlist = LXCYGlobal.getInstance().getM_thegoodlist(
					result[0],result[1]);
			adapter.setGood(goodlist);
			adapter.notifyDataSetChanged();
		}

	}

	/** 异步提交选中订单的任务 */
	class AsyncTaskOrderadd extends AsyncTask<Object, Integer, NetReturn> {
		/**
		 * Set true when the task starts and false by onDestroy; onPostExecute acts only while it
		 * is true.
		 */
		boolean isRun;

		public void setRunstate(boolean state) {
			isRun = state;
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
			isRun = true;
		}

		@Override
		protected NetReturn doInBackground(Object... params) {
			// Runs off the main thread: the basket is converted into Order entries and sent with
			// the member id and secret.
			NetReturn netOrderCreate = TracePlatformApi.netOrderCreate(merberid, secret, getM_addOrderlistNew(LXCYGlobal.getInstance().getM_buylist()));
			return netOrderCreate;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			if (isRun) {
				// 获取返回的结果并刷新界面
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
					// On success, result.obj holds the created orders. The basket is emptied
					// either way, and the history opens only if at least one order came back.
					@SuppressWarnings("unchecked")
					ArrayList<Order> addOrder = (ArrayList<Order>) result.obj;
					// 清空购物篮
					LXCYGlobal.getInstance().clearM_buylist();
					if (addOrder.size() > 0) {
						Intent intent = new Intent(BuylistActivity.this,
								HistoryOrderActivity.class);
						Bundle bundle = new Bundle();
						// A paystatus of 0 makes the order history open on its first tab.
						bundle.putInt("paystatus", 0);
						intent.putExtras(bundle);
						BuylistActivity.this.startActivity(intent);
					}
					dialog.dismiss();
				} else {
					// On failure the basket is kept and the server's message is shown.
					dialog.dismiss();
					Toast.makeText(BuylistActivity.this, result.msg,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	/**
	 * 获取添加订单的列表
	 * 
	 * @param buyList
	 * @return
	 */
	private ArrayList<Order> getM_addOrderlistNew(List<Good> buyList) {
		// Builds one Order per basket good, in basket order, with the good's id and chosen
		// quantity; an empty basket yields an empty list. For example, goods 5 and 9 with
		// quantities 2 and 1 give orders (5, 2) and (9, 1).
		ArrayList<Order> addOrderlist = new ArrayList<Order>();
		for (Good good : buyList) {
			Order order = new Order();
			order.GoodId = good.id;
			order.ItemAmount = good.number;
			addOrderlist.add(order);
		}
		return addOrderlist;
	}

	/**
	 * Filled by initView with the basket icon's x and y position in the window; field initialisers
	 * run before onCreate, so the array already exists there.
	 */
	private int[] end_location = new int[2]; // 用于存储购物车图标的坐标
}
