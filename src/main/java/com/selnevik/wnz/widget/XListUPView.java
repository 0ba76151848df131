package com.selnevik.wnz.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 以上拉加载更多为主的 XListView. Its screens page through their data with onLoadMore and mostly
 * leave onRefresh empty without ever calling stopRefresh, so here a pull-down still calls onRefresh
 * but the header closes at once instead of staying open as "正在加载...".
 */
public class XListUPView extends XListView {

	/** A listener of this list is also an XListView.IXListViewListener, so setXListViewListener takes it. */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public XListUPView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void startRefresh() {
		super.startRefresh();
		stopRefresh();
	}
}
