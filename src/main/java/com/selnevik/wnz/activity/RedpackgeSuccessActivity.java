/*
 * Shows the amount of a claimed red packet, received as a Serializable Luckymonney, and plays two
 * side animations. It offers three actions: open the record list, continue claiming, or open
 * NewsActivity with the scan URL for tracing. initView reads the extras before it sets the amount
 * text. initDate starts both animations once the views have been found.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Luckymonney;

/**
 * 红包领取成功界面
 */
public class RedpackgeSuccessActivity extends Activity implements View.OnClickListener{

	private TextView tv_monney;
	private Button btn_goon,btn_trace;
	private LinearLayout ll_record;
	private ImageView iv_left,iv_right;
	
	private Luckymonney monery;
	/**
	 * Keeps its empty default when the intent carries no extras.
	 */
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackge_sucess);
		initView();
		initDate();
	}
	
	private void initView(){
		tv_monney = (TextView)this.findViewById(R.id.tv_monney);
		btn_goon = (Button)this.findViewById(R.id.btn_goon);
		btn_trace = (Button)this.findViewById(R.id.btn_trace);
		ll_record = (LinearLayout)this.findViewById(R.id.ll_record);
		iv_left = (ImageView)this.findViewById(R.id.iv_left);
		iv_right = (ImageView)this.findViewById(R.id.iv_right);
		
		btn_goon.setOnClickListener(this);
		btn_trace.setOnClickListener(this);
		ll_record.setOnClickListener(this);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Both values are read only when extras are present. Otherwise monery keeps its default
		// and url stays empty.
		if (bundle!=null) {
			monery = (Luckymonney) bundle.getSerializable(Const.INTENT_LUCKMONERY);
			url = bundle.getString(Const.INTENT_URL);
		}
		// The money value is joined with an empty string so setText receives text.
		tv_monney.setText(monery.money +"");
	}
	private void initDate(){
		// The left and right images get separate animation resources, and both are started
		// together as soon as the screen is created.
		Animation left_anim = AnimationUtils.loadAnimation(this, R.anim.redpackage_success_left_x);
		iv_left.startAnimation(left_anim);
		
		Animation right_anim = AnimationUtils.loadAnimation(this, R.anim.redpackage_success_right_x);
		iv_right.startAnimation(right_anim);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_record://查看红包记录
			Intent intent = new Intent(RedpackgeSuccessActivity.this,RedpackgelistActivity.class);
			// The list opens on top without finishing this screen, so back returns to the amount.
			startActivity(intent);
			
			break;
		case R.id.btn_goon://继续领
			// Stores the same value 3 in the global buy flag as the failure screen's rescan
			// button, then closes.
			LXCYGlobal.getInstance().setM_buyflag(3);
			finish();
			break;
		case R.id.btn_trace://零售溯源
			// Uses the same flag 2 and URL extras as the failure screen's source button.
			Intent intent1 = new Intent(RedpackgeSuccessActivity.this,NewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 2);
			bundle.putString(Const.INTENT_URL, url);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

}
