/*
 * Shows a DatePicker in a popup at the bottom of the screen and dims the host activity while it is
 * open. show inflates the layout, opens the window, dims the background to half alpha, then binds
 * the picker and registers this class as its click listener. Closing by an outside touch or Back
 * runs onDismiss, which restores full alpha.
 */
package com.selnevik.wnz.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.selnevik.wnz.R;

/**
 * 商户帮手选择日期   弹出菜单 
 */
public class ShophelperDatePopupWindow extends BasePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

	private DatePicker dp_date;
	
	/**
	 * 初始化
	 * @param mContext
	 */
	public ShophelperDatePopupWindow(Activity mContext) {
		this.mContext = mContext;
	    // Created once per instance, so repeated show calls reuse the same PopupWindow with a
	    // newly inflated layout.
	    window = new PopupWindow(mContext);
	
	}
	public void show(View parent, int width,int height){
		View CurrentView = View.inflate(mContext, R.layout.popup_shophelper_date, null);  
		initWindow(parent, width, height, CurrentView);
		backgroundAlpha(0.5f);
		initView(CurrentView );
		initListener();
	}
	private void initWindow(View parent, int width, int height,
			View CurrentView) {
		window.setContentView(CurrentView);  
		window.setOnDismissListener(this);  
		window.setBackgroundDrawable(new ColorDrawable(0x6feeeeee));  
		window.setWidth(width);  
        window.setHeight(height);  
        window.setOutsideTouchable(true);  
        window.setFocusable(true); 
        // With no offset, the window sits flush with the bottom edge.
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);  
	}
	/**
	 * 初始化日期控件
	 * @param view
	 */
	private void initView(View view ) {
		dp_date=(DatePicker)view.findViewById(R.id.dp_date);
	}
	
	private void initListener() {
		dp_date.setOnClickListener(this);
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
		
	}
	/**
	 * 设置添加屏幕的背景透明度
	 */
	private void backgroundAlpha(float bgAlpha) {
		// This applies to the host activity's whole window, so the dimming covers everything
		// behind the popup until onDismiss sets the alpha back to 1.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes(); // 0.0-1.0
		lp.alpha = bgAlpha;
		mContext.getWindow().setAttributes(lp);
	}
	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
	}

}
