/*
 * Shows a paged list of one kind of fund record for a chosen month, or for a chosen year when the
 * type is 4, with the period's totals at the top. The type comes from the launching Intent and
 * sets the labels, the adapter and the query. Each load runs in a GetWNBInfoDetailAsyncTask, which
 * reads the shared year, month, flag and currentId fields and appends the returned rows to
 * m_wonlist. Picking a new date clears the list and starts again from cursor 0. Pulling to load
 * more continues from the id of the last row shown.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.WNBListAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.vo.WNBList;
import com.selnevik.wnz.vo.WnbListItem;
import com.selnevik.wnz.widget.XListUPView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 资金列表
 */
public class WonblistActivity extends Activity implements OnClickListener, 
	XListUPView.IXListViewListener{
	private int flag;//列表类型，1：充值  2：消费  3：红包  4：信贷

	private TextView txt_year, txt_month;//时间
	private TextView  txt_totalNumber, txt_totalPrice;//总数、总价格
	
	private TextView txt_name,txt_number, txt_price, txt_yue;//标题、交易量标题、交易代币标题
	
	private Button btn_redata ;//重新加载
	private RelativeLayout rl_orderlist, rl_loading, rl_nuorder, rl_nuwifi;
	private LinearLayout ll_back ;//返回按钮
	private LinearLayout ll_date ;//选择月份
	private GetWNBInfoDetailAsyncTask detailWNBAsyncTask;
	private XListUPView lv_list ;//列表
	private List<WnbListItem> m_wonlist ;
	private ImageButton topbar_btn_left ;//返回按钮
	private WNBListAdapter m_wnbListAdapter;
	
	private DatePicker dp_date;//时间
	private TextView txt_title;
	private AlertDialog myDialog;
	private ImageView iv_select, iv_select2;
	/**
	 * Paging cursor sent with each query. 0 asks for the first page; after that it holds the id of
	 * the last loaded row.
	 */
	private int currentId = 0;
	
	/**
	 * A page with fewer rows than this is taken as the last one, which sets isNew.
	 */
	private int pageSize = 10;
	/**
	 * Passed to the query unchanged on every request.
	 */
	private String direction = "1";
	/**
	 * Only the first task to run swaps the list for the loading panel, so later page loads leave
	 * the visible rows in place.
	 */
	private boolean isFirst = true;
	/**
	 * True once a response came back shorter than pageSize. onLoadMore then shows the no-more-data
	 * toast.
	 */
	private boolean isNew = false;
	
	private int year;
	private int month ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wonb_list);
		isFirst = true;
		
		Intent intent = this.getIntent();
		// The launching Intent must carry extras holding "flag". Without extras, getExtras()
		// returns null and this line throws.
		flag = intent.getExtras().getInt("flag");
		
		// 年
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// 月
		month = c.get(Calendar.MONTH) + 1;
		m_wonlist = new ArrayList<WnbListItem>();
		m_wnbListAdapter = new WNBListAdapter(this, m_wonlist, flag);
		
		initView();
		// Must run after initView, because the task's onPreExecute and onPostExecute use the
		// panels found there.
		initData();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	private void initView() {
		txt_year = (TextView) this.findViewById(R.id.txt_year);
		txt_month = (TextView) this.findViewById(R.id.txt_month);
		txt_totalNumber = (TextView) this.findViewById(R.id.txt_totalNumber);
		txt_totalPrice = (TextView) this.findViewById(R.id.txt_totalPrice);
		txt_name = (TextView) this.findViewById(R.id.txt_name);
		txt_number = (TextView) this.findViewById(R.id.txt_number);
		txt_price = (TextView) this.findViewById(R.id.txt_price);
		
		txt_yue = (TextView) this.findViewById(R.id.txt_yue);
		btn_redata = (Button) this.findViewById(R.id.btn_redata);
		rl_orderlist = (RelativeLayout) this.findViewById(R.id.rl_orderlist);
		rl_loading = (RelativeLayout) this.findViewById(R.id.rl_loading);
		rl_nuorder = (RelativeLayout) this.findViewById(R.id.rl_nuorder);
		rl_nuwifi = (RelativeLayout) this.findViewById(R.id.rl_nuwifi);
		
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_date = (LinearLayout) this.findViewById(R.id.ll_date);
		topbar_btn_left = (ImageButton) this.findViewById(R.id.topbar_btn_left);
		
		iv_select = (ImageView) this.findViewById(R.id.iv_select);
		iv_select2 = (ImageView) this.findViewById(R.id.iv_select2);
		
		lv_list = (XListUPView) this.findViewById(R.id.lv_list);
		
		// The month is shown without padding here, for example "3". The date dialog pads it to
		// "03".
		txt_year.setText(year+"");
		txt_month.setText(month+"");
		if(flag == 1){
			txt_name.setText("充值记录");
			txt_number.setText("本月充值次数");
			txt_price.setText("本月充值总额");
		} else if(flag == 2){
			txt_name.setText("消费记录");
			txt_number.setText("本月购买化肥(吨)");
			txt_price.setText("本月购买化肥总额");
		} else if(flag == 3){
			txt_name.setText("红包记录");
			txt_number.setText("本月领取红包次数");
			txt_price.setText("本月领取红包总额");
		} else if(flag == 4){
			// Type 4 is yearly. The month field is hidden, and onPostExecute never writes the
			// totals for this type.
			txt_name.setText("信贷记录");
			txt_number.setText("还贷总额");
			txt_number.setVisibility(View.VISIBLE);
			txt_totalNumber.setVisibility(View.VISIBLE);
			txt_yue.setVisibility(View.GONE);
			txt_month.setVisibility(View.GONE);
			iv_select.setVisibility(View.GONE);
			iv_select2.setVisibility(View.VISIBLE);
			txt_price.setText("借贷总额");
		}
		lv_list.setAdapter(m_wnbListAdapter);
		
		topbar_btn_left.setOnClickListener(this);
		ll_date.setOnClickListener(this);
		btn_redata.setOnClickListener(this);

		// Enables the pull-up footer, which calls onLoadMore.
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);

	}
	
	/**
	 * Resets the cursor to the first page. The button does not clear the rows already in the list.
	 */
	private void initData() {
		currentId = 0;
		detailWNBAsyncTask = new GetWNBInfoDetailAsyncTask();
		detailWNBAsyncTask.execute();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_btn_left:finish();
			break;
		case R.id.ll_date:
		{
			showTimeDialog();
		}
			break;
		case R.id.btn_redata:
			initData();
			break;
		default:break;
		}
	}
	
	/**
	* @Description 时间选择框
	*/
	private void showTimeDialog() {
			
			// The dialog is shown first. Its window content is replaced further down, after
			// show().
			myDialog = new AlertDialog.Builder(this).create();
	        myDialog.show();
	        View view = View.inflate(this, R.layout.popup_shophelper_date, null);
	        txt_title = (TextView) view.findViewById(R.id.txt_title);
	        myDialog.getWindow().setGravity(Gravity.CENTER);
	        myDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);

	        dp_date = (DatePicker) view.findViewById(R.id.dp_date);
	        // The picker's inner layout is reached through child indexes. In year mode its second
	        // and third children are hidden. Otherwise only the third is hidden.
	        if(flag == 4){
	        	((ViewGroup) ((ViewGroup) dp_date.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		        ((ViewGroup) ((ViewGroup) dp_date.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        		txt_title.setText("选择年份");
	        } else {
	        	((ViewGroup) ((ViewGroup) dp_date.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
	        	txt_title.setText("选择年月");
	        }

	        myDialog.getWindow().setContentView(view);
	        
	        myDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                myDialog.dismiss();
	            }

	        });
	        myDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                myDialog.dismiss();
	                // getMonth() counts from 0. Picking October gives 9, stored as 10 and shown as
	                // "10". Picking September is stored as 9 and shown as "09".
	                year = dp_date.getYear();
	                month = dp_date.getMonth() + 1;
	                txt_year.setText(year+"");
	                if (month > 9) {
	                	txt_month.setText(month + "");
	    			}else {
	    				txt_month.setText("0"+month);
					}
	                // A new month restarts paging from the first item and drops the old rows,
	                // since results are appended, and a load still on its way for the old month.
	                currentId = 0;
	                m_wonlist.clear();
	                m_wnbListAdapter.notifyDataSetChanged();
	                isNew = false;
	                if(detailWNBAsyncTask != null){
	                	// Clearing the old task's run flag makes its onPostExecute return early.
	                	// Rows it brings back for the previous month are then never appended.
	                	detailWNBAsyncTask.setRunstate(false);
	                }
	                detailWNBAsyncTask = new GetWNBInfoDetailAsyncTask();
	        		detailWNBAsyncTask.execute();
	            }
	        });
	}

	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		//加载更多
		if(detailWNBAsyncTask != null && detailWNBAsyncTask.isFinish){
			detailWNBAsyncTask.setRunstate(false);
			detailWNBAsyncTask = null;
		}
		// Continue from the last row shown. If the last row's id is 57, the next request sends
		// currentId 57. With an empty list the cursor keeps its old value.
		if(m_wonlist.size() >0 ){
			WnbListItem wnbListItem= m_wonlist.get(m_wonlist.size()-1);
			currentId = wnbListItem.id;
		}
		// The toast is shown, but a request is still sent after it.
		if(isNew){
			Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
		}
		detailWNBAsyncTask = new GetWNBInfoDetailAsyncTask();
		detailWNBAsyncTask.execute();
	}
	
	/**
	 * 
	 *加载列表数据
	 */
	class GetWNBInfoDetailAsyncTask extends AsyncTask<Object, Integer, NetReturn>{
		/**
		 * Cleared by the activity to throw this task's result away. onPreExecute sets it back to
		 * true when the task starts.
		 */
		private boolean isRun = true;
		/**
		 * Set only when a response succeeds. onLoadMore checks it.
		 */
		public boolean isFinish = false;
		
		public void setRunstate(boolean run){
			isRun = run;
		}
		@Override
		protected void onPreExecute() {
			if(isFirst){
				isFirst = false;
				rl_orderlist.setVisibility(View.GONE);
				rl_loading.setVisibility(View.VISIBLE);
				rl_nuorder.setVisibility(View.GONE);
				rl_nuwifi.setVisibility(View.GONE);
			}
			isFinish = false;
			isRun = true;
		}
		
		@Override
		protected NetReturn doInBackground(Object... arg0) {
			
			// The logged-in user is read from the application-wide store. A request cannot be
			// built without its id and secret.
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			
			// year, month, flag and currentId are read here on the worker thread, so their values
			// at execution time are what get sent.
			NetReturn ret = TracePlatformApi.netWNblistQuery(user.id, user.secret, year, month, flag, currentId, pageSize , direction);
			
			return ret;
		}

		@Override
		protected void onPostExecute(NetReturn result) {	
			// A discarded task returns here without updating the screen, and also without calling
			// stopLoadMore.
			if(!isRun){
				return ;
			}
			//更新界面
			if(result.code.equals(TracePlatformApi.NET_SUCESSED)){//成功
				
				WNBList wnb = (WNBList)result.obj;
				// Type 4 leaves the monthly totals as they were.
				if(4 != flag){
					txt_totalNumber.setText(wnb.monthAmount+"");
					txt_totalPrice.setText(wnb.monthMoney+"");
				}
				
				// For example, 7 rows against a page size of 10 marks the end of the data.
				if(wnb.voList.size() < pageSize){
					isNew = true;
				}
				// Rows are appended rather than replacing the list, so the caller clears m_wonlist
				// when a new period starts.
				m_wonlist.addAll(wnb.voList);
				m_wnbListAdapter.notifyDataSetChanged();
				isFinish = true;
				rl_orderlist.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				rl_nuorder.setVisibility(View.GONE);
				rl_nuwifi.setVisibility(View.GONE);
			}else{
				// On failure, rows already loaded stay visible. Only an empty list switches to the
				// no-network panel, where the reload button is.
				if(m_wonlist.size()>0){
					rl_orderlist.setVisibility(View.VISIBLE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.GONE);
					rl_nuwifi.setVisibility(View.GONE);
				}else{
					rl_orderlist.setVisibility(View.GONE);
					rl_loading.setVisibility(View.GONE);
					rl_nuorder.setVisibility(View.GONE);
					rl_nuwifi.setVisibility(View.VISIBLE);
				}
				Toast.makeText(WonblistActivity.this, "亲， 网络状态不佳吗，请稍后在试", Toast.LENGTH_SHORT).show();
			}
			// Closes the load-more footer after both success and failure.
			lv_list.stopLoadMore();
		}

	}
}
