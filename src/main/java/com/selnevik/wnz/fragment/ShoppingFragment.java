/*
 * Loads the first ten orders from TracePlatformApi.netOrderQuery each time the fragment starts and
 * shows them through OrderQueryAddNewAdapter, switching between the loading, no-order,
 * network-error and list panels. The loaded list is also stored in LXCYGlobal with
 * setM_unPayorderlist. The member id and secret are read once in onActivityCreated and used by
 * every later request, and onStop marks the running task so its late result is ignored. The submit
 * button opens PayActivity, and the refresh button starts a new request.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.PayActivity;
import com.selnevik.wnz.adapter.OrderQueryAddNewAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;

import java.util.List;

/**
 * 购物车
 */
public class ShoppingFragment extends Fragment implements View.OnClickListener {
	/** 主Activity对象 */
	private FragmentActivity mActivity;
	/** 根视图 */
	private View mParent;

	// ListView(显示待支付订单)
	private ListView lv_orderlist;
	private Button btn_submit; // 去结算 按钮
	private RelativeLayout rl_loading; // 加载动画
	private RelativeLayout rl_nuorder; // 无数据
	private RelativeLayout rl_nuwifi; // 网络异常
	private Button bt_refresh; // 重新加载
	// 接口信息
	private int merberid;
	/**
	 * Read on the worker thread in doInBackground; they are set in onActivityCreated, which runs
	 * before onStart starts the first task.
	 */
	private String secret;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myorder, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mActivity = getActivity();
		mParent = getView();
		Userinfo userInfo = (Userinfo) LXCYApplication.getInstance().get(
				Const.LXCY_USER_INFO);
		merberid = userInfo.id;
		secret = userInfo.secret;

		super.onActivityCreated(savedInstanceState);
		vdInit();
		initListener();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void vdInit() {
		lv_orderlist = (ListView) mParent.findViewById(R.id.lv_orderlist);
		btn_submit = (Button) mParent.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		rl_loading = (RelativeLayout) mParent.findViewById(R.id.rl_loading);
		rl_nuorder = (RelativeLayout) mParent.findViewById(R.id.rl_nuorder);
		rl_nuwifi = (RelativeLayout) mParent.findViewById(R.id.rl_nuwifi);
		bt_refresh = (Button) mParent.findViewById(R.id.bt_refresh);
		// Only the two buttons get listeners here; lv_orderlist gets its adapter later, from each
		// successful result.
		bt_refresh.setOnClickListener(this);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
	}

	/**
	 * 异步任务，请求接口数据
	 */
	private AsyncTaskAddOrderquery addOrderqueryTask = null;

	/**
	 * Each result replaces the whole adapter rather than being appended, so this task keeps no
	 * paging state.
	 */
	class AsyncTaskAddOrderquery extends AsyncTask<Object, Integer, NetReturn> {

		private boolean isRun = true; // 为 false 时不再更新界面

		public boolean isRun() {
			return isRun;
		}

		public void setRun(boolean isRun) {
			this.isRun = isRun;
		}

		@Override
		protected void onPreExecute() {
			// Every run, including a refresh, hides the list and shows the loading panel.
			lv_orderlist.setVisibility(View.GONE);
			rl_loading.setVisibility(View.VISIBLE);
			rl_nuorder.setVisibility(View.GONE);
			rl_nuwifi.setVisibility(View.GONE);
		}

		@Override
		protected NetReturn doInBackground(Object... arg) {
			// Fixed query: the arguments 1, 0, 0, then page 1 of size 10 with empty sort fields;
			// the task's own parameters are not used.
			NetReturn netOrderQuery = TracePlatformApi.netOrderQuery(merberid,
					secret, 1, 0, 0, 1, 10, "", "");
			return netOrderQuery;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetReturn result) {
			if (isRun) {
				// On failure, only a parse error also shows result.msg as a toast; every failure
				// ends on the network-error panel.
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
					List<Order> addOrder = (List<Order>) result.obj;
					// The global list is replaced before the size check, so an empty result also
					// replaces what was stored there.
					LXCYGlobal.getInstance().setM_unPayorderlist(addOrder);
					int size = addOrder.size();
					if (size == 0) {
						lv_orderlist.setVisibility(View.GONE);
						rl_loading.setVisibility(View.GONE);
						rl_nuorder.setVisibility(View.VISIBLE);
						rl_nuwifi.setVisibility(View.GONE);
					} else {
						lv_orderlist.setVisibility(View.VISIBLE);
						rl_loading.setVisibility(View.GONE);
						rl_nuorder.setVisibility(View.GONE);
						rl_nuwifi.setVisibility(View.GONE);
						// 显示拿到数据
						OrderQueryAddNewAdapter adapter = new OrderQueryAddNewAdapter(
								mActivity, addOrder);
						lv_orderlist.setAdapter(adapter);
					}
				} else {
					// 刷新异常
					if (result.code.equals(TracePlatformApi.NET_PARSEERROR))
						Toast.makeText(mActivity, result.msg, Toast.LENGTH_SHORT).show();
					lv_orderlist.setVisibility(View.GONE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.GONE);
					rl_nuwifi.setVisibility(View.VISIBLE);

				}

			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the list reloads whenever the fragment starts again, for example
		// after an activity that covered it closes.
		addOrderqueryTask = new AsyncTaskAddOrderquery();
		addOrderqueryTask.execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (addOrderqueryTask != null) {
			// The reference is kept; the next start creates a new task.
			addOrderqueryTask.setRun(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An earlier task is not stopped first, so if it is still running, both results are shown
		// in the order they finish.
		case R.id.bt_refresh:
			// 重新加载接口数据
			addOrderqueryTask = new AsyncTaskAddOrderquery();
			addOrderqueryTask.execute();
			break;
		case R.id.btn_submit:
			// PayActivity is opened without extras.
			Intent intent = new Intent(mActivity, PayActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
