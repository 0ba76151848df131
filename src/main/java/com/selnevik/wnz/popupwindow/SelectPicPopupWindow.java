/*
 * Extends PopupWindow; the constructor passes the activity to the superclass and does nothing else
 * with its arguments.
 */
package com.selnevik.wnz.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

public class SelectPicPopupWindow extends PopupWindow  {
	
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		
	}
}
