package com.selnevik.wnz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.OrderSort;

import java.util.ArrayList;

/**
 * 统计报表: one row per good for the chosen month, its name, the count bought and the amount.
 * The list is the one OrderRecordActivity refills in place for each month it queries.
 */
public class OrderRecordActivityAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<OrderSort> orderSorts;

	public OrderRecordActivityAdapter(Context context,ArrayList<OrderSort> orderSorts){
		this.context = context;
		this.orderSorts = orderSorts;
	}

	@Override
	public int getCount()
	{
		return orderSorts.size();
	}

	@Override
	public Object getItem(int position)
	{
		return orderSorts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHold hold = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.adapter_order_record, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		OrderSort orderSort = orderSorts.get(position);
		hold.tv_goodname.setText(orderSort.name);
		hold.tv_goodnum.setText(orderSort.number + "");
		// For example price 1250.0 shows "1250.0元".
		hold.tv_total.setText(orderSort.price + "元");
		return convertView;
	}

	class ViewHold
	{
		TextView tv_goodname;
		TextView tv_goodnum;
		TextView tv_total;

		public ViewHold(View convertView)
		{
			tv_goodname = (TextView) convertView.findViewById(R.id.tv_goodname);
			tv_goodnum = (TextView) convertView.findViewById(R.id.tv_goodnum);
			tv_total = (TextView) convertView.findViewById(R.id.tv_total);
		}
	}
}
