/*
 * Binds a list of WnbListItem records to list rows and groups them by calendar day. Each row shows
 * the item's action, its amount with a 元 suffix, and an icon chosen by the flag given at
 * construction. For flag 2 the action string also carries a number after a comma. getView parses
 * the item's date with getDate and compares its day with the days of the previous and next items.
 * That comparison decides whether the day header (day number plus weekday from getWeek) and the
 * two divider views are shown.
 */
package com.selnevik.wnz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.WnbListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class WNBListAdapter extends BaseAdapter {

	private Context m_context;
	private List<WnbListItem> m_list;
	/**
	 * Scratch buffer for the header text: getView appends to it and resets it to empty right after
	 * each use, so no text carries over into the next row.
	 */
	private String time = "";
	/**
	 * Selects the icon variant in getView; 0 to 4 set an icon, and 2 also splits the action text
	 * into action and number.
	 */
	private int flag;

	public WNBListAdapter(Context context, List<WnbListItem> list, int flag) {
		this.m_context = context;
		this.m_list = list;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their ViewHold in the view tag, so the findViewById lookups run only
		// once per inflated row.
		final ViewHold holder;
		if (convertView == null) {
			convertView = View.inflate(m_context,
					R.layout.adapter_wonblist, null);
			holder = new ViewHold(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHold) convertView.getTag();
		}
		WnbListItem item = m_list.get(position);

		holder.txt_time.setText(m_list.get(position).time);
		holder.txt_action.setText(m_list.get(position).action);
		holder.txt_money
				.setText(m_list.get(position).money + "元");
		// Hidden by default because a recycled row may have shown it for a flag-2 item; only the
		// flag-2 branch turns it back on.
		holder.txt_number.setVisibility(View.GONE);

		// A flag outside 0 to 4 sets no icon, so a recycled row keeps whatever image it showed
		// before.
		if(flag == 1){//充值记录
			holder.iv_ico.setImageResource(R.drawable.activity_wnb_totalrecharge);
		}
		if(flag == 2){//消费记录
			// The action must contain a comma, otherwise split[1] is out of range; for example
			// "A,x3" shows "A" as the action and "x3" as the number.
			String[] split = m_list.get(position).action.split(",");
			holder.txt_action.setText(split[0]);
			holder.txt_number.setText(split[1]);
			holder.txt_number.setVisibility(View.VISIBLE);
			holder.iv_ico.setImageResource(R.drawable.activity_wnb_totalexpend);
		}
		if(flag == 3) {//红包
			holder.iv_ico.setImageResource(R.drawable.activity_wnb_totalredpackge);
		}
		if(flag == 4) {//信用总额
			holder.iv_ico.setImageResource(R.drawable.activity_wnb_credit);
		}
		if(flag == 0){
			holder.iv_ico.setImageResource(R.drawable.activity_wnb_totalrecharge);
		}
		// The first row always opens a day group: header shown, upper divider v_line hidden,
		// v_line2 shown unless the next check hides it.
		if (position == 0) {
			holder.txt_time.setVisibility(View.VISIBLE);
			holder.v_line.setVisibility(View.GONE);
			holder.v_line2.setVisibility(View.VISIBLE);
			Date date;
			try {
				date = getDate(m_list.get(position).time);
				DateTime time = new DateTime(date);
				int day = time.getDayOfMonth();
				// Produces, for example, "5日-周三" for a Wednesday falling on the 5th.
				this.time += day + "日-" + getWeek(date);
				holder.txt_time.setText(this.time);
				this.time = "";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			Date datePre;
			try {
				datePre = getDate(m_list.get(position - 1).time);
				Date date = getDate(m_list.get(position).time);
				DateTime time = new DateTime(datePre);
				DateTime time2 = new DateTime(date);
				int dayPre = time.getDayOfMonth();
				int day = time2.getDayOfMonth();
				// Only the day of month is compared: a different day starts a new group with
				// header and v_line visible, while the same day hides both.
				if (day != dayPre) {
					holder.txt_time.setVisibility(View.VISIBLE);
					holder.v_line.setVisibility(View.VISIBLE);
					holder.v_line2.setVisibility(View.VISIBLE);
				} else {
					holder.txt_time.setVisibility(View.GONE);
					holder.v_line.setVisibility(View.GONE);
					holder.v_line2.setVisibility(View.VISIBLE);
				}
				this.time += day + "日-" + getWeek(date);
				holder.txt_time.setText(this.time);
				this.time = "";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Hides v_line2 when the next item falls on another day, so that divider only joins rows
		// of the same day; the last row never hides it here.
		try {
			Date date = getDate(m_list.get(position).time);
			DateTime time = new DateTime(date);
			int day = time.getDayOfMonth();
			if (position+1 < m_list.size()) {
				Date dateNext = getDate(m_list.get(position+1).time);
				DateTime time2 = new DateTime(dateNext);
				int dayNext = time2.getDayOfMonth();
				if(dayNext != day){
					holder.v_line2.setVisibility(View.GONE);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertView;

	}

	class ViewHold {

		TextView txt_time;
		TextView txt_action;
		TextView txt_money;
		TextView txt_number;
		View v_line;
		View v_line2;
		ImageView iv_ico;

		public ViewHold(View convertView) {
			txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			txt_action = (TextView) convertView.findViewById(R.id.txt_action);
			txt_money = (TextView) convertView.findViewById(R.id.txt_money);
			txt_number = (TextView) convertView.findViewById(R.id.txt_number);
			v_line = convertView.findViewById(R.id.v_line);
			v_line2 = convertView.findViewById(R.id.v_line2);
			iv_ico = (ImageView) convertView.findViewById(R.id.iv_ico);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public Date getDate(String date) throws ParseException {
		// Parses the leading date part only; DateFormat.parse(String) need not consume the whole
		// text, so anything after the matched pattern is ignored.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		Date parsed = formatter.parse(date);
		return parsed;
	}

	public String getWeek(Date date) {
		String[] weeks = new String[] { "周日", "周一", "周二", "周三", "周四", "周五",
				"周六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weeks
		// directly; for example Wednesday is 4, giving index 3, 周三.
		int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return weeks[week_index];
	}

}
