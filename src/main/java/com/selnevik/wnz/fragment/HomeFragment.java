/*
 * Shows the home screen: a carousel of ad pictures with a row of dot indicators, and a grid of six
 * function tiles that open other screens. onActivityCreated builds both adapters around a one-item
 * placeholder list, binds the views, and starts a single-thread scheduler that advances the page
 * index every 3 seconds and posts to a Handler so the pager moves on the Handler's thread. Each
 * time the fragment is shown, background tasks fetch the order list, whose size goes into a
 * rebuilt grid adapter, and the ad list until one ad fetch has succeeded. onStop shuts the
 * scheduler down and onResume starts a new one, with m_adisRun telling them whether one is already
 * running. The purchase tile fills shared goods caches in the background before it opens the buy
 * list.
 */
package com.selnevik.wnz.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.BuylistActivity;
import com.selnevik.wnz.activity.HistoryOrderActivity;
import com.selnevik.wnz.activity.NewsActivity;
import com.selnevik.wnz.activity.OrderRecordActivity;
import com.selnevik.wnz.activity.WonbActivity;
import com.selnevik.wnz.adapter.FragmentHomeFunctionAdapter;
import com.selnevik.wnz.adapter.FragmentHomePagerAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.CarouselPicture;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 类的功能描述 首页
 */

