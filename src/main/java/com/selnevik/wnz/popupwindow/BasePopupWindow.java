/*
 * Holds the state shared by the app's popup menus: the host activity, the PopupWindow, x and y
 * offsets for placement, and a shown flag that callers keep through setShow.
 */
package com.selnevik.wnz.popupwindow;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * 弹出菜单基础抽象类
 */
public abstract class BasePopupWindow {
	/*
	 * 上下文
	 */
	protected Activity mContext;
	protected PopupWindow window;
	/*
	 * 坐标提供
	 */
	protected int xOffer;
	protected int yOffer;
	
	private boolean isShow;

	public int getyOffer() {
		return yOffer;
	}

	public void setyOffer(int yOffer) {
		this.yOffer = yOffer;
	}

	public int getxOffer() {
		return xOffer;
	}

	public void setxOffer(int xOffer) {
		this.xOffer = xOffer;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	
}
