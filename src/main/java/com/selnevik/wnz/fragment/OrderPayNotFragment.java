/*
 * Shows the signed-in user's order list, fetched in a single request, and lets the user go to
 * payment, delete an order or go back to buying. Each time the fragment becomes visible,
 * onHiddenChanged starts an AsyncTaskAddOrderquery. That task fetches up to 50 orders, stores them
 * in LXCYGlobal and shows one of four panels: loading, list, no orders or network error. A delete
 * from the adapter callback sends the delete request and then starts a reload. The buy button
 * fills any empty shared good type, brand or good cache and then closes the host activity.
 */
package com.selnevik.wnz.fragment;

import android.content.Intent;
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
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.PayActivity;
import com.selnevik.wnz.adapter.HistoryOrderPaynotAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.XListUPView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on its three buttons and registers itself with the adapter, so row deletions
 * come back to deletOrder.
 */
public class OrderPayNotFragment extends Fragment implements View.OnClickListener,
		HistoryOrderPaynotAdapter.DeletListener {

	private Button btn_buy;
	private XListUPView lv_orderList;
	private FragmentActivity activity;
	private RelativeLayout rl_loading;// 加载界面
	private RelativeLayout rl_nuorder;// 没有订单的界面
	private RelativeLayout rl_nuwifi;// 网络出问题的界面
	private RelativeLayout rl_orderlist;
	private View view;
	private ArrayList<CheckedTextView> views;
	private Button btn_submit;
	private Button btn_redata;
	/**
	 * Holds the query started by the retry button or by onHiddenChanged, so a later visibility
	 * change can cancel it.
	 */
	private AsyncTaskAddOrderquery asyncTaskAddOrderquery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views only exist after onCreateView, so they are looked up here; the tasks later use
		// activity for toasts and for the adapter.
		activity = getActivity();
		view = getView();
		views = new ArrayList<CheckedTextView>();
		initView(view);
	}

	private void initView(View view) {
		rl_orderlist = (RelativeLayout) view.findViewById(R.id.rl_orderlist);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		rl_nuorder = (RelativeLayout) view.findViewById(R.id.rl_nuorder);
		rl_nuwifi = (RelativeLayout) view.findViewById(R.id.rl_nuwifi);
		lv_orderList = (XListUPView) view.findViewById(R.id.lv_orderList);
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_buy = (Button) view.findViewById(R.id.btn_buy);
		btn_redata = (Button) view.findViewById(R.id.btn_redata);
		btn_submit.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		btn_redata.setOnClickListener(this);
		// Paging is off here: the whole list comes from page 1 with 50 entries.
		lv_orderList.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_submit:
			// Starts PayActivity with no extras on the intent.
			intent = new Intent(activity, PayActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_buy:
			GetGoodAsynTask task = new GetGoodAsynTask();
			task.execute();
			break;
		case R.id.btn_redata:
			// Retry from the network-error panel, with the same arguments as onHiddenChanged; the
			// new task replaces the stored reference.
			asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
			asyncTaskAddOrderquery.execute(1, 0, 0);
			break;

		}

	}

	/**
	 * Runs one order query: it shows the loading panel, calls the API off the UI thread, then
	 * picks the list, empty or error panel from the result.
	 */
	class AsyncTaskAddOrderquery extends AsyncTask<Object, Integer, NetReturn> {

		@Override
		protected void onPreExecute() {
			rl_orderlist.setVisibility(View.GONE);
			lv_orderList.setVisibility(View.GONE);
			rl_loading.setVisibility(View.VISIBLE);
			rl_nuorder.setVisibility(View.GONE);
			rl_nuwifi.setVisibility(View.GONE);
		}

		@Override
		protected NetReturn doInBackground(Object... arg) {
			// Expects a Userinfo to be stored under Const.LXCY_USER_INFO; if the entry is missing,
			// user.id throws a NullPointerException on the background thread.
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(
					Const.LXCY_USER_INFO);
			int merberid = user.id;
			String secret = user.secret;
			// The three task arguments are passed through as given, while page 1, size 50 and
			// empty sort strings are fixed, so at most 50 orders are shown.
			NetReturn netOrderQuery = TracePlatformApi.netOrderQuery(merberid,
					secret, (Integer) arg[0], (Integer) arg[1],
					(Integer) arg[2], 1, 50, "", "");
			return netOrderQuery;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
				List<Order> addOrder = (List<Order>) result.obj;
				// The list is stored globally before the size check, so an empty result also
				// replaces any earlier list.
				LXCYGlobal.getInstance().setM_unPayorderlist(addOrder);
				int size = addOrder.size();
				if (size == 0) {
					rl_orderlist.setVisibility(View.GONE);
					lv_orderList.setVisibility(View.GONE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.VISIBLE);
					rl_nuwifi.setVisibility(View.GONE);
					// With no orders the submit button is hidden, so payment can't be started from
					// an empty list.
					btn_submit.setVisibility(View.GONE);
				} else {
					rl_orderlist.setVisibility(View.VISIBLE);
					lv_orderList.setVisibility(View.VISIBLE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.GONE);
					rl_nuwifi.setVisibility(View.GONE);
					btn_submit.setVisibility(View.VISIBLE);
					// A new adapter is built on every successful query, and this fragment is
					// registered so row deletions reach deletOrder.
					HistoryOrderPaynotAdapter adapter = new HistoryOrderPaynotAdapter(
							activity, addOrder);
					adapter.setListener(OrderPayNotFragment.this);
					lv_orderList.setAdapter(adapter);
				}
			} else {
				// Any code other than success shows the error panel, whose btn_redata retries;
				// btn_submit keeps whatever visibility it had.
				rl_orderlist.setVisibility(View.GONE);
				lv_orderList.setVisibility(View.GONE);
				rl_loading.setVisibility(View.GONE);
				rl_nuorder.setVisibility(View.GONE);
				rl_nuwifi.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Cancelling with true keeps an earlier task's onPostExecute from running, so an old
		// result can't overwrite the panels of a newer showing.
		if (asyncTaskAddOrderquery != null) {
			asyncTaskAddOrderquery.cancel(true);
			asyncTaskAddOrderquery = null;
		}
		if (!hidden) {
			asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
			asyncTaskAddOrderquery.execute(1, 0, 0);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void deletOrder(int orderid) {
		// Called by the adapter with the order's id; credentials are read here on the UI thread
		// and passed to the delete task.
		Userinfo user = (Userinfo) LXCYApplication.getInstance().get(
				Const.LXCY_USER_INFO);
		int merberid = user.id;
		String secret = user.secret;
		new DeletAsyTask().execute(merberid, secret, orderid);
		// This reload is not stored in asyncTaskAddOrderquery, so onHiddenChanged can't cancel it.
		new AsyncTaskAddOrderquery().execute(1, 0, 0);
	}

	/**
	 * Sends one delete request; its arguments must be member id, secret and order id, in that
	 * order and of those types, or the casts fail.
	 */
	class DeletAsyTask extends AsyncTask<Object, Integer, NetReturn> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NetReturn doInBackground(Object... arg0) {
			NetReturn netOrderDelete = TracePlatformApi.netOrderDelete(
					(Integer) arg0[0], (String) arg0[1], (Integer) arg0[2]);
			return netOrderDelete;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			// Only a failure is reported; refreshing the list is left to the query started by
			// deletOrder.
			if (!result.code.equals(TracePlatformApi.NET_SUCESSED)) {
				Toast.makeText(activity, "删除订单失败", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Fills the shared caches used for buying, then closes the host activity if every needed
	 * request succeeded.
	 */
	class GetGoodAsynTask extends AsyncTask<Object, Integer, NetReturn> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected NetReturn doInBackground(Object... arg0) {
			NetReturn result = new NetReturn();
			// result starts as success and takes the code and message of the first failing request
			// only. The inner success checks keep later failures from overwriting it: if both
			// types and brands fail, the types message is shown.
			result.code = TracePlatformApi.NET_SUCESSED;
			Userinfo userInfo = (Userinfo) LXCYApplication.getInstance().get(
					Const.LXCY_USER_INFO);

			// Each cache is fetched only while its list is empty, so a filled cache costs no
			// request.
			if (LXCYGlobal.getInstance().getM_goodtypelist().size() == 0) {
				NetReturn GoodType = TracePlatformApi.netGoodtypeQuery(
						userInfo.id, userInfo.secret);
				if (GoodType.code.equals(TracePlatformApi.NET_SUCESSED)) {
					LXCYGlobal.getInstance().setM_goodtypelist(
							(List) GoodType.obj);

				} else {
					if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
						result.code = GoodType.code;
						result.msg = GoodType.msg;
					}
				}
			}

			if (LXCYGlobal.getInstance().getM_goodbrandlist().size() == 0) {
				NetReturn netGoodbrandQuery = TracePlatformApi
						.netGoodbrandQuery(userInfo.id, userInfo.secret, 0);

				if (netGoodbrandQuery.code.equals(TracePlatformApi.NET_SUCESSED)) {
					List<GoodBrand> list = (List<GoodBrand>) netGoodbrandQuery.obj;
					LXCYGlobal.getInstance().setM_goodbrandlist(list);
				} else {
					if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
						result.code = netGoodbrandQuery.code;
						result.msg = netGoodbrandQuery.msg;
					}
				}

			}

			if (LXCYGlobal.getInstance().getM_goodlist().size() == 0) {
				// Goods are requested as page 1 with 150 entries and stored together with the user
				// id.
				NetReturn netGoodQuery = TracePlatformApi.netGoodQuery(
						userInfo.id, userInfo.secret, 0, 0, 1, 150, "", "");

				if (netGoodQuery.code.equals(TracePlatformApi.NET_SUCESSED)) {
					ArrayList<Good> list = (ArrayList<Good>) netGoodQuery.obj;
					LXCYGlobal.getInstance().setM_goodlist(list, userInfo.id);
				} else {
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

			// On success both global flags are set to 1 before the activity finishes; on failure
			// the activity stays open and the first error message is shown.
			if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
				LXCYGlobal.getInstance().setM_flag(1);
				LXCYGlobal.getInstance().setM_buyflag(1);
				activity.finish();
			} else {
				Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
