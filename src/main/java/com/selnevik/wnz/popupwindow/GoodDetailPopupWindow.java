/*
 * Shows a product's details in a popup anchored to the bottom of the screen and dims the host
 * activity while it is open. Each show call inflates a fresh layout, configures and opens the
 * window, dims the background to half alpha, fills the views from the Good and wires the close
 * button. Closing through that button, an outside touch or Back ends in onDismiss, which restores
 * full alpha.
 */
package com.selnevik.wnz.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Good;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品详情菜单
 */
public class GoodDetailPopupWindow extends BasePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

	private ImageView imgView_exit;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/*
	 * 用于展示的PopupWindow
	 */
	protected PopupWindow window;
	/**
	 * 初始化
	 * @param mContext
	 */
	public GoodDetailPopupWindow(Activity mContext) {
		this.mContext = mContext;
		// This assigns the class's own window field, which hides the one declared in
		// BasePopupWindow; every method here uses this one.
		window = new PopupWindow(mContext);
		imageLoader = ImageLoader.getInstance();
		// Covers are cached in memory and on disk; no stub image is set.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.build();
	}
	public void show(View parent, int width,int height,Good good){
		View CurrentView = View.inflate(mContext, R.layout.popup_gooddetail, null);  
		initWindow(parent, width, height, CurrentView);
		// The dimming is undone in onDismiss, which initWindow registered before the window
		// opened.
		backgroundAlpha(0.5f);
		initView(CurrentView ,good);
		initListener();
	}
	private void initWindow(View parent, int width, int height,
			View CurrentView) {
		window.setContentView(CurrentView);  
		window.setOnDismissListener(this);  
		window.setBackgroundDrawable(new ColorDrawable(0x6feeeeee));  
		window.setWidth(width);  
        window.setHeight(height);  
        // Outside touches together with a focusable window let the user close the popup by tapping
        // outside or pressing Back.
        window.setOutsideTouchable(true);  
        window.setFocusable(true); 
        // Anchored to the bottom edge and raised 5 pixels; the width and height come from the
        // caller.
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 5);  
	}
	/**
	 * 初始化控件并填入商品信息
	 * @param CurrentView
	 * @param good
	 */
	private void initView(View CurrentView ,Good good) {
		imgView_exit = (ImageView) CurrentView.findViewById(R.id.imgView_exit);
		ImageView iv_goodico=(ImageView) CurrentView.findViewById(R.id.iv_goodico);
		imageLoader.displayImage(good.cover, iv_goodico,options);
		TextView txt_sale=(TextView) CurrentView.findViewById(R.id.txt_sale);
		// For example, a sale of 12 shows as 已经售出12吨.
		txt_sale.setText("已经售出"+good.sale+"吨");
		TextView txt_name=(TextView) CurrentView.findViewById(R.id.txt_name);
		txt_name.setText(good.name);
		TextView txt_title=(TextView) CurrentView.findViewById(R.id.txt_title);
		txt_title.setText(good.title);
		TextView txt_price=(TextView) CurrentView.findViewById(R.id.txt_price);
		txt_price.setText(good.price+"元 ");
		TextView txt_goodname=(TextView) CurrentView.findViewById(R.id.txt_goodname);
		txt_goodname.setText(good.name+"   "+good.categoryname);
		TextView txt_spec=(TextView) CurrentView.findViewById(R.id.txt_spec);
		txt_spec.setText("规格:"+good.spec);
		TextView txt_remark=(TextView) CurrentView.findViewById(R.id.txt_remark);
		txt_remark.setText(good.remark);
		TextView txt_brand=(TextView) CurrentView.findViewById(R.id.txt_brand);
		txt_brand.setText("商品品牌:"+good.brandname);
	}
	private void initListener() {
		imgView_exit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgView_exit://退出
			window.dismiss();	
			break;
		default:
			break;
		}
		
	}
	/**
	 * 设置添加屏幕的背景透明度
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Alpha set on the activity window's attributes fades the entire screen behind the popup,
		// and setAttributes is needed for the change to take effect.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes(); // 0.0-1.0
		lp.alpha = bgAlpha;
		mContext.getWindow().setAttributes(lp);
	}
	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
	}
}
