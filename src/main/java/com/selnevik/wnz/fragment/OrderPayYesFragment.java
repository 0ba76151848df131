/*
 * Shows a paged order list, five orders per page, and appends the next page whenever the user
 * pulls to load more. A single adapter is bound to m_payData. Each finished task adds the orders
 * it has not seen before and notifies the adapter. When the fragment becomes visible it goes back
 * to page 1 with no data. When it is hidden or destroyed, the running task is marked so its result
 * is dropped. isNew records that a page came back short, which ends paging, and firstUpdate
 * decides whether a task shows the full loading panel.
 */
package com.selnevik.wnz.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.HistoryOrderPayedAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.XListUPView;

import java.util.ArrayList;
import java.util.List;

public class OrderPayYesFragment extends Fragment implements View.OnClickListener,
		XListUPView.IXListViewListener {

	private XListUPView lv_orderList;
	private FragmentActivity activity;
	private RelativeLayout rl_loading;// 加载界面
	private RelativeLayout rl_nuorder;// 没有订单的界面
	private RelativeLayout rl_nuwifi;// 网络出问题的界面
	private RelativeLayout rl_orderlist;
	private View view;
	private ArrayList<CheckedTextView> views;
	private Button btn_submit;
	private Button btn_buy;
	private Button btn_redata;
	private AsyncTaskAddOrderquery asyncTaskAddOrderquery;
	/**
	 * Page to request next; it starts at 1, is moved forward only by onLoadMore and is reset in
	 * onHiddenChanged.
	 */
	private int m_currentPageNumber = 1;
	/**
	 * A page shorter than this marks the end of the data.
	 */
	private int m_pageSize = 5;
	private String m_sortType = "";
	private String m_sortDirection = "";
	private ArrayList<Order> m_payData;
	private HistoryOrderPayedAdapter m_payAdapter;
	/**
	 * True until some task's onPreExecute runs; while true it makes that task show the loading
	 * panel and keeps the no-more-data toast silent.
	 */
	private boolean firstUpdate = true;
	/**
	 * Set once a page returns fewer than m_pageSize orders; while it is set, onLoadMore makes no
	 * request.
	 */
	private boolean isNew = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		view = getView();
		views = new ArrayList<CheckedTextView>();
		initView(view);
	}

	private void initView(View view) {
		rl_orderlist = (RelativeLayout) view.findViewById(R.id.rl_orderlist);
		lv_orderList = (XListUPView) view.findViewById(R.id.lv_orderList);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		rl_nuorder = (RelativeLayout) view.findViewById(R.id.rl_nuorder);
		rl_nuwifi = (RelativeLayout) view.findViewById(R.id.rl_nuwifi);
		btn_buy = (Button) view.findViewById(R.id.btn_buy);
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_redata = (Button) view.findViewById(R.id.btn_redata);
		// The layout is shared with the other order list, so the buy and submit buttons are hidden
		// here.
		btn_submit.setVisibility(View.GONE);
		btn_buy.setVisibility(View.GONE);
		btn_redata.setOnClickListener(this);
		lv_orderList.setPullLoadEnable(true);
		lv_orderList.setXListViewListener(this);
		// After this point m_payData is only cleared or appended in place, never reassigned.
		m_payData = new ArrayList<Order>();
		m_payAdapter = new HistoryOrderPayedAdapter(activity, m_payData);
		lv_orderList.setAdapter(m_payAdapter);
	}

	/**
	 * Picks the empty panel or the list panel from m_payData's size; both branches hide the
	 * loading and error panels.
	 */
	private void checkOder() {
		if (m_payData.size() == 0) {
			rl_orderlist.setVisibility(View.GONE);
			lv_orderList.setVisibility(View.GONE);
			rl_loading.setVisibility(View.GONE);
			rl_nuorder.setVisibility(View.VISIBLE);
			rl_nuwifi.setVisibility(View.GONE);
		} else if (m_payData.size() > 0) {
			rl_orderlist.setVisibility(View.VISIBLE);
			lv_orderList.setVisibility(View.VISIBLE);
			rl_loading.setVisibility(View.GONE);
			rl_nuorder.setVisibility(View.GONE);
			rl_nuwifi.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_redata:
			// Retry from the error panel: the loading panel shows again and the current page is
			// requested without clearing data or resetting the page number.
			firstUpdate = true;
			asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
			asyncTaskAddOrderquery.execute(1, 1, 0);
			break;
		case R.id.btn_submit:
			Toast.makeText(activity, "此功能暂未开启", Toast.LENGTH_SHORT).show();
			break;

		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible drops any older task's result, resets the page and the data, and loads
		// page 1 with the loading panel. Hiding only marks the task; its request keeps running and
		// its result is ignored.
		if (!hidden) {
			if (asyncTaskAddOrderquery != null) {
				asyncTaskAddOrderquery.setRunstate(false);
				asyncTaskAddOrderquery = null;
				firstUpdate = true;
			}
			firstUpdate = true;
			isNew = false;
			this.m_currentPageNumber = 1;
			m_payData.clear();
			asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
			asyncTaskAddOrderquery.setRunstate(true);
			asyncTaskAddOrderquery.execute(1, 1, 0);
		} else {
			if (asyncTaskAddOrderquery != null)
				asyncTaskAddOrderquery.setRunstate(false);
			asyncTaskAddOrderquery = null;
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (asyncTaskAddOrderquery != null) {
			asyncTaskAddOrderquery.setRunstate(false);
			asyncTaskAddOrderquery = null;
		}
		super.onDestroy();
	}

	/**
	 * Appends each order whose id is not yet in m_payData, keeping the server's order. Each
	 * incoming order scans the whole list, so fetching a page that is already loaded adds nothing.
	 */
	private void addAllOrder(List<Order> orders) {
		for (Order order : orders) {
			boolean isHas = false;
			for (Order node : m_payData) {
				if (order.id == node.id) {
					isHas = true;
					break;
				}

			}
			if (!isHas) {
				m_payData.add(order);
			}

		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Only a task that has applied a successful result is released here before the next one
		// starts.
		if (asyncTaskAddOrderquery != null && asyncTaskAddOrderquery.isFinish) {
			asyncTaskAddOrderquery.setRunstate(false);
			asyncTaskAddOrderquery = null;
		}
		// With 12 orders, pages 1 and 2 return 5 each and page 3 returns 2; since 2 < 5 this sets
		// isNew, so the next pull only stops the footer and shows the toast.
		if (isNew) {
			lv_orderList.stopLoadMore();
			if (!firstUpdate)
				Toast.makeText(activity, "没有新数据", Toast.LENGTH_SHORT).show();
		} else {
			m_currentPageNumber++;
			asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
			asyncTaskAddOrderquery.execute(1, 1, 0);
		}
	}

	/**
	 * Queries the page held in m_currentPageNumber at the moment doInBackground reads it, not when
	 * the task was created.
	 */
	class AsyncTaskAddOrderquery extends AsyncTask<Object, Integer, NetReturn> {
		// when false, the result of this task is ignored
		boolean isRun = true;
		/**
		 * Set only after a successful result has been applied; onLoadMore reads it to release the
		 * task.
		 */
		boolean isFinish = false;

		public void setRunstate(boolean state) {
			this.isRun = state;
		}

		@Override
		protected void onPreExecute() {
			if (firstUpdate) {
				rl_orderlist.setVisibility(View.GONE);
				lv_orderList.setVisibility(View.GONE);
				rl_loading.setVisibility(View.VISIBLE);
				rl_nuorder.setVisibility(View.GONE);
				rl_nuwifi.setVisibility(View.GONE);
				firstUpdate = false;
			}

		}

		@Override
		protected NetReturn doInBackground(Object... arg) {
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(
					Const.LXCY_USER_INFO);
			int merberid = user.id;
			String secret = user.secret;
			NetReturn netOrderQuery = TracePlatformApi.netOrderQuery(merberid,
					secret, (Integer) arg[0], (Integer) arg[1],
					(Integer) arg[2], m_currentPageNumber, m_pageSize,
					m_sortType, m_sortDirection);
			return netOrderQuery;

		}

		@Override
		protected void onPostExecute(NetReturn result) {
			// The footer is stopped even when the result is ignored, so the load-more indicator
			// doesn't keep spinning.
			OrderPayYesFragment.this.lv_orderList.stopLoadMore();
			if (isRun) {
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
					List<Order> addOrder = (List<Order>) result.obj;
					// Checked on the raw page before duplicates are removed, so the server's page
					// size alone decides the end of paging.
					if (addOrder.size() < m_pageSize) {
						isNew = true;
					}
					addAllOrder(addOrder);
					m_payAdapter.notifyDataSetChanged();
					checkOder();
					isFinish = true;
				} else {
					// On failure the error panel hides the list even if earlier pages were loaded,
					// and isFinish stays false.
					rl_orderlist.setVisibility(View.GONE);
					lv_orderList.setVisibility(View.GONE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.GONE);
					rl_nuwifi.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
