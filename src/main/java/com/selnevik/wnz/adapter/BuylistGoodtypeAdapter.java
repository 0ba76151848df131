/*
 * Shows good types as selectable rows in a list, with row 0 highlighted (red text, white
 * background) when bound. Clicking a row first reports its index to SelectGoodTypeListener. It
 * then resets every remembered row to grey and highlights the clicked one. setBackground needs API
 * 16, hence the TargetApi annotation.
 */
package com.selnevik.wnz.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.GoodType;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BuylistGoodtypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodType> lVi_fertilizerClassify;
	/**
	 * Every view returned by getView is added here. Recycled views are added again, so one view
	 * may appear more than once, which the reset loop tolerates.
	 */
	private List<View> views;

	public BuylistGoodtypeAdapter(Context mContext,
			List<GoodType> lVi_fertilizerClassify) {

		this.lVi_fertilizerClassify = lVi_fertilizerClassify;
		this.mContext = mContext;
		views = new ArrayList<View>();

	}

	public List<GoodType> getlVi_fertilizerClassify() {
		return lVi_fertilizerClassify;
	}

	/**
	 * Only the reference is replaced; the rows change once the adapter is notified.
	 */
	public void setlVi_fertilizerClassify(List<GoodType> onSelect_ls) {
		this.lVi_fertilizerClassify = onSelect_ls;
	}

	@Override
	public int getCount() {
		return lVi_fertilizerClassify.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the GoodType.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold hold;

		if (convertView == null) {
			hold = new ViewHold();
			convertView = View.inflate(mContext,
					R.layout.adapter_buylist_type, null);
			hold.txt_buyType = (TextView) convertView.findViewById(R.id.txt_buyType);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		hold.txt_buyType.setText(lVi_fertilizerClassify.get(position).name);
		
		// Whenever position 0 is bound it gets the selected look again, whatever was clicked
		// before.
		if (position == 0) {
			hold.txt_buyType
					.setTextColor(mContext.getResources().getColor(R.color.red));

			convertView.setBackground(mContext.getResources().getDrawable(
					R.drawable.square_white_shape));
		} else {
			hold.txt_buyType
					.setTextColor(mContext.getResources().getColor(R.color.black_overlay));

			convertView.setBackground(mContext.getResources().getDrawable(
					R.drawable.square_gray_shape));
		}
		views.add(convertView);
		convertView.setOnClickListener(new PositionOnclick(position));

		return convertView;
	}

	class ViewHold {

		TextView txt_buyType;
	}

	class PositionOnclick implements View.OnClickListener {

		int position;

		public PositionOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The listener hears about the click before the highlight moves.
			if (listener != null) {
				listener.selectListener(position);
			}

			// Each remembered row is greyed first, so only the clicked row ends up highlighted.
			for (int i = 0; i < views.size(); i++) {
				views.get(i).setBackground(
						mContext.getResources().getDrawable(
								R.drawable.square_gray_shape));
				ViewHold hold = (ViewHold) views.get(i).getTag();
				hold.txt_buyType
						.setTextColor(mContext.getResources().getColor(
								R.color.black_overlay));
			}

			v.setBackground(mContext.getResources().getDrawable(
					R.drawable.square_white_shape));
			ViewHold hold = (ViewHold) v.getTag();
			hold.txt_buyType.setTextColor(mContext.getResources().getColor(
					R.color.red));

		}
	}

	private SelectGoodTypeListener listener;

	public void setListener(SelectGoodTypeListener l) {
		this.listener = l;
	}

	public interface SelectGoodTypeListener {
		public void selectListener(int index);
	}

}
