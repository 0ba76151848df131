/*
 * Binds Agencybill records to adapter_shophelper_all_item rows showing the bill time, the customer
 * name and a price formatted with Const.MonneyFormat. Consecutive bills with the same billtime
 * form a group, and the date is shown only on the first row of each group.
 */
package com.selnevik.wnz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Agencybill;

import java.util.List;

/**小掌柜全部*/
public class ShophelperAllAdapter extends BaseAdapter {
	private Context m_Context;
	private List<Agencybill> m_list;

	public ShophelperAllAdapter(Context mContext,List<Agencybill> list) {
		this.m_Context = mContext;
		m_list = list;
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
		ViewHold hold;
		if (convertView == null) {
			convertView = View.inflate(m_Context, R.layout.adapter_shophelper_all_item, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.tv_date.setText(m_list.get(position).billtime);
		hold.tv_describe.setText(m_list.get(position).customerName);
		hold.tv_price.setText(Const.MonneyFormat.format(m_list.get(position).price));

		// The first row always shows its date. Any other row hides its date when its billtime
		// equals the previous entry's, so times A, A, B show the date on rows 0 and 2 only.
		if (position == 0) {
			hold.tv_date.setVisibility(View.VISIBLE);
		} else {
			String prevDate = m_list.get(position - 1).billtime;
			if (prevDate.equals(m_list.get(position).billtime)) {
				// Visibility is set in both branches because a recycled row may arrive in the
				// other state from its earlier position; the checks only avoid setting a value
				// that is already in place.
				if (View.GONE != hold.tv_date.getVisibility()) {
					hold.tv_date.setVisibility(View.GONE);
				}
			} else {
				if (hold.tv_date.getVisibility()!=View.VISIBLE) {
					hold.tv_date.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	class ViewHold {
		ImageView iv_ico;
		TextView tv_date, tv_describe, tv_price;

		public ViewHold(View view) {
			iv_ico = (ImageView) view.findViewById(R.id.iv_ico);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_describe = (TextView) view.findViewById(R.id.tv_describe);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
		}
	}
}
