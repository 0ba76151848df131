/*
 * Fills the home screen grid of function cells from two parallel arrays of icon ids and labels.
 * The count follows the label array, so the icon array must be at least as long. Each cell's size
 * comes from the screen width so that three fit across a row. The cell labelled 订单中心 shows a badge
 * with the pending order count when that count is positive.
 */
package com.selnevik.wnz.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.widget.CircleBadgeView;

public class FragmentHomeFunctionAdapter extends BaseAdapter {

	private Context mContext;
	private int[] m_function_ico;
	private String[] m_function_explain;
	private int wh;
	private CircleBadgeView badgeView;
	private int orderNumber;
	public FragmentHomeFunctionAdapter(Context mContext,
			int[] m_function_ico, String[] m_function_explain, int orderNumber) {
		this.mContext = mContext;
		this.m_function_ico = m_function_ico;
		this.m_function_explain = m_function_explain;
		
		// The context must be an Activity, because the display width is read through its window
		// manager.
		Activity activity = (Activity)mContext;
		WindowManager manager = activity.getWindowManager();
		Display display = manager.getDefaultDisplay();
		wh = display.getWidth();
		
		this.orderNumber = orderNumber;

	}

	@Override
	public int getCount() {
		return m_function_explain.length;
	}

	@Override
	public Object getItem(int position) {
		return m_function_explain[position];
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
					R.layout.adapter_home_function, null);

			LinearLayout ll_function = (LinearLayout) convertView
					.findViewById(R.id.ll_function);

			// 每行三个功能格
			int w = (wh - (Dp2Px(mContext, 2) * 4 - 10)) / 3;
			
			// Cells are 1.2 times as tall as they are wide, e.g. 355 gives 426.
			int h = (int) (w*1.2);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);

			ll_function.setLayoutParams(param);
			
			hold.imgView_function_ico = (ImageView) convertView
					.findViewById(R.id.imgView_function_ico);
			hold.txt_function_explain = (TextView) convertView
					.findViewById(R.id.txt_function_explain);

			convertView.setTag(hold);
		} else {

			hold = (ViewHold) convertView.getTag();
		}

		hold.imgView_function_ico.setImageResource(m_function_ico[position]);
		hold.txt_function_explain.setText(m_function_explain[position]);

		if(m_function_explain[position].equals("订单中心")){
			if(orderNumber > 0){
				// A new badge is created on each bind with a positive count. The field keeps only
				// the latest badge, and that is the one the else branch hides.
				badgeView = new CircleBadgeView(mContext, hold.imgView_function_ico);
				badgeView.setText(orderNumber+"");
				badgeView.setTextSize(10);
				badgeView.setBackgroundColor(Color.RED);
				badgeView.setBadgeMargin(-1,0);
				badgeView.setBadgePosition(CircleBadgeView.POSITION_TOP_RIGHT);
				badgeView.show();
			}else if(badgeView != null){
				badgeView.hide();
			}
		}
		

		return convertView;
	}

	class ViewHold {
		ImageView imgView_function_ico;
		TextView txt_function_explain;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 2 dp at
	 * density 2.625 gives 5.75, which becomes 5.
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
