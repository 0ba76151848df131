/*
 * Shows a member's order records for one chosen year and month. onCreate builds the views, sets
 * the current month and starts an OrderRecordSearch task, which fetches the records in the
 * background and refills the list behind the adapter. Tapping the date area opens a year-month
 * picker dialog; its OK button stores the new year and month and starts another search. The year
 * and month fields are shared with the background task, so they must be set before each execute.
 * Four panels (list, loading, no orders, no network) are toggled so that one of them is visible at
 * a time.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.OrderRecordActivityAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.OrderRecordList;
import com.selnevik.wnz.vo.OrderSort;
import com.selnevik.wnz.vo.Userinfo;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderRecordActivity extends Activity implements
		android.view.View.OnClickListener {

	private ListView rl_orderlist;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_nuorder;
	private RelativeLayout rl_nuwifi;
	private ImageButton topbar_btn_left;
	private TextView txt_year;
	private TextView txt_month;
	/**
	 * Year and calendar month (1–12) of the records to show; OrderRecordSearch reads them on its
	 * worker thread when it runs.
	 */
	private int year;
	private int month;
	/**
	 * Backing list handed to the adapter once in initView; searches clear and refill this same
	 * object rather than replacing it, so the adapter sees the new rows.
	 */
	private ArrayList<OrderSort> list;
	private OrderRecordActivityAdapter adapter;
	private TextView txt_totalPrice;
	private TextView txt_totalNumber;
	private AlertDialog myDialog;
	private LinearLayout ll_date;
	private DatePicker dp_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_record);
		initView();
		initDate();
	}

	private void initDate() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
		month = c.get(Calendar.MONTH) + 1;
		txt_year.setText(year + "");
		txt_month.setText(month + "");
		new OrderRecordSearch().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		rl_orderlist = (ListView) findViewById(R.id.lv_orderlist);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_nuorder = (RelativeLayout) findViewById(R.id.rl_nuorder);
		rl_nuwifi = (RelativeLayout) findViewById(R.id.rl_nuwifi);
		topbar_btn_left = (ImageButton) findViewById(R.id.topbar_btn_left);
		txt_year = (TextView) findViewById(R.id.txt_year);
		txt_month = (TextView) findViewById(R.id.txt_month);
		txt_totalPrice = (TextView) findViewById(R.id.txt_totalPrice);
		txt_totalNumber = (TextView) findViewById(R.id.txt_totalNumber);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		ll_date.setOnClickListener(this);
		topbar_btn_left.setOnClickListener(this);
		rl_orderlist = (ListView) findViewById(R.id.lv_orderlist);
		list = new ArrayList<OrderSort>();
		adapter = new OrderRecordActivityAdapter(this, list);
		rl_orderlist.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左侧按钮
		case R.id.topbar_btn_left:
			finish();
			break;
		case R.id.ll_date:
			showTimeDialog();
		default:
			break;
		}
	}

	private void showTimeDialog() {
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		View view = View.inflate(this, R.layout.popup_shophelper_date, null);
		// The day column is reached by position, two ViewGroup levels inside the picker, so hiding
		// it depends on the picker's internal view layout.
		dp_date = (DatePicker) view.findViewById(R.id.dp_date);
		// 隐藏日期选择器中的"日"，只选年月
		((ViewGroup) ((ViewGroup) dp_date.getChildAt(0)).getChildAt(0))
				.getChildAt(2).setVisibility(View.GONE);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The dialog is shown before its content is set, and the two buttons are then looked up
		// through the dialog's window.
		myDialog.getWindow().setContentView(view);
		myDialog.getWindow().findViewById(R.id.btn_cancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.btn_ok)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
						year = dp_date.getYear();
						// DatePicker months are also 0-based; for example, picking March gives 2,
						// which is stored as 3 and shown as "03", while 11 stays "11".
						month = dp_date.getMonth() + 1;
						txt_year.setText(year + "");
						if (month > 9) {
							txt_month.setText(month + "");
						} else {
							txt_month.setText("0" + month);
						}

						new OrderRecordSearch().execute();
					}
				});

	}

	class OrderRecordSearch extends AsyncTask<Object, Integer, NetReturn> {

		/**
		 * Gate for onPostExecute: results are applied to the views only while this is true, and
		 * setRuntate switches it.
		 */
		boolean isRun = true;

		public void setRuntate(boolean state) {
			this.isRun = state;
		}

		@Override
		protected void onPreExecute() {
			// Hide everything except the loading panel until the request returns.
			rl_orderlist.setVisibility(View.GONE);
			rl_orderlist.setVisibility(View.GONE);
			rl_loading.setVisibility(View.VISIBLE);
			rl_nuorder.setVisibility(View.GONE);
			rl_nuwifi.setVisibility(View.GONE);
			super.onPreExecute();

		}

		@Override
		protected NetReturn doInBackground(Object... params) {
			// Runs off the UI thread and reads the stored user plus the activity's current year
			// and month; it touches no views.
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(
					Const.LXCY_USER_INFO);
			NetReturn netOrderrecordQuery = TracePlatformApi.netOrderrecordQuery(
					user.id, user.secret, year, month);
			return netOrderrecordQuery;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			if (isRun) {
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
					OrderRecordList records = (OrderRecordList) result.obj;
					txt_totalNumber.setText(records.totalNumber + "");
					txt_totalPrice.setText(records.totalPirce + "");
					// Refill the list the adapter already holds, then notify it so the ListView
					// redraws.
					list.clear();
					list.addAll(records.list);
					adapter.notifyDataSetChanged();
					// An empty successful result shows the no-orders panel instead of an empty
					// list.
					if (list.size() == 0) {
						rl_orderlist.setVisibility(View.GONE);
						rl_loading.setVisibility(View.GONE);
						rl_nuorder.setVisibility(View.VISIBLE);
						rl_nuwifi.setVisibility(View.GONE);
					} else {
						rl_orderlist.setVisibility(View.VISIBLE);
						rl_loading.setVisibility(View.GONE);
						rl_nuorder.setVisibility(View.GONE);
						rl_nuwifi.setVisibility(View.GONE);
					}
				} else {
					// Any non-success code, whatever its cause, shows the no-network panel.
					rl_orderlist.setVisibility(View.GONE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.GONE);
					rl_nuwifi.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
