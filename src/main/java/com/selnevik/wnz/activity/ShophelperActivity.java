/*
 * Shows a shop helper screen with four fragments that a bottom RadioGroup switches between, plus a
 * date row that opens a dialog. onCreate inflates the layout and wires the date row in initView.
 * setFragmentIndicator then looks up the four fragments, hides all but one and installs the tab
 * listener. The listener keeps the last checked button id in theButton so it can restore that
 * button's text colour before highlighting the new one.
 */
package com.selnevik.wnz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnevik.wnz.R;
import com.selnevik.wnz.popupwindow.ShophelperDatePopupWindow;

public class ShophelperActivity extends FragmentActivity implements View.OnClickListener{
	//底部功能栏
	public static Fragment[] mFragments;
	/**
	 * Resource id of the highlighted tab; 0 means none, and onCheckedChanged then skips resetting
	 * a colour.
	 */
	private int theButton = 0;
	private RadioGroup radioGroup;
	private LinearLayout ll_date;
	private ShophelperDatePopupWindow window;
	private int m_screenWidth;
	private int m_screenHeight;
	private AlertDialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shophelper);
		//初始化视图
		initView();
		//底部功能导航
		setFragmentIndicator(0);
	}
	
	private void initView() {
		//时间选择
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		window = new ShophelperDatePopupWindow(this);
		
		//获取屏幕宽高
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        m_screenWidth = wm.getDefaultDisplay().getWidth();
        m_screenHeight = wm.getDefaultDisplay().getHeight();
		
		ll_date.setOnClickListener(this);
	}
	
	/**
	 * whichIsDefault must be 0 to 3, as it indexes mFragments directly.
	 */
	public void setFragmentIndicator(int whichIsDefault) {
		// 底部栏目对应的Fragment
		mFragments = new Fragment[4];
		mFragments[0] = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_all);
		mFragments[1] = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_sheqian);
		mFragments[2] = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_mairu);
		mFragments[3] = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_maichu);
		getSupportFragmentManager().beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3])
				.show(mFragments[whichIsDefault]).commit();

		//选中第一个tab
		RadioButton defaultBtn = (RadioButton)findViewById(R.id.radio_button0);
		defaultBtn.setTextColor(getResources().getColor(R.color.shophelper_tab));
		// The button is checked before the listener below is attached, so this first check does
		// not run onCheckedChanged; that is why the highlight colour is set by hand above.
		defaultBtn.setChecked(true);
		
		theButton = R.id.radio_button0;
				
		//将radio根据id依次获取,将点击事件监听放进去
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		//为RadioGroup设置一个监听器，监听选中的是哪个RadioButton
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(theButton > 0){
					RadioButton lastBtn = (RadioButton)findViewById(theButton);
					lastBtn.setTextColor(getResources().getColor(R.color.white));
				}
				theButton = checkedId;
				// An id outside the four cases leaves the index at 0, so the first fragment is
				// shown.
				int iBtnIdx = 0;
		    	switch (checkedId) {
				case R.id.radio_button0:
					iBtnIdx = 0;
					break;
				case R.id.radio_button1:
					iBtnIdx = 1;
					break;
				case R.id.radio_button2:
					iBtnIdx = 2;
					break;
				case R.id.radio_button3:
					iBtnIdx = 3;
					break;
				}
		    	
				//选中点击的tab
		    	RadioButton curBtn = (RadioButton)findViewById(checkedId);
		    	curBtn.setTextColor(getResources().getColor(R.color.shophelper_tab));
		    	
				// Hiding all four and showing one in a single transaction leaves exactly one
				// fragment visible, whatever was shown before.
				getSupportFragmentManager().beginTransaction()
					.hide(mFragments[0])
					.hide(mFragments[1])
					.hide(mFragments[2])
					.hide(mFragments[3])
					.show(mFragments[iBtnIdx])
					.commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_left:
			this.finish();
			break;
		case R.id.ll_date://选择时间
			// A new dialog is built on each tap, and its window gets the date layout only after
			// show().
			myDialog=new AlertDialog.Builder(this).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.popup_shophelper_date);
			break;
		default:
			break;
		}
	}
}
