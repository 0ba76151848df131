/*
 * Lists the user's claimed red packets page by page and shows their total. initDate starts the
 * first LuckMonerySearch and binds the shared list lcukmonnerys to the adapter. Each finished
 * search appends its page, updates the total and sets arriveTop once a page comes back short. Both
 * pull-to-refresh and load-more go through onLoad. onLoad ignores calls while a search runs
 * (m_flag 1) and otherwise fetches the next page. Once the end is reached it only stops the
 * indicators and shows a rate-limited toast.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.LuckmoneyAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.LuckmoneryList;
import com.selnevik.wnz.vo.Luckymonney;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.XListUPView;

import java.util.ArrayList;

/**
 * 我的红包列表
 */
public class RedpackgelistActivity extends Activity implements XListUPView.IXListViewListener , View.OnClickListener{

	private View ll_back;
	private TextView txt_monery,txt_name;
	
	private XListUPView lv_luckmonery_list;
	
	private LuckmoneyAdapter adapter;
	/**
	 * Each request asks for 10 items, and pageNumber counts from 1, as set in initDate.
	 */
	private int pageSize = 10 , pageNumber;
	private long currentTime,lastTime;
	private int m_flag = 0 ;//0:可点击 1:不可点击
	/**
	 * Minimum gap in milliseconds between two "no more" toasts.
	 */
	private int OFFERTIME = 4000;
	private ArrayList<Luckymonney> lcukmonnerys;
	private ArrayList<Luckymonney> currentLuckymonery;
	private LuckMonerySearch searchTask;
	/**
	 * Set when a page returns fewer than pageSize items, meaning the last page is loaded. Nothing
	 * in this class resets it.
	 */
	private boolean arriveTop = false;
	
	//排序信息
 	private String sortType;
 	/**
 	 * Passed unchanged to every query; no code in this class assigns sortType or sortDirection.
 	 */
 	private String sortDirection;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackge_list);
		initView();
		initDate();
	}
	@Override
	protected void onDestroy() {
		// Clears the run flag of the most recent task only, so its onPostExecute skips the list
		// and total once the screen is gone.
		searchTask.setRuntate(false);
		super.onDestroy();
	}
	@Override   
	protected void onResume() {
		super.onResume();
	}
 	
	
	private void initView(){
		txt_monery = (TextView)this.findViewById(R.id.txt_monery);
		txt_name = (TextView)this.findViewById(R.id.txt_name);
		ll_back = findViewById(R.id.ll_back);
		lv_luckmonery_list = (XListUPView) findViewById(R.id.lv_luckmonery_list);
		
		ll_back.setOnClickListener(this);
		Userinfo user = (Userinfo)LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		txt_name.setText(user.name);
	}
	
	
	public void initDate() {
		lcukmonnerys = new ArrayList<Luckymonney>();
		pageNumber = 1;

		lcukmonnerys.clear();
		// The task starts before the adapter is set. Because onPostExecute runs on the main
		// thread, it cannot run before this method returns.
		searchTask = new LuckMonerySearch();
		searchTask.execute();

		adapter = new LuckmoneyAdapter(this, lcukmonnerys);
		lv_luckmonery_list.setAdapter(adapter);
		lv_luckmonery_list.setPullLoadEnable(true);
		lv_luckmonery_list.setXListViewListener(this);
	} 
	
	
	@Override
	public void onRefresh() {
		// Refresh does not restart from page 1; like load-more, it fetches the next page.
		onLoad();
	} 

	
	@Override
	public void onLoadMore() {
		onLoad();
	}
	
	private void onLoad() {
		if (1 == m_flag) {
			return;
		}
		// Example: pages 1 and 2 return 10 items each and page 3 returns 4. arriveTop becomes true
		// after page 3, so later pulls go to the else branch.
		if (!arriveTop) {
			pageNumber++;
			this.searchTask = new LuckMonerySearch();
			searchTask.execute();
		} else {
			lv_luckmonery_list.stopRefresh();
			lv_luckmonery_list.stopLoadMore();
			lv_luckmonery_list.setRefreshTime("now");
			currentTime = System.currentTimeMillis();
			// Example: lastTime starts at 0, so the first "no more" pull always shows the toast. A
			// pull 3000 ms later does not, since 3000 is not above 4000, yet lastTime still moves
			// to that pull.
			if(OFFERTIME < currentTime - lastTime){
				Toast.makeText(this, "没有更多红包了", Toast.LENGTH_SHORT).show();
			}
			lastTime = currentTime;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	class LuckMonerySearch extends AsyncTask<Object, Integer, NetReturn> {

		private boolean isRun = true;

		public void setRuntate(boolean state) {
			isRun = state;
		}

		public boolean getRuntate() {
			return isRun;
		}

		@Override
		protected void onPreExecute() {
			// Closes the gate on the main thread before the request, so onLoad drops further pulls
			// until onPostExecute.
			m_flag = 1;
			super.onPreExecute();
		}

		@Override
		protected NetReturn doInBackground(Object... arg0) {
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			NetReturn netLuckymonneyrecordQuery = TracePlatformApi.netLuckymonneyrecordQuery(
					user.id, user.secret, pageNumber, pageSize, sortType, sortDirection);
			return netLuckymonneyrecordQuery;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			// The indicators are stopped whether or not the run flag was cleared by onDestroy.
			lv_luckmonery_list.stopRefresh();
			lv_luckmonery_list.stopLoadMore();
			lv_luckmonery_list.setRefreshTime("now");

			if (isRun) {
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {

					LuckmoneryList luckmonerys = (LuckmoneryList) result.obj;
					txt_monery.setText(luckmonerys.totalPrice +"");
					currentLuckymonery = (ArrayList<Luckymonney>) luckmonerys.list;
					// A short page marks the end of the data, so no later page is requested.
					if (currentLuckymonery.size() < pageSize) {
						arriveTop = true;
					}
					lcukmonnerys.addAll(currentLuckymonery);
					adapter.notifyDataSetChanged();
				} else {

					 Toast.makeText(RedpackgelistActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				}

			}
			// Cleared after every completion, so each task object applies its result at most once.
			// Resetting m_flag lets onLoad fetch again.
			isRun = false;
			m_flag = 0;
		}
	}
}
