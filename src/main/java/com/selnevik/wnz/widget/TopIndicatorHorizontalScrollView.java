/*
 * Builds a horizontally scrolling strip of tab labels. At construction, init fills one horizontal
 * LinearLayout with an inflated top_indicator_item for each entry in mLabels, setting that entry's
 * text on the item's item_name CheckedTextView. HorizontalScrollView takes a single direct child,
 * so the whole row goes in as that container and scrolls when the labels are wider than the view.
 */
package com.selnevik.wnz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selnevik.wnz.R;

public class TopIndicatorHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private int mCountOneScreen;

	private int mChildHeight;
	private int mChildWidth;

	/**
	 * Fixed label set: the strip shows these five entries, in this order.
	 */
	private CharSequence[] mLabels = { "联盟", "施可丰", "贝因美", "金牛煌", "赛扬" };

	public TopIndicatorHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public TopIndicatorHorizontalScrollView(Context context, AttributeSet attrs) {
		// The XML constructor chains to the three-argument one, so init runs exactly once either
		// way.
		this(context, attrs, 0);
	}

	public TopIndicatorHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Each item gets match-parent size and centered gravity; the same params object is passed
		// for every child.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		for (int i = 0; i < mLabels.length; i++) {
			View child = View.inflate(context, R.layout.top_indicator_item,
					null);
			CheckedTextView tvName = (CheckedTextView) child
					.findViewById(R.id.item_name);
			tvName.setText(mLabels[i]);

			mContainer.addView(child, lp);
		}
		LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		lp.weight = 1;
		addView(mContainer, containerLp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring is left entirely to HorizontalScrollView.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
