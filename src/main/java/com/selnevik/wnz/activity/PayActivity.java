/*
 * Lets a user confirm and pay for unpaid orders. On create, a background task loads the orders and
 * the account balance, stores the orders in the LXCYGlobal singleton and binds them to a
 * PayOrderAdapter. Selection state lives in that singleton, so the select-all box and the total
 * price are recomputed from it after each change. The pay button gathers the selected order ids,
 * asks for confirmation in a reusable dialog and runs AsyncTaskOrderpay with the user's id, secret
 * and ids. On success it opens PayFinishActivity with the result and finishes; on failure a
 * message dialog appears.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.PayOrderAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.PayFinish;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.vo.Wonongbao;
import com.selnevik.wnz.widget.FullScreenProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends Activity implements View.OnClickListener {

	private TextView topbar_tv_title;
	private ListView lVi_orderList;
	private CheckedTextView cb_select;
	private TextView txt_totalPrice;
	private TextView txt_wnbyue;
	private Button btn_jiesuan;
	private PayOrderAdapter oderAdapter;
	private TextView txt_name;
	private TextView tv_addr;
	/**
	 * Set to 1 once payment succeeds; onResume then closes the activity if it is resumed again.
	 */
	private int flag = 0;
	private FullScreenProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// One spinner dialog is shared by both tasks: it is shown in onPreExecute and dismissed in
		// onPostExecute, and touching outside does not cancel it.
		dialog = new FullScreenProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载数据中");
		dialog.setCanceledOnTouchOutside(false);
		// Created before initView and initData so the click handlers can clear and refill it.
		orderids = new ArrayList<Integer>();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		if (flag == 1) {
			finish();
		}
		super.onResume();
	}

	private void initView() {
		Userinfo userInfo = (Userinfo) LXCYApplication.getInstance().get(
				Const.LXCY_USER_INFO);
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_title.setText("订单确认");
		findViewById(R.id.btn_search).setVisibility(View.INVISIBLE);
		View topbar_btn_left = findViewById(R.id.topbar_btn_left);
		topbar_btn_left.setOnClickListener(this);
		lVi_orderList = (ListView) findViewById(R.id.lVi_orderList);
		View ll_state = findViewById(R.id.ll_state);
		ll_state.setOnClickListener(this);
		cb_select = (CheckedTextView) findViewById(R.id.cb_select);
		// Reflects the selection LXCYGlobal already holds when the screen opens; the order list
		// itself arrives later from AsyncTaskAddOrderquery.
		if (LXCYGlobal.getInstance().isAllSeletedInM_unpayorderlist()) {
			cb_select.setChecked(true);
		} else {
			cb_select.setChecked(false);
		}

		txt_totalPrice = (TextView) findViewById(R.id.txt_totalPrice);
		txt_totalPrice.setText("合计:" + LXCYGlobal.getInstance().getSelectedTotalPrice() + "元");
		txt_wnbyue = (TextView) findViewById(R.id.txt_wnbyue);
		// Shows the cached balance at once; the load task refreshes it after fetching the account.
		txt_wnbyue.setText("￥" + userInfo.balance);
		btn_jiesuan = (Button) findViewById(R.id.btn_jiesuan);
		btn_jiesuan.setOnClickListener(this);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_name.setText(userInfo.name);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_addr.setText(userInfo.address);
	}

	private void initData() {

		new AsyncTaskAddOrderquery().execute(1, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_left:
			this.finish();
			break;
		case R.id.ll_state:

			// Until a load has succeeded there is no list to select in.
			if (oderAdapter == null) {
				break;
			}
			// Flips the select-all state in LXCYGlobal, then notifies the adapter so each row's
			// check mark redraws from that state, and recomputes the total.
			if (cb_select.isChecked()) {
				cb_select.setChecked(false);
				LXCYGlobal.getInstance().setAllSeletedInM_Unpayorderlist(false);
				oderAdapter.notifyDataSetChanged();
			} else {
				cb_select.setChecked(true);
				LXCYGlobal.getInstance().setAllSeletedInM_Unpayorderlist(true);
				oderAdapter.notifyDataSetChanged();

			}
			txt_totalPrice.setText("合计:" + LXCYGlobal.getInstance().getSelectedTotalPrice() + "元");
			break;
		case R.id.btn_jiesuan:
			Userinfo userinfo = (Userinfo) LXCYApplication.getInstance().get(
					Const.LXCY_USER_INFO);
			// Cleared first so that only the current selection remains; an empty selection shows
			// the nothing-selected message instead of the confirm dialog.
			orderids.clear();
			orderids.addAll(LXCYGlobal.getInstance()
					.getAllSelectedInM_unpayorderlist());
			if (orderids.size() > 0) {
				showHitDialog();
			} else {
				wenxinDialog(2);
			}

			break;
		}

	}

	private Dialog hitDialog;
	private ArrayList<Integer> orderids;
	/**
	 * Builds the confirm dialog on first use and reuses it afterwards; requestWindowFeature is
	 * called before setContentView, as Android requires.
	 */
	public void showHitDialog() {
		if (hitDialog == null) {
			hitDialog = new Dialog(PayActivity.this);
			Window window = hitDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			hitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			hitDialog.setCanceledOnTouchOutside(false);
			View view = View.inflate(PayActivity.this,
					R.layout.dialog_account_affirm, null);
			view.findViewById(R.id.btn_confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Userinfo userInfo = (Userinfo) LXCYApplication
									.getInstance().get(Const.LXCY_USER_INFO);
							// The ids are gathered again from LXCYGlobal at confirm time. They are
							// passed as id, secret, list, the order in which AsyncTaskOrderpay
							// casts them back.
							orderids.clear();
							orderids.addAll(LXCYGlobal.getInstance().getAllSelectedInM_unpayorderlist());
							AsyncTaskOrderpay orderpay = new AsyncTaskOrderpay();
							orderpay.execute(userInfo.id, userInfo.secret,orderids);
							hitDialog.dismiss();
						}
					});
			view.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hitDialog.dismiss();
						}
					});
			hitDialog.setContentView(view);
		}
		// Checking isShowing keeps a repeated tap from calling show on a dialog that is already
		// visible.
		if (hitDialog.isShowing() == false) {
			hitDialog.show();
		}
	}

	private Dialog wenxinDialog;

	/**
	 * A flag of 1 shows the insufficient-balance text and 2 the no-selection text; any other value
	 * leaves the message as it was. The dialog is built once, so later calls only change the text
	 * of the existing view.
	 */
	public void wenxinDialog(int flag) {
		if (wenxinDialog == null) {
			wenxinDialog = new Dialog(PayActivity.this);
			Window window = wenxinDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			wenxinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			wenxinDialog.setCanceledOnTouchOutside(false);
			View view = View.inflate(PayActivity.this,
					R.layout.dialog_pay_activity, null);

			TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
			if (flag == 1) {
				txt_msg.setText("余额不足");
			} else if (flag == 2) {
				txt_msg.setText("未选择商品");
			}
			view.findViewById(R.id.btn_confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							wenxinDialog.dismiss();
						}
					});
			wenxinDialog.setContentView(view);
		} else {
			TextView txt_msg = (TextView) wenxinDialog
					.findViewById(R.id.txt_msg);
			if (flag == 1) {
				txt_msg.setText("余额不足");
			} else if (flag == 2) {
				txt_msg.setText("请选择商品");
			}
		}
		if (wenxinDialog.isShowing() == false) {
			wenxinDialog.show();
		}
	}

	class AsyncTaskAddOrderquery extends
			AsyncTask<Object, Integer, NetReturn> {
		@Override
		protected void onPreExecute() {
			if (dialog.isShowing() == false) {
				dialog.show();
			}
		}

		@Override
		protected NetReturn doInBackground(Object... params) {
			NetReturn result = new NetReturn();
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(
					Const.LXCY_USER_INFO);
			int merberid = user.id;
			String secret = user.secret;
			NetReturn netOrderQuery = TracePlatformApi.netOrderQuery(merberid,
					secret, (Integer) params[0], (Integer) params[1],
					(Integer) params[2], 1, 50, "", "");
			NetReturn netAccountGet = TracePlatformApi.netAccountGet(user.id,
					user.secret);
			// Success needs both calls to succeed, and only then is the fetched balance copied
			// into the stored user. Otherwise the order query's failure code takes precedence over
			// the account query's.
			if (netOrderQuery.code.equals(TracePlatformApi.NET_SUCESSED)
					&& netAccountGet.code.equals(TracePlatformApi.NET_SUCESSED)) {
				result.code = TracePlatformApi.NET_SUCESSED;
				Wonongbao wnb = (Wonongbao) netAccountGet.obj;
				user.balance = wnb.balance;
				LXCYApplication.getInstance().put(Const.LXCY_USER_INFO, user);
			} else if (netOrderQuery.code.equals(TracePlatformApi.NET_SUCESSED) == false) {
				result.code = netOrderQuery.code;
			} else if (netAccountGet.code.equals(TracePlatformApi.NET_SUCESSED) == false) {
				result.code = netAccountGet.code;
			}
			// The message and payload come from the order query even when the account call failed.
			result.msg = netOrderQuery.msg;
			result.obj = netOrderQuery.obj;
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetReturn result) {
			if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
				List<Order> addOrder = (List<Order>) result.obj;
				// The global list becomes the source of truth for selection; the adapter and the
				// select-all box both read and write it.
				LXCYGlobal.getInstance().setM_unPayorderlist(addOrder);
				oderAdapter = new PayOrderAdapter(PayActivity.this, addOrder);
				oderAdapter
						.setListener(new PayOrderAdapter.isSelectedInOrderListener() {
							@Override
							public void isSelectedAll(boolean isAll) {
								if (isAll) {
									cb_select.setChecked(true);
								} else {
									cb_select.setChecked(false);
								}
								txt_totalPrice
										.setText("合计:"
												+ LXCYGlobal.getInstance()
														.getSelectedTotalPrice() + "元");
							}
						});
				lVi_orderList.setAdapter(oderAdapter);
				cb_select.setChecked(LXCYGlobal.getInstance().isAllSeletedInM_unpayorderlist());
				txt_totalPrice.setText("合计:" + LXCYGlobal.getInstance().getSelectedTotalPrice() + "元");
				Userinfo userInfo = (Userinfo) LXCYApplication.getInstance()
						.get(Const.LXCY_USER_INFO);
				txt_wnbyue.setText("￥" + userInfo.balance);

			} else {
				// A failure in either request gets the same short toast.
				Toast.makeText(PayActivity.this, "网络不好", Toast.LENGTH_SHORT).show();
			}
			// Dismissed on both paths so the spinner does not stay up.
			dialog.dismiss();
		}
	}

	/**
	 * 订单付款
	 * 
	 */
	public class AsyncTaskOrderpay extends
			AsyncTask<Object, Integer, NetReturn> {

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected NetReturn doInBackground(Object... params) {

			NetReturn netOrderPay = null;
			netOrderPay = TracePlatformApi.netOrderPay(
					(Integer) params[0], (String) params[1],
					(ArrayList<Integer>) params[2]);
			return netOrderPay;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			dialog.dismiss();
			if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
				PayFinish finish = (PayFinish) result.obj;
				// Clears the buy list in LXCYGlobal and sets flag before starting
				// PayFinishActivity, which receives the PayFinish result as a Serializable extra
				// under "finish".
				LXCYGlobal.getInstance().clearM_buylist();
				flag=1;
				Intent intent = new Intent(PayActivity.this,PayFinishActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("finish", finish);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				// Every unsuccessful code is reported as insufficient balance.
				wenxinDialog(1);
			}
		}
	}
}
