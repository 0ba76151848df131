/*
 * ScrollView subclass whose three constructors pass straight to the platform ones, so inflating it
 * from XML works like a plain ScrollView; it adds an init method taking a label array.
 */
package com.selnevik.wnz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LeftScrollView extends ScrollView {

	public LeftScrollView(Context context) {
		super(context);
	}

	public LeftScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(CharSequence[] mLabels) {

	}

}
