/*
 * Order centre with four tabs (unpay, paying, receiving, finish), each backed by a fragment
 * declared in the layout. setFragmentIndicator collects the four fragments and shows the first.
 * initView registers the tab headers in views in the same order, so a header's position in views
 * is also its fragment index. switchOrderState checks one header, records its index in flag and
 * shows the matching fragment; onClick then reads flag to decide what the submit button does. The
 * opening intent's paystatus picks the starting tab.
 */
package com.selnevik.wnz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Userinfo;

import java.util.ArrayList;

// 历史订单
public class HistoryOrderActivity extends FragmentActivity implements View.OnClickListener {

	private RelativeLayout fl_orderlist;
	private CheckedTextView cht_unpay;
	private CheckedTextView cht_unpayline;
	private CheckedTextView cht_paying;
	private CheckedTextView cht_receiving;
	private CheckedTextView cht_finish;
	private CheckedTextView cht_finishline;
	private ArrayList<CheckedTextView> views;
	private CheckedTextView cht_receivingline;
	private CheckedTextView cht_payingline;
	/**
	 * Index of the selected tab, 0 to 3; starts at 0.
	 */
	private int flag;
	
	private int merberid;
	private String secret;
	// 导航的按钮容器
	private View rl_unpay;
	private View rl_paying;
	private View rl_receiving;
	private View rl_finish;
	/**
	 * This screen's own four fragments, set on each onCreate.
	 */
	public Fragment[] mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyorder);
		Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		this.merberid=user.id;
		this.secret=user.secret;
		// views must exist before initView fills it. setFragmentIndicator needs only the layout,
		// so the first fragment is shown before any header is checked.
		views = new ArrayList<CheckedTextView>();
		setFragmentIndicator(0);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// A nonzero global flag closes this screen, and super.onResume still runs afterwards.
		if(LXCYGlobal.getInstance().getM_flag()!=0){
			finish();
		}
		super.onResume();
	}
    public void initView(){
    	cht_unpay = (CheckedTextView) findViewById(R.id.cht_unpay);
        cht_unpayline = (CheckedTextView) findViewById(R.id.cht_unpayline);
    	// Each tab header carries its underline view as its tag.
    	cht_unpay.setTag(cht_unpayline);
    	views.add(cht_unpay);
    	cht_paying = (CheckedTextView) findViewById(R.id.cht_paying);
    	cht_payingline = (CheckedTextView) findViewById(R.id.cht_payingline);
    	cht_paying.setTag(cht_payingline);
    	views.add(cht_paying);
    	cht_receiving = (CheckedTextView) findViewById(R.id.cht_receiving);
    	cht_receivingline = (CheckedTextView) findViewById(R.id.cht_receivingline);
    	cht_receiving.setTag(cht_receivingline);
    	views.add(cht_receiving);
    	cht_finish = (CheckedTextView) findViewById(R.id.cht_finish);
    	cht_finishline = (CheckedTextView) findViewById(R.id.cht_finishline);
    	cht_finish.setTag(cht_finishline);
    	views.add(cht_finish);
    	rl_unpay=findViewById(R.id.rl_unpay);
    	rl_paying=findViewById(R.id.rl_paying);
    	rl_receiving=findViewById(R.id.rl_receiving);
    	rl_finish=findViewById(R.id.rl_finish);
    	rl_unpay.setOnClickListener(this);
    	rl_paying.setOnClickListener(this);
    	rl_receiving.setOnClickListener(this);
    	rl_finish.setOnClickListener(this);
    	ImageButton topbar_btn_left = (ImageButton) findViewById(R.id.topbar_btn_left);
    	topbar_btn_left.setOnClickListener(this);
    	TextView topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
    	topbar_tv_title.setText("订单中心");
    	// The shared top bar's search button is hidden on this screen.
    	View btn_search = findViewById(R.id.btn_search);
    	btn_search.setVisibility(View.GONE);
    }
	public void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, no tab is switched: the first fragment from onCreate stays shown and no
		// header is checked. A paystatus of 1 opens the second tab; 0 or any other value leaves
		// flag at 0 and opens the first.
		if (bundle != null) {
			int paystatus = bundle.getInt("paystatus");
			if (paystatus == 0) {
				flag = 0;
			} else if (paystatus == 1) {
				flag = 1;
			}
			// 根据flag切换到对应的订单状态
			if (flag == 0) {
				switchOrderState(0);
			} else {
				switchOrderState(1);
			}
		}
	}

	public void setFragmentIndicator(int whichIsDefault) {

		// 显示默认的fragment
		mFragments = new Fragment[4];
		// The fragments come from the layout, so they exist once setContentView has run;
		// whichIsDefault must be 0 to 3.
		mFragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.frg_unpayorder);
		mFragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.frg_payedOrder);
		mFragments[2] = getSupportFragmentManager().findFragmentById(
				R.id.frg_unreceiveOrder);
		mFragments[3] = getSupportFragmentManager().findFragmentById(
				R.id.frg_finishOrder);
		getSupportFragmentManager().beginTransaction()
				.hide(mFragments[0])
				.hide(mFragments[1])
				.hide(mFragments[2])
				.hide(mFragments[3])
				.show(mFragments[whichIsDefault]).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_left:
			finish();
			break;
		case R.id.rl_unpay:
			switchOrderState(0);
			break;
		case R.id.rl_paying:
			switchOrderState(1);
			break;
		case R.id.rl_receiving:
			switchOrderState(2);
			break;
		case R.id.rl_finish:
			switchOrderState(3);
			break;
		case R.id.btn_buy:
			Intent intent=new Intent(HistoryOrderActivity.this, BuylistActivity.class);
			startActivity(intent);
			break;
		// For submit, flag is the selected tab. The first tab opens PayActivity, and the other
		// three only show a not-yet-available toast.
		case R.id.btn_submit:
			if (flag == 0) {
				//支付
				 Intent payintent=new Intent(HistoryOrderActivity.this, PayActivity.class);
				 startActivity(payintent);
			} else if (flag == 1) {
				 Toast.makeText(this, "此功能暂未开启", Toast.LENGTH_SHORT).show();
			} else if (flag == 2) {
				 Toast.makeText(this, "此功能暂未开启", Toast.LENGTH_SHORT).show();
			} else if (flag == 3) {
				 Toast.makeText(this, "此功能暂未开启", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}
	private void switchOrderState(int position) {
		// Only the header at position is checked, and flag becomes that position; a position
		// outside 0 to 3 unchecks every header and leaves flag unchanged. The transaction is built
		// and committed on each pass of the loop, and the last pass shows mFragments[flag].
		for (int i = 0; i < views.size(); i++) {
			if (position == i) {
				this.flag=i;
				views.get(i).setChecked(true);
			} else {
				views.get(i).setChecked(false);
			}
			getSupportFragmentManager().beginTransaction()
			.hide(mFragments[0]).hide(mFragments[1])
			.hide(mFragments[2]).hide(mFragments[3]).show(mFragments[flag]).commit();
			
		}
		
	}
	
}
