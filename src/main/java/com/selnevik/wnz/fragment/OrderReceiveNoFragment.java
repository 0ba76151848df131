/*
 * Shows the orders fetched by TracePlatformApi.netOrderQuery in a paged XListUPView, five per
 * page. Showing the fragment (onHiddenChanged with false) clears the list and loads page 1.
 * Pulling up calls onLoadMore, which works out the next page from the list size and starts another
 * AsyncTaskAddOrderquery. Each task's onPostExecute merges new orders into m_orderReceive by id,
 * refreshes the adapter and chooses which of the four panels is visible. Hiding or destroying the
 * fragment marks the current task stopped, so a result that arrives later is dropped.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.HistoryOrdeRreceivenotAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.XListUPView;

import java.util.ArrayList;
import java.util.List;

public class OrderReceiveNoFragment extends Fragment implements
		View.OnClickListener, XListUPView.IXListViewListener {
	private View view;
	private FragmentActivity activity;

	private RelativeLayout rl_loading;
	private RelativeLayout rl_nuwifi;
	private RelativeLayout rl_nuorder;
	private RelativeLayout rl_orderlist;

	private XListUPView lv_orderList;
	private Button btn_redata;
	private Button btn_buy;

	private Button btn_submit;

	private ArrayList<Order> m_orderReceive;
	private HistoryOrdeRreceivenotAdapter m_receiveAdapter;
	private AsyncTaskAddOrderquery asyncTaskAddOrderquery;
	/**
	 * 1-based page sent with every request; doInBackground reads it on the worker thread, so it
	 * must be set before execute is called.
	 */
	private int m_currentPageNumber = 1;
	/**
	 * Used both as the request size and as the end-of-data test: a page shorter than this sets
	 * isNew.
	 */
	private int m_pageSize = 5;
	private String m_sortType = "";
	private String m_sortDirection = "";
	// 刷新一次初始化一次
	private boolean firstUpdate = true;
	/**
	 * True once a page came back with fewer than m_pageSize orders; only a fresh show in
	 * onHiddenChanged clears it.
	 */
	private boolean isNew = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		view = getView();
		initView(view);
	}

	private void initView(View view) {

		rl_orderlist = (RelativeLayout) view.findViewById(R.id.rl_orderlist);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		rl_nuorder = (RelativeLayout) view.findViewById(R.id.rl_nuorder);
		rl_nuwifi = (RelativeLayout) view.findViewById(R.id.rl_nuwifi);

		lv_orderList = (XListUPView) view.findViewById(R.id.lv_orderList);
		btn_buy = (Button) view.findViewById(R.id.btn_buy);
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_redata = (Button) view.findViewById(R.id.btn_redata);
		btn_submit.setVisibility(View.GONE);
		btn_buy.setVisibility(View.GONE);
		btn_redata.setOnClickListener(this);

		// m_receiveAdapter wraps m_orderReceive itself, so merging into that list and then calling
		// notifyDataSetChanged is what updates the rows.
		lv_orderList.setPullLoadEnable(true);
		lv_orderList.setXListViewListener(this);
		m_orderReceive = new ArrayList<Order>();
		m_receiveAdapter = new HistoryOrdeRreceivenotAdapter(activity,
				m_orderReceive);
		lv_orderList.setAdapter(m_receiveAdapter);
	}

	/**
	 * Shows the list when m_orderReceive holds any order and the no-order panel when it is empty;
	 * the loading and network-error panels are hidden in both cases.
	 */
	private void checkOder() {
		if (m_orderReceive.size() == 0) {
			rl_orderlist.setVisibility(View.GONE);
			lv_orderList.setVisibility(View.GONE);
			rl_loading.setVisibility(View.GONE);
			rl_nuorder.setVisibility(View.VISIBLE);
			rl_nuwifi.setVisibility(View.GONE);
		} else if (m_orderReceive.size() > 0) {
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
			// Retry shows the loading panel again but keeps the current list and page number;
			// addAllOrder skips any order that is already shown.
			firstUpdate = true;
			asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
			// These three values go unchanged to netOrderQuery as its third to fifth arguments,
			// the same in every request this fragment makes.
			asyncTaskAddOrderquery.execute(4, 1, 0);
			break;
		case R.id.btn_submit:
			Toast.makeText(activity, "此功能暂未开启", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// On show, a running task is stopped and the state is reset to page 1 with an empty list,
		// so the new task loads from scratch and its onPreExecute shows the loading panel.
		if (!hidden) {
			if (asyncTaskAddOrderquery != null) {
				asyncTaskAddOrderquery.setRunstate(false);
				asyncTaskAddOrderquery = null;
				firstUpdate = true;
			}
			firstUpdate = true;
			isNew = false;
			m_currentPageNumber = 1;
			m_orderReceive.clear();
			asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
			asyncTaskAddOrderquery.setRunstate(true);
			asyncTaskAddOrderquery.execute(4, 1, 0);
		} else {
			// The task is marked stopped, so a result that arrives later is not applied to the
			// list the next show starts afresh.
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
	 * Requests the page in m_currentPageNumber and applies it to the fragment's list; the owner
	 * clears isRun to turn a late result into a no-op.
	 */
	class AsyncTaskAddOrderquery extends AsyncTask<Object, Integer, NetReturn> {
		boolean isRun = true;
		/**
		 * Set only after a successful page was applied; onLoadMore drops the previous task only in
		 * that case.
		 */
		boolean isFinish = false;

		public void setRunstate(boolean state) {
			this.isRun = state;
		}

		@Override
		protected void onPreExecute() {
			// Only the first request after a reset swaps the list for the loading panel; load-more
			// requests keep the rows on screen.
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
			// The footer's loading state ends whether or not the result is applied.
			lv_orderList.stopLoadMore();
			if (isRun) {
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {

					List<Order> addOrder = (List<Order>) result.obj;

					// For example, a request for 5 that returns 3 marks the end, and the next
					// onLoadMore shows the no-new-data toast.
					if (addOrder.size() < m_pageSize) {
						isNew = true;
					}
					addAllOrder(addOrder);
					m_receiveAdapter.notifyDataSetChanged();
					checkOder();
					isFinish = true;
				} else {
					// 刷新异常
					rl_orderlist.setVisibility(View.GONE);
					lv_orderList.setVisibility(View.GONE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.GONE);
					rl_nuwifi.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 追加订单
	 * 
	 * @param orders
	 *            要追加的订单
	 */
	private void addAllOrder(List<Order> orders) {
		// Adds each incoming order whose id is not yet in m_orderReceive, keeping the incoming
		// order; each check scans the whole list.
		for (Order order : orders) {
			boolean isHas = false;
			for (Order node : m_orderReceive) {
				if (order.id == node.id) {
					isHas = true;
					break;
				}
			}
			if (!isHas) {
				m_orderReceive.add(order);
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// A finished previous task is stopped and dropped; an unfinished one is replaced without
		// being stopped, so its result is still applied when it arrives.
		if (asyncTaskAddOrderquery != null) {
			if (asyncTaskAddOrderquery.isFinish) {
				asyncTaskAddOrderquery.setRunstate(false);
				asyncTaskAddOrderquery = null;
			}
		}
		if (isNew) {
			lv_orderList.stopLoadMore();
			Toast.makeText(activity, "没有新数据", Toast.LENGTH_SHORT).show();
		}
		// Integer division counts the full pages held, then adds one: with 12 orders, 12 / 5 = 2,
		// so page 3 is requested, and orders 11 and 12 come back again and are skipped by
		// addAllOrder.
		m_currentPageNumber = m_orderReceive.size() / m_pageSize;
		m_currentPageNumber++;
		asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
		asyncTaskAddOrderquery.execute(4, 1, 0);
	}

}
