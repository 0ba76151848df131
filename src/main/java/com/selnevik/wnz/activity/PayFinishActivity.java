/*
 * Shows the outcome of a payment (total, remaining balance and time) from the PayFinish object
 * that PayActivity passes under the "finish" extra. The left top-bar button is hidden, and the two
 * buttons set flags in LXCYGlobal and close the screen.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.PayFinish;

public class PayFinishActivity extends Activity implements View.OnClickListener {

	private TextView txt_total;
	private TextView txt_balance;
	private TextView tv_finishtime;
	private Button btn_checkOrder;
	private Button btn_returnHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfinish);
		initView();
		initListener();
	}

	private void initView() {
		findViewById(R.id.topbar_btn_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_search).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.topbar_tv_title)).setText("付款成功");

		txt_total = (TextView) findViewById(R.id.txt_total);
		txt_balance = (TextView) findViewById(R.id.txt_balance);
		tv_finishtime = (TextView) findViewById(R.id.tv_finishtime);
		btn_checkOrder = (Button) findViewById(R.id.btn_checkOrder);
		btn_returnHome = (Button) findViewById(R.id.btn_returnHome);
		Intent intent=getIntent();
		// Expects the bundle PayActivity builds; this key must match the one used there.
		PayFinish finish=(PayFinish) intent.getExtras().get("finish");
		txt_total.setText("￥"+finish.total);
		txt_balance.setText("￥"+finish.balance);
		tv_finishtime.setText(finish.paytime);
	}

	private void initListener() {
		btn_checkOrder.setOnClickListener(this);
		btn_returnHome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons set m_flag to 1; checking orders also sets m_buyflag to 2, which is the
		// only difference between them.
		case R.id.btn_checkOrder:
			LXCYGlobal.getInstance().setM_flag(1);
			LXCYGlobal.getInstance().setM_buyflag(2);
			this.finish();
			break;
		case R.id.btn_returnHome:
			LXCYGlobal.getInstance().setM_flag(1);
			this.finish();
			break;

		default:
			break;
		}
	}
}
