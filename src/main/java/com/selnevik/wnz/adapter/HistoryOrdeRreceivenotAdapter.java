/*
 * Lists orders that are waiting to be signed for, with rows showing brand, creation time, order
 * number, good name, price, quantity and cover image. Each row has two actions. Tapping the
 * logistics area opens LogisticsActivity with the order in the extras. Tapping the receive text
 * opens a confirmation dialog, and confirming runs FinishOrderAsyTask with the stored user's id
 * and secret and the order id. On success the order is removed from the list and the view
 * refreshes; otherwise the server message is shown as a toast. One confirmation dialog and one
 * progress dialog are reused for all rows.
 */
package com.selnevik.wnz.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.LogisticsActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.FullScreenProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HistoryOrdeRreceivenotAdapter extends BaseAdapter
{
	private Context context;
	private Dialog dialog; // 自定义提示框
	/**
	 * Set on every exitDialog call. The confirm listener of the single reused dialog is created
	 * only once, so it reads this field instead of capturing a position.
	 */
	private int dialogPosition; // 提示框当前对应的订单位置
	private List<Order> orders;
	private ImageLoader imageLoader = null; // 动态加载类 商品图标
	private DisplayImageOptions options = null; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Spinner shown while a sign-for request is in flight: shown in the task constructor and
	 * dismissed in onPostExecute.
	 */
	private FullScreenProgressDialog dialogP = null;
	
	public HistoryOrdeRreceivenotAdapter(Context context,List<Order> orders)
	{
		this.context = context;
		// The caller's list is kept by reference, and successful sign-offs remove entries from it.
		this.orders = orders;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.goodiconor).build();
		dialogP = new FullScreenProgressDialog(context);
		dialogP.setProgressStyle( ProgressDialog.STYLE_SPINNER);
		dialogP.setMessage("加载数据中");
		dialogP.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public int getCount()
	{
		return orders.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return orders.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHold hold = null;
		// A new view and holder are made only when the ListView offers no row to recycle;
		// otherwise the holder stored in the tag is reused.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.adapter_historyorder_unreceive, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		hold.txt_pusriName.setText(orders.get(position).GoodBrand);
		hold.txt_createtime.setText(orders.get(position).createtime);
		hold.txt_orderId.setText(orders.get(position).orderno);
		hold.txt_goodName.setText(orders.get(position).GoodName);
		hold.txt_goodPrice.setText("价格: " + orders.get(position).ItemPrice + "元");
		hold.txt_goodnumber.setText("数量: " + orders.get(position).ItemAmount);
		imageLoader.displayImage(orders.get(position).GoodCover, hold.imgView_goodIco, options);
		
		// Listeners are set again on every getView call, so a recycled row acts on its current
		// position rather than on the one it was first built for.
		hold.ll_logistics.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,LogisticsActivity.class);
				Bundle bundle = new Bundle();
				// putSerializable needs Order to be Serializable, and LogisticsActivity reads the order
				// under "order".
				bundle.putSerializable("order", orders.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		hold.txt_receive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exitDialog(position);
			}
		});
		return convertView;
	}

	/**
	 * Builds the dialog on the first call only. Later calls just update dialogPosition and show
	 * the dialog if it is not already showing.
	 */
	public void exitDialog(final int position)
	{
		dialogPosition = position;
		if (dialog == null)
		{
			//设置dialog弹出界面
			dialog = new Dialog(context);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 透明背景
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消默认标题
			View view = View.inflate(context, R.layout.dialog_gooddelete, null);
			TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
			((TextView) view.findViewById(R.id.txt_title)).setText("签收确认");
			((Button)view.findViewById(R.id.btn_confirm)).setText("签收");
			txt_msg.setText("是否签收该订单");
			view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Dismisses first, then reads the logged-in user from the application store.
					// The three execute arguments follow the order in which doInBackground casts
					// them: Integer member id, String secret, Integer order id.
					dialog.dismiss();
					Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
					int merberid = user.id;
					String secret = user.secret;
					FinishOrderAsyTask task = new FinishOrderAsyTask(dialogPosition);
					task.execute(merberid,secret,orders.get(dialogPosition).id);
				}
			});
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
		}
		if (!dialog.isShowing())
			dialog.show();
	}
	
	/**
	 * 提交订单签收
	 */
	class FinishOrderAsyTask extends AsyncTask<Object, Integer, NetReturn>
	{
		private int index;
		private Order order; // the row may have moved by the time the answer comes
		public FinishOrderAsyTask(int index)
		{
			this.index = index;
			// The Order object is captured now, and onPostExecute removes it with
			// List.remove(Object) instead of by index.
			this.order = orders.get(index);
			// Shown in the constructor, which runs on the UI thread from the click handler before
			// execute; onPreExecute only calls super.
			dialogP.show();
		}
		
		protected void onPreExecute()
		{
		  super.onPreExecute();
		}
		@Override
		protected NetReturn doInBackground(Object... params)
		{
			NetReturn result = TracePlatformApi.netOrderSignrecv((Integer)params[0],(String)params[1],(Integer)params[2]);
			return result;
		}
		
		@Override
		protected void onPostExecute(NetReturn result)
		{
			if(result.code.equals(TracePlatformApi.NET_SUCESSED)){
				orders.remove(order);
				notifyDataSetChanged();
			}else
				Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show();
			// Dismissed on both success and failure, after the list update or the toast.
			dialogP.dismiss();
		}
		
	}
	
	/**
	 * Holds the row's child views, looked up once per inflated row, so getView skips findViewById
	 * on recycled rows.
	 */
	class ViewHold
	{
		TextView txt_pusriName;
		TextView txt_orderId;
		TextView txt_goodName;
		TextView txt_detail;
		TextView txt_goodPrice;
		TextView txt_goodnumber;
		TextView txt_createtime;
		TextView txt_receive;
		
		ImageView imgView_goodIco;
		LinearLayout ll_logistics;
		
		public ViewHold(View convertView)
		{
			txt_pusriName = (TextView) convertView.findViewById(R.id.txt_pusriName);
			txt_orderId = (TextView) convertView.findViewById(R.id.txt_orderId);
			txt_goodName = (TextView) convertView.findViewById(R.id.txt_goodName);
			txt_detail = (TextView) convertView.findViewById(R.id.txt_detail);
			txt_goodPrice = (TextView) convertView.findViewById(R.id.txt_goodPrice);
			txt_goodnumber = (TextView) convertView.findViewById(R.id.txt_goodnumber);
			txt_createtime = (TextView) convertView.findViewById(R.id.txt_createtime);
			txt_receive = (TextView) convertView.findViewById(R.id.txt_receive);
			
			imgView_goodIco = (ImageView) convertView.findViewById(R.id.imgView_goodIco);
			ll_logistics = (LinearLayout) convertView.findViewById(R.id.ll_logistics);
		}
	}
}
