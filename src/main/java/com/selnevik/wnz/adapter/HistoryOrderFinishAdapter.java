/*
 * Lists finished orders in a recycled row layout. Each row shows brand, creation time, order
 * number, good name, price with the yuan suffix, quantity and a cover image loaded through
 * Universal Image Loader. Tapping the logistics area of a row opens LogisticsActivity with that
 * row's Order in the extras. The adapter only reads the list it is given and offers no action that
 * changes it.
 */
package com.selnevik.wnz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.LogisticsActivity;
import com.selnevik.wnz.vo.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HistoryOrderFinishAdapter extends BaseAdapter
{
	private Context context;
	private List<Order> orders;
	private ImageLoader imageLoader = null; // 动态加载类 商品图标
	private DisplayImageOptions options = null; // DisplayImageOptions是用于设置图片显示的类
	
	public HistoryOrderFinishAdapter(Context context,List<Order> orders){
		this.context = context;
		this.orders = orders;
		imageLoader = ImageLoader.getInstance();
		// Shared by every row: images are cached in memory and on disk, and the goodiconor
		// drawable is shown while a cover downloads.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.goodiconor).build();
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
		// A view and holder are inflated only when the ListView has no row to recycle; otherwise
		// the tagged holder is reused.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.adapter_historyorder_finish, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		hold.txt_pusriName.setText(orders.get(position).GoodBrand);
		hold.txt_createtime.setText(orders.get(position).createtime);
		hold.txt_orderId.setText(orders.get(position).orderno);
		hold.txt_goodName.setText(orders.get(position).GoodName);
		// The price is concatenated between a label and a yuan suffix, so a price of 12.5 shows as
		// "价格: 12.5元".
		hold.txt_goodPrice.setText("价格: " + orders.get(position).ItemPrice + "元");
		hold.txt_goodnumber.setText("数量: " + orders.get(position).ItemAmount);
		imageLoader.displayImage(orders.get(position).GoodCover, hold.imgView_goodIco, options);
		
		// Set again on each getView call so a recycled row opens the order at its current
		// position.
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
		return convertView;
	}
	
	/**
	 * Caches the row's child views once per inflated row.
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
			
			imgView_goodIco = (ImageView) convertView.findViewById(R.id.imgView_goodIco);
			ll_logistics = (LinearLayout) convertView.findViewById(R.id.ll_logistics);
		}
	}
	
}
