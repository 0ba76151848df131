package com.selnevik.wnz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.GoodBrand;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌栏：one top_indicator_item per brand in the row of TopIndicatorHorizontalScrollView, whose
 * fixed sample labels initDate replaces. Tapping an item tells the listener its index; the
 * listener checks it with setTabsDisplay.
 */
public class TopIndicator extends TopIndicatorHorizontalScrollView {

	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int index);
	}

	private OnTopIndicatorListener mListener;
	private final List<CheckedTextView> mItems = new ArrayList<CheckedTextView>();

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener l) {
		mListener = l;
	}

	/**
	 * 按品牌建栏，选中第 0 个。
	 */
	public void initDate(Context context, List<GoodBrand> brands) {
		// The row the super class built is its only child.
		LinearLayout row = (LinearLayout) getChildAt(0);
		row.removeAllViews();
		mItems.clear();
		for (int i = 0; i < brands.size(); i++) {
			View child = View.inflate(context, R.layout.top_indicator_item, null);
			CheckedTextView name = (CheckedTextView) child.findViewById(R.id.item_name);
			name.setText(brands.get(i).name);
			final int index = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onIndicatorSelected(index);
					}
				}
			});
			row.addView(child, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mItems.add(name);
		}
		if (!brands.isEmpty()) {
			setTabsDisplay(context, 0);
		}
	}

	/**
	 * 选中第 index 个品牌（绿色字），其余取消，并把它滚到栏的中间。
	 */
	public void setTabsDisplay(Context context, int index) {
		int checkedColor = context.getResources().getColor(R.color.bg_title);
		int normalColor = context.getResources().getColor(R.color.ablack);
		for (int i = 0; i < mItems.size(); i++) {
			CheckedTextView item = mItems.get(i);
			item.setChecked(i == index);
			item.setTextColor(i == index ? checkedColor : normalColor);
		}
		if (index < 0 || index >= mItems.size()) {
			return;
		}
		final View item = ((LinearLayout) getChildAt(0)).getChildAt(index);
		// After layout, so the widths are known.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
			}
		});
	}
}
