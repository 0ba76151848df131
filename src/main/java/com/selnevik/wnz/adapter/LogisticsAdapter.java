package com.selnevik.wnz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.LogisticsInfo;

import java.util.List;

/**
 * 物流追踪列表: one row per history entry of an order, its time and its status text.
 */
public class LogisticsAdapter extends BaseAdapter
{
	private Context context;
	private List<LogisticsInfo> infos;

	public LogisticsAdapter(Context context,List<LogisticsInfo> infos){
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount()
	{
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return infos.get(position);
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
			convertView = View.inflate(context, R.layout.adapter_logistics, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		LogisticsInfo info = infos.get(position);
		hold.txt_createtime.setText(info.createtime);
		hold.txt_state.setText(info.status);
		return convertView;
	}

	class ViewHold
	{
		TextView txt_createtime;
		TextView txt_state;

		public ViewHold(View convertView)
		{
			txt_createtime = (TextView) convertView.findViewById(R.id.txt_createtime);
			txt_state = (TextView) convertView.findViewById(R.id.txt_state);
		}
	}
}
