package com.selnevik.wnz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Luckymonney;

import java.util.ArrayList;

/**
 * 我的红包列表: each row shows when the red packet was received, the label it came from and its
 * amount. The list is the one RedpackgelistActivity keeps adding pages to.
 */
public class LuckmoneyAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Luckymonney> luckymonneys;

	public LuckmoneyAdapter(Context context,ArrayList<Luckymonney> luckymonneys){
		this.context = context;
		this.luckymonneys = luckymonneys;
	}

	@Override
	public int getCount()
	{
		return luckymonneys.size();
	}

	@Override
	public Object getItem(int position)
	{
		return luckymonneys.get(position);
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
			convertView = View.inflate(context, R.layout.adapter_redpackgelist, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		Luckymonney luckymonney = luckymonneys.get(position);
		hold.txt_createtime.setText(luckymonney.createtime);
		// For example labelno "A1234567" shows "红包来源: A1234567".
		hold.tv_describe.setText("红包来源: " + luckymonney.labelno);
		// For example money 5.0 shows "+5.0元".
		hold.txt_luckMonery.setText("+" + luckymonney.money + "元");
		return convertView;
	}

	class ViewHold
	{
		TextView txt_createtime;
		TextView tv_describe;
		TextView txt_luckMonery;

		public ViewHold(View convertView)
		{
			txt_createtime = (TextView) convertView.findViewById(R.id.txt_createtime);
			tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			txt_luckMonery = (TextView) convertView.findViewById(R.id.txt_luckMonery);
		}
	}
}
