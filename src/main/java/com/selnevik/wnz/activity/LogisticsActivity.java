/*
 * Shows the tracking history of one order. onCreate takes the Order from the intent extras and
 * shows its goods name and order number. Each onResume starts InitDataAsynTask, which shows a
 * full-screen spinner and queries the history with the cached user's id and secret plus the order
 * id. On success it binds the returned LogisticsInfo list to the ListView; otherwise it shows the
 * server message. The top-left button closes the screen.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.LogisticsAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.LogisticsInfo;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.FullScreenProgressDialog;

import java.util.List;

public class LogisticsActivity extends Activity implements View.OnClickListener{

	private ImageButton topbar_btn_left;
	private TextView topbar_tv_title;
	private TextView txt_goodName;
	private TextView txt_orderId;
	private ListView lv_logistics;
	
	private Order order;
	private FullScreenProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		
		dialog = new FullScreenProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载数据中");
		dialog.setCanceledOnTouchOutside(false);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			// Callers must put a serialized Order under "order", because initView reads its fields
			// straight away.
			order = (Order)bundle.getSerializable("order");
		}
		
		initView();
	}
	
	private void initView(){
		topbar_btn_left = (ImageButton)findViewById(R.id.topbar_btn_left);
		topbar_tv_title = (TextView)findViewById(R.id.topbar_tv_title);
		txt_goodName = (TextView)findViewById(R.id.txt_goodName);
		txt_orderId = (TextView)findViewById(R.id.txt_orderId);
		lv_logistics = (ListView)findViewById(R.id.lv_logistics);
		
		topbar_tv_title.setText("物流追踪");
		topbar_btn_left.setOnClickListener(this);
		
		txt_goodName.setText(order.GoodName);
		txt_orderId.setText(order.orderno);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so coming back from another screen refreshes the list. The
		// isShowing check in onPreExecute stops a second show call while the spinner is already
		// up.
		new InitDataAsynTask().execute();
		
		super.onResume();
	}
	
	class InitDataAsynTask extends AsyncTask<Object, Integer, NetReturn>{
		boolean isRun = true;
		
		@Override
		protected void onPreExecute() {
			if(!dialog.isShowing()){
				dialog.show();
			}
			isRun = true;
			super.onPreExecute();
		}

		@Override
		protected NetReturn doInBackground(Object... arg0) {

			// Reads the user that LoginActivity cached under LXCY_USER_INFO, so a login must have
			// happened earlier in this process.
			Userinfo user = (Userinfo)LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			NetReturn netOrderQuery = TracePlatformApi.netorderHistorySearch(user.id, user.secret, order.id);
			return netOrderQuery;
		}
		@Override
		protected void onPostExecute(NetReturn result) {
			if(isRun){
				if(result.code.equals(TracePlatformApi.NET_SUCESSED)){
					List<LogisticsInfo> list = (List<LogisticsInfo>)result.obj;
					// Each load builds a new adapter, which replaces the list shown before.
					LogisticsAdapter adapter = new LogisticsAdapter(LogisticsActivity.this,list);
					lv_logistics.setAdapter(adapter);
				}else{
					Toast.makeText(LogisticsActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				}
				// The spinner closes on both success and failure.
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_btn_left:
			finish();
			break;

		}
	}

}