public class HomeFragment extends Fragment implements
AdapterView.OnItemClickListener {
	// 变量声明

	/** 轮播图ViewPager */
	private ViewPager viewPager;
	/** 客户功能配置GridView */
	private MyGridView gv_fragment_home_functionGV;
	/** 点状图 */
	private ViewGroup group;
	/** 小圆点图片的集合 */
	private ImageView[] images;
	/** 当前页 */
	private int currentItem = 0;
	// 功能说明
	private String[] function_explain;
	// 功能LOGO
	private int[] function_ico;
	private FragmentHomeFunctionAdapter m_functionAdapter;
	private FragmentHomePagerAdapter m_pagerAdapter;
	/**
	 * The same list object is held by the pager adapter, so it is filled in place; its size bounds
	 * currentItem and the length of images.
	 */
	private ArrayList<CarouselPicture> m_adlist;
	private FragmentActivity mActivity;
	private View mParent;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Set true after the first successful ad fetch, so later shows skip the ad query.
	 */
	private boolean isNeted=false;
	/**
	 * Both tasks are kept so onHiddenChanged can mark them stopped when the fragment is hidden.
	 */
	private AsyncTaskAddOrderquery orderquery;
	private AsyncTaskAdSearch adSearch;
	/**
	 * True while a scheduler is running; checked by onActivityCreated and onResume, cleared in
	 * onStop.
	 */
	private boolean m_adisRun=false;
	/**
	 * Built once on first use and then reused.
	 */
	private Dialog hitDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView returns the layout that onCreateView already inflated, which vdInit searches.
		mActivity=getActivity();
		mParent=getView();
		super.onActivityCreated(savedInstanceState);
		// 初始化变量
		function_explain = new String[] { "我要采购", "订单中心", "沃农宝", "门店助手", "统计报表", "农业热点" };
		// Icons pair with function_explain by index, and onItemClick's positions 0 to 5 follow the
		// same order.
		function_ico = new int[] { R.drawable.fragment_home_buy_selector,
				R.drawable.fragment_home_order_selector,
				R.drawable.fragment_home_wnb_selector,
				R.drawable.fragment_home_help_selector,
				R.drawable.fragment_home_statistics_selector,
				R.drawable.fragment_home_hotspot_selector };
		m_adlist=new ArrayList<>();
		// The list starts with one empty picture so the pager and the dot row each have one page
		// before the ad query answers.
		m_adlist.add(new CarouselPicture());
		m_pagerAdapter=new FragmentHomePagerAdapter(mActivity, m_adlist);
		// The count starts at 0 and is replaced once the order query returns.
		m_functionAdapter=new FragmentHomeFunctionAdapter(mActivity, function_ico, function_explain, 0);
		// vdInit must run first because it looks up group, which initPagerGroup fills.
		vdInit();
		initPagerGroup();
		// First delay 1 second, then every 3 seconds, each run advancing the pager by one page.
		if(!m_adisRun){
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new pagerChangeTask(),
					1, 3, TimeUnit.SECONDS);
			m_adisRun=true;
		}
	}

	/**
	 * 控件初始化
	 */
	private void vdInit() {
		group = (ViewGroup) mParent.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) mParent.findViewById(R.id.viewpager);
		gv_fragment_home_functionGV = (MyGridView) mParent
				.findViewById(R.id.gv_fragment_home_functionGV);
		gv_fragment_home_functionGV.setAdapter(m_functionAdapter);
		
		viewPager.setAdapter(m_pagerAdapter);
		// Keeps the selected dot in step with the page, whether it was swiped or moved by the
		// scheduler.
		viewPager.setOnPageChangeListener(new pagerListener());
		// A ColorDrawable with no color is transparent, so tiles show no default selection
		// highlight.
		gv_fragment_home_functionGV.setSelector(new ColorDrawable());
		gv_fragment_home_functionGV.setOnItemClickListener(this);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The order query runs on every show so the count stays current; the ad query only until
		// one has succeeded.
		if(!hidden){
			orderquery=new AsyncTaskAddOrderquery();
			orderquery.execute();
			if(!isNeted){
				adSearch=new AsyncTaskAdSearch();
				adSearch.execute();
			}
		}else{
			if(orderquery!=null){
				// setRun(false) only makes onPostExecute ignore the result; the network call
				// itself still finishes.
				orderquery.setRun(false);
				orderquery=null;
			}
			if(adSearch!=null){
				adSearch.setRun(false);
				adSearch=null;
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		m_adisRun=false;
		// Stops further runs of the fixed-rate task; onResume creates a new executor because a
		// shut-down one cannot be reused.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onResume() {
		if(!m_adisRun){
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new pagerChangeTask(),
					1, 3, TimeUnit.SECONDS);
			m_adisRun=true;
		}
		super.onResume();
	}
	
	private void initPagerGroup() {
		// Dots are rebuilt from scratch to match m_adlist; with 3 ads this makes 3 dots with dot 0
		// selected.
		group.removeAllViews();
		int num=m_adlist.size();
		images = new ImageView[num];
		for (int i = 0; i < num; i++) {
			images[i] = new ImageView(mActivity);
			// The 20 by 20 size and the 40 side padding are in pixels, as LayoutParams and
			// setPadding take.
			images[i].setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			images[i].setPadding(40, 0, 40, 0);
			if (i == 0) {
				images[i].setBackgroundResource(R.drawable.splash_radio_sel);
			} else {
				images[i].setBackgroundResource(R.drawable.splash_radio);
			}
			group.addView(images[i]);
		}
	}
		@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			// The purchase tile opens its screen only after GetGoodAsynTask has loaded the goods
			// data.
			GetGoodAsynTask task=new GetGoodAsynTask();
			task.execute();
			break;
		case 1:
			// 订单中心
			Intent intent =new Intent(mActivity, HistoryOrderActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("paystatus", 0);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			break;
		case 2:
			// 沃农宝
			intent =new Intent(mActivity, WonbActivity.class);
			mActivity.startActivity(intent);
			break;
		case 3:
			//门店助手
			showHitDialog();
			break;
		case 4:
			//统计报表
			intent =new Intent(mActivity, OrderRecordActivity.class);
			mActivity.startActivity(intent);
			break;
		case 5:
			// 农业热点
			intent =new Intent(mActivity, NewsActivity.class);
			bundle=new Bundle();
			bundle.putInt("flag", 0);
			bundle.putString(Const.INTENT_URL,"");
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			break;

		default:
			break;
		}
	}
		
	public void showHitDialog() {
		// Later calls skip building and only show the existing dialog.
		if (hitDialog == null) {
			hitDialog = new Dialog(mActivity);

			hitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// The no-title feature is requested before setContentView, which the window requires.
			hitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置没有标题

			View view = View.inflate(mActivity, R.layout.dialog_shoppinghelp_activity, null);
			view.findViewById(R.id.btn_confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hitDialog.dismiss();
						}
					});
			hitDialog.setContentView(view);
		}
		// Guards against calling show on a dialog that is already on screen.
		if (!(hitDialog.isShowing())) {
			hitDialog.show();
		}
	}

	/**
	 * 图片轮播任务
	 */
	private class pagerChangeTask implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread, so it only updates the index and leaves the view
			// change to the Handler.
			synchronized (viewPager) {
				// The index wraps to the start. With 3 ads, index 2 goes back to 0; with no ads it
				// stays at 0.
				if (currentItem + 1 < m_adlist.size()) {
					currentItem = currentItem + 1;
				} else {
					currentItem = 0;
				}
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and not on the scheduler thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	private class pagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot currently drawn as selected.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// position indexes the dot for the selected page, so images must have one entry per
			// page in m_adlist.
			images[oldPosition].setBackgroundResource(R.drawable.splash_radio);
			images[position].setBackgroundResource(R.drawable.splash_radio_sel);
			oldPosition = position;
		}
	}
	class AsyncTaskAdSearch extends AsyncTask<Object, Integer, NetReturn> {
		private boolean isRun = true;
		public void setRun(boolean isRun) {
			this.isRun = isRun;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NetReturn doInBackground(Object... params) {
			// The logged-in user is read from the application's shared store; its id and secret
			// sign the request.
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			NetReturn netAdSearch = TracePlatformApi.netAdSearch(user.id,
					user.secret);
			return netAdSearch;
		}
		@Override
		protected void onPostExecute(NetReturn result) {
			if(isRun){
			// Only a result for a task not stopped by onHiddenChanged is applied.
			if(result.code.equals(TracePlatformApi.NET_SUCESSED)){
				@SuppressWarnings("unchecked")
				ArrayList<CarouselPicture> list=(ArrayList<CarouselPicture>) result.obj;
				// The list is refilled in place, so the adapter sees the new items after
				// notifyDataSetChanged and the dots are rebuilt to the new count.
				m_adlist.clear();
				m_adlist.addAll(list);
				m_pagerAdapter.notifyDataSetChanged();
				isNeted=true;
				initPagerGroup();
			}else{
				Toast.makeText(mActivity, result.msg, Toast.LENGTH_LONG).show();// 提示错误消息
			}
		}
	}
	}
	class AsyncTaskAddOrderquery extends
	AsyncTask<Object, Integer, NetReturn> {

		private boolean isRun = true;
		public void setRun(boolean isRun) {
			this.isRun = isRun;
		}

		@Override
		protected void onPreExecute() {
			// Reset before each run, so a task starts live even if setRun(false) was called
			// earlier.
			isRun = true;
		}

		@Override
		protected NetReturn doInBackground(Object... params) {
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(
					Const.LXCY_USER_INFO);
			// By the argument order used in OrderFinishFragment, 1 and 50 fill the page number and
			// page size slots, after three filter values.
			NetReturn netOrderQuery = TracePlatformApi.netOrderQuery(user.id,
					user.secret, 1, 0, 0, 1, 50, "", "");
			return netOrderQuery;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			if (isRun) {
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
					@SuppressWarnings("unchecked")
					List<Order> addOrder = (List<Order>) result.obj;
					// The returned orders are stored in the shared global, and their count is
					// given to a new grid adapter.
					LXCYGlobal.getInstance().setM_unPayorderlist(addOrder);
					int size = addOrder.size();
					// A new adapter replaces the one set in vdInit, so m_functionAdapter keeps
					// pointing at the first one.
					gv_fragment_home_functionGV
							.setAdapter(new FragmentHomeFunctionAdapter(
									mActivity, function_ico,
									function_explain, size));
					
				} else if (result.code.equals(TracePlatformApi.NET_PARSEERROR)) {
					Toast.makeText(mActivity, result.msg, Toast.LENGTH_SHORT)
							.show();// 提示错误消息
					
				}
			}
		}
	}
	class GetGoodAsynTask extends AsyncTask<Object, Integer, NetReturn> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetReturn doInBackground(Object... params) {
			// The result starts as success; each of the three lists is fetched only when the
			// shared cache is empty, and only the first failure's code and message are kept. If
			// both type and brand fail, the type message is shown.
			NetReturn result = new NetReturn();
			result.code = TracePlatformApi.NET_SUCESSED;
			Userinfo userInfo = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			// 商品分类
			if (LXCYGlobal.getInstance().getM_goodtypelist().size() == 0) {// 如果没有商品分类信息.
				NetReturn GoodType = TracePlatformApi.netGoodtypeQuery(
						userInfo.id, userInfo.secret);
				if (GoodType.code.equals(TracePlatformApi.NET_SUCESSED)) {
					LXCYGlobal.getInstance().setM_goodtypelist(
							(List) GoodType.obj);
				} else {// 商品类别请求错误信息拼装
					if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
						result.code = GoodType.code;
						result.msg = GoodType.msg;
					}
				}
			}

			if (LXCYGlobal.getInstance().getM_goodbrandlist().size() == 0) {// 如果没有商品品牌信息.
				NetReturn netGoodbrandQuery = TracePlatformApi
						.netGoodbrandQuery(userInfo.id, userInfo.secret, 0);
				if (netGoodbrandQuery.code.equals(TracePlatformApi.NET_SUCESSED)) {
					@SuppressWarnings("unchecked")
					List<GoodBrand> list = (List<GoodBrand>) netGoodbrandQuery.obj;
					LXCYGlobal.getInstance().setM_goodbrandlist(list);
				} else {// 商品品牌请求错误信息拼装
					if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
						result.code = netGoodbrandQuery.code;
						result.msg = netGoodbrandQuery.msg;
					}
				}
			}
			if (LXCYGlobal.getInstance().getM_goodlist().size() == 0) {// 如果没有商品信息.
				NetReturn netGoodQuery = TracePlatformApi
						.netGoodQuery(userInfo.id,
							userInfo.secret, 0, 0, 1, 150, "", "");
				if (netGoodQuery.code.equals(TracePlatformApi.NET_SUCESSED)) {
					ArrayList<Good> list = (ArrayList<Good>) netGoodQuery.obj;
					LXCYGlobal.getInstance().setM_goodlist(list, userInfo.id);
				} else {// 商品信息请求错误信息拼装
					if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
						result.code = netGoodQuery.code;
						result.msg = netGoodQuery.msg;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			// Any failure code shows its message and stays on the home screen.
			if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
				Intent intent = new Intent(mActivity, BuylistActivity.class);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(mActivity, result.msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
