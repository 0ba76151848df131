/*
 * Shows the current user's account balance and monthly and total figures, fetched once per
 * creation for the current year and month. onCreate prepares a loading dialog, records the query
 * month, binds the views in initView and starts GetWNBInfoAsyncTask. The task queries the account
 * in the background and either fills the text views or shows the error message. Tapping one of the
 * four total rows opens WonblistActivity with a "flag" extra from 1 to 4. onDestroy clears the
 * task's run flag so that a late result touches no views.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.vo.WNBInfo;
import com.selnevik.wnz.widget.FullScreenProgressDialog;

import java.util.Calendar;

public class WonbActivity extends Activity implements View.OnClickListener{
	//控件
	private TextView txt_balance;//账户平台币
	private TextView txt_monthExpend;//本月消费金额
	private TextView txt_monthRecharge;//本月累计充值金额
	private TextView txt_totalRecharge;//总充值金额
	private TextView txt_totalExpend;//总消费金额
	private TextView txt_totalRedpackge;//总红包金额
	private TextView txt_credit;//信用金额
	private TextView txt_recharge;//充值
	private TextView txt_repay;//还款
	private LinearLayout ll_totalRecharge;
	private LinearLayout ll_totalExpend;
	private LinearLayout ll_totalRedpackge;
	private LinearLayout ll_credit;
	//导航栏
	private ImageButton topbar_btn_left;
	//查询时间
	private int year,month;
	//数据刷新
	private GetWNBInfoAsyncTask getWNBInfoAsyncTask;
	//dialog
	private FullScreenProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wonb);
		
		//dialog
		dialog = new FullScreenProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载数据中");
		// Touching outside cancels only the dialog; the query keeps running and still fills the
		// views.
		dialog.setCanceledOnTouchOutside(true);
		
		//查询时间，默认为当前时间
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar months start at 0, so one is added: in March MONTH is 2 and month becomes 3.
		month = c.get(Calendar.MONTH) + 1;
		
		//初始化视图
		initView();
		
		//初始化数据
		initData();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	
	private void initView() {
		//控件
		txt_balance = (TextView) findViewById(R.id.txt_balance);
		txt_monthExpend = (TextView) findViewById(R.id.txt_monthExpend);
		txt_monthRecharge = (TextView) findViewById(R.id.txt_monthRecharge);
		txt_totalRecharge = (TextView) findViewById(R.id.txt_totalRecharge);
		txt_totalExpend = (TextView) findViewById(R.id.txt_totalExpend);
		txt_totalRedpackge = (TextView) findViewById(R.id.txt_totalRedpackge);
		txt_credit = (TextView) findViewById(R.id.txt_credit);
		txt_recharge = (TextView) findViewById(R.id.txt_recharge);
		txt_repay = (TextView) findViewById(R.id.txt_repay);
		//布局
		ll_totalRecharge = (LinearLayout) findViewById(R.id.ll_totalRecharge);
		ll_totalExpend = (LinearLayout) findViewById(R.id.ll_totalExpend);
		ll_totalRedpackge = (LinearLayout) findViewById(R.id.ll_totalRedpackge);
		ll_credit = (LinearLayout) findViewById(R.id.ll_credit);
		//顶部栏
		topbar_btn_left = (ImageButton) findViewById(R.id.topbar_btn_left);
		
		//设置点击事件监听
		ll_totalRecharge.setOnClickListener(this);
		ll_totalExpend.setOnClickListener(this);
		ll_totalRedpackge.setOnClickListener(this);
		ll_credit.setOnClickListener(this);
		topbar_btn_left.setOnClickListener(this);
		txt_recharge.setOnClickListener(this);
		txt_repay.setOnClickListener(this);
	}
	
	/**
	 * Called only from onCreate, so the figures are not refreshed on resume.
	 */
	private void initData() {
		//获取WNB账户信息
		getWNBInfoAsyncTask = new GetWNBInfoAsyncTask();
		getWNBInfoAsyncTask.execute();
	}
	
	
	protected void onDestroy() {
		if(getWNBInfoAsyncTask != null){
			// The background request is not cancelled; only its result is ignored.
			getWNBInfoAsyncTask.setRunstate(false);
			getWNBInfoAsyncTask = null;
		}
		// The flagged task no longer dismisses the loading dialog, so it is dismissed here.
		dialog.dismiss();
		super.onDestroy();
	}
	

	class GetWNBInfoAsyncTask extends AsyncTask<Object, Integer, NetReturn>{
		/**
		 * Read in onPostExecute on the UI thread; false means the activity is gone and the result
		 * must be dropped.
		 */
		private boolean isRun = true;
		
		public void setRunstate(boolean state){
			this.isRun = state;
		}
		
		@Override
		protected void onPreExecute() {
			//开启加载dialog
			if(!dialog.isShowing()){
				dialog.show();
			}
			// onPreExecute runs inside execute(), so setRunstate(false) only takes effect when
			// called after execute(), as onDestroy does.
			this.isRun = true;
		}
		
		@Override
		protected NetReturn doInBackground(Object... arg0) {
			// Relies on the user stored under LXCY_USER_INFO by a login step, such as
			// SplashMainActivity's task; year and month are read here on the worker thread.
			Userinfo user = (Userinfo)LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			NetReturn netWNbQuery = TracePlatformApi.netWNbQuery(user.id, user.secret, year, month);
			return netWNbQuery;
		}
		
		@Override
		protected void onPostExecute(NetReturn result) {			
			// When false, neither the views nor the dialog are touched.
			if(this.isRun){
				if(result.code.equals(TracePlatformApi.NET_SUCESSED)){
					//设置数据
					WNBInfo wnb = (WNBInfo) result.obj;
					// Appending "" turns each field into a String for setText.
					txt_balance.setText(wnb.balance + "");
					txt_monthExpend.setText(wnb.monthExpend + "");
					txt_monthRecharge.setText(wnb.monthRecharge + "");
					txt_totalRecharge.setText(wnb.totalRecharge + "");
					txt_totalExpend.setText(wnb.totalExpend + "");
					txt_totalRedpackge.setText(wnb.totalRedpackge + "");
					txt_credit.setText(wnb.credit + "");
				}else{
					//通知错误
					Toast.makeText(WonbActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				}
				//停止加载dialog
				dialog.dismiss();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.topbar_btn_left:
			this.finish();
			break;
		case R.id.ll_totalRecharge:
			intent = new Intent(this, WonblistActivity.class);
			bundle = new Bundle();
			// Each total row passes its own flag: 1 recharge, 2 expense, 3 red packet, 4 credit.
			bundle.putInt("flag", 1);
			intent.putExtras(bundle);
			startActivity(intent);				
			break;
		case R.id.ll_totalExpend:
			intent = new Intent(this, WonblistActivity.class);
			bundle = new Bundle();
			bundle.putInt("flag", 2);
			intent.putExtras(bundle);
			startActivity(intent);	
			break;
		case R.id.ll_totalRedpackge:
			intent = new Intent(this, WonblistActivity.class);
			bundle = new Bundle();
			bundle.putInt("flag", 3);
			intent.putExtras(bundle);
			startActivity(intent);	
			break;
		case R.id.ll_credit:
			intent = new Intent(this, WonblistActivity.class);
			bundle = new Bundle();
			bundle.putInt("flag", 4);
			intent.putExtras(bundle);
			startActivity(intent);	
			break;
		default:
			break;
		}
	}

}
