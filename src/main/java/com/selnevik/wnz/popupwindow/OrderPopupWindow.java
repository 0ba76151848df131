/*
 * Lists the goods in the global buy list in a bottom popup on the order-confirmation screen and
 * reports changes through GoodNumChangeListener. The constructor casts the host activity to
 * BuylistActivity, so only that activity can create this popup. show inflates the layout and binds
 * the adapter before initWindow opens the window at yOffer from the bottom. Clearing empties both
 * the global list and the adapter, closes the popup and calls the listener's clear. Adapter
 * callbacks are passed on as changed.
 */
package com.selnevik.wnz.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.BuylistActivity;
import com.selnevik.wnz.adapter.BuylistGoodlistAdapter;
import com.selnevik.wnz.adapter.PopupOrderAdapter;

/**
 * 确认订单页面 弹出菜单
 */
public class OrderPopupWindow extends BasePopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener, BuylistGoodlistAdapter.AddGoodListener {

	/*
	 * 商品进出监听
	 */
	private GoodNumChangeListener changeListener;
	/*
	 * 确认订单 activity
	 */
	private BuylistActivity parent;
	/**
	 * A new adapter is made over the global buy list on each show; clearing acts on it as well as
	 * on the global list.
	 */
	private PopupOrderAdapter adapter;
	
	public OrderPopupWindow(Activity context) {
		super();
		this.mContext = context;
		this.window = new PopupWindow(mContext);
		parent = (BuylistActivity)mContext;
	}
	/**
	 * 展示
	 * @param parent
	 * @param width
	 * @param height
	 */
	public void show(View parent, int width,int height){
		View CurrentView = View.inflate(mContext, R.layout.popup_orderlist, null);  
		initView(CurrentView);
		initWindow(parent, width, height, CurrentView);
	}

	/**
	 * 初始化 View
	 * @param CurrentView
	 */
	private void initView(View CurrentView) {
		ListView lVi_orderList = (ListView) CurrentView.findViewById(R.id.lVi_orderList);
		adapter = new PopupOrderAdapter(mContext, LXCYGlobal.getInstance().getM_buylist());
		adapter.setListener(this);
		lVi_orderList.setAdapter(adapter);
		LinearLayout ll_clearOrder = (LinearLayout) CurrentView.findViewById(R.id.ll_clearOrder);
		ll_clearOrder.setOnClickListener(this);
	}
	/**
	 * 设置 window 属性 
	 * @param parent
	 * @param width
	 * @param height
	 * @param CurrentView
	 */
	private void initWindow(View parent, int width, int height,
			View CurrentView) {
		window.setContentView(CurrentView);  
		window.setWidth(width);  
        window.setHeight(height);  
		window.setBackgroundDrawable(new ColorDrawable(0x6feeeeee));  
		// Unlike the detail and date popups, outside touches do not close this one; it closes
		// through dismiss, clearing, or Back.
		window.setOutsideTouchable(false);  
		window.setOnDismissListener(this);  
		window.setFocusable(true); 
        window.showAtLocation(parent, Gravity.BOTTOM, 0, yOffer);  
	}
	@Override
	public void onDismiss() {
		// Every way of closing tells BuylistActivity through dismissV, and then focus is dropped.
		parent.dismissV();
		window.setFocusable(false);
	}
	public void dismiss(){
		window.dismiss();
	}
	/**
	 * ll_clearOrder   清空订单
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_clearOrder:
			// The global list and the adapter are both cleared, and the list view is refreshed
			// before the window closes.
			LXCYGlobal.getInstance().clearM_buylist();
			adapter.clearOrder();
			adapter.notifyDataSetChanged();
			window.dismiss();
			// The shown flag is reset only on this path. The listener's clear runs after
			// onDismiss, triggered by window.dismiss, has already notified BuylistActivity.
			setShow(false);
			if(changeListener != null){
				changeListener.clear();
			}
			break;
		default:
			break;
		}
	}

	public void setChangeListener(GoodNumChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public void addGood() {
		if(changeListener != null){
			changeListener.changed();
		}
	}

	public interface GoodNumChangeListener{
		void clear();
		void changed();
	}
}
