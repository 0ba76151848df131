/*
 * Shows one of two failure layouts, chosen by the "statu" extra, and routes its three buttons.
 * With statu 0 the source button is hidden and the record button opens the red-packet list. With
 * any other value the source button opens NewsActivity with the passed URL, and the record button
 * just closes the screen. The rescan button stores 3 in the global buy flag before finishing.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;

/**
 * 红包领取失败界面
 */
public class RedpackgeFailActivity extends Activity implements View.OnClickListener{
	ImageView iv_logo;
	TextView tv_msg;
	Button btn_rescan,btn_record,btn_source;
	
	/**
	 * A value of 0 selects the unrecognised-code layout and any other value the already-opened
	 * one. It is read from the extras before initView, which branches on it.
	 */
	int m_statu = 0;
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackge_fial);
		Bundle bundle = this.getIntent().getExtras();
		m_statu = bundle.getInt("statu");
		// Only the status-2 path of RedpackgeActivity supplies this. In the statu 0 case it is
		// absent, and the source button that would use it is hidden.
		url = bundle.getString(Const.INTENT_URL);
		initView();
		initDate();
	}

	private void initView(){
		iv_logo = (ImageView)this.findViewById(R.id.iv_logo);
		tv_msg = (TextView)this.findViewById(R.id.tv_msg);
		btn_rescan = (Button)this.findViewById(R.id.btn_rescan);
		btn_record = (Button)this.findViewById(R.id.btn_record);
		btn_source = (Button)this.findViewById(R.id.btn_source);
		btn_rescan.setOnClickListener(this);
		btn_record.setOnClickListener(this);
		btn_source.setOnClickListener(this);
		if(m_statu == 0){//没扫到码
			iv_logo.setImageResource(R.drawable.redpackage_pic_noscan);
			tv_msg.setText("臣妾识别不出这个二维码\r\n小主您重新试试吧!");
			btn_rescan.setText("重新扫码");
			btn_record.setText("红包记录");
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
			// between the two cases.
			btn_source.setVisibility(View.INVISIBLE);
		}else{
			iv_logo.setImageResource(R.drawable.redpackage_pic_multi);
			tv_msg.setText("这个红包已经被拆过啦\r\n亲赶紧去领其他红包吧!");
			btn_rescan.setText("继续领");
			btn_record.setText("下次吧");
			btn_source.setVisibility(View.VISIBLE);
		}
	}
	private void initDate(){
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_rescan://重新扫码,再看看
			// Stores 3 in the shared LXCYGlobal buy flag for whatever screen reads it after this
			// one finishes.
			LXCYGlobal.getInstance().setM_buyflag(3);
			this.finish();
			break;
		case R.id.btn_record://红包记录
			// The same button means "record list" in the unrecognised layout and "next time" in
			// the already-opened layout, so its action follows m_statu too.
			if(m_statu == 0){
				Intent intent = new Intent(RedpackgeFailActivity.this,RedpackgelistActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			break;
		case R.id.btn_source://查看溯源
			// Flag 2 and the scan URL are what NewsActivity receives. This screen is not finished,
			// so back returns here.
			Intent intent = new Intent(RedpackgeFailActivity.this,NewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 2);
			bundle.putString(Const.INTENT_URL, url);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
