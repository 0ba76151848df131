/*
 * Lists unpaid orders in adapter_payorder_list rows, each with a check mark. Each toggle is
 * mirrored into LXCYGlobal by position through setSelectInM_unpayorderlist. After every toggle the
 * adapter asks LXCYGlobal whether all entries are selected and reports the answer to the
 * isSelectedInOrderListener. On bind, a row's check state comes from the Order's own isSelect
 * field. The position sent to LXCYGlobal is the row's index in this adapter's list.
 */
package com.selnevik.wnz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PayOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<Order> order;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public PayOrderAdapter(Context mContext, List<Order> order) {
		this.mContext = mContext;
		this.order = order;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().showStubImage(R.drawable.goodiconor)
				.build();
	}

	@Override
	public int getCount() {
		return order.size();
	}

	@Override
	public Object getItem(int position) {
		return order.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.adapter_payorder_list, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);

		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.txt_goodName.setText(order.get(position).GoodName);
		// txt_goodPrice shows the amount, not the price. The total multiplies before it
		// concatenates, because * binds tighter than +, so a price of 12 and an amount of 4 put
		// the product 48 after the currency sign.
		hold.txt_goodPrice.setText("数量:" + order.get(position).ItemAmount);
		hold.txt_totalPrice.setText("￥"
				+ order.get(position).ItemPrice
				* order.get(position).ItemAmount);

		// The click handler reaches the check mark through the row's tag, which is set again below
		// on every bind, and it uses the position captured at this bind.
		hold.rl_orderSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckedTextView c = (CheckedTextView) v.getTag();
				if (c.isChecked()) {
					c.setChecked(false);
					// Selection is recorded by position in LXCYGlobal, while a rebind reads
					// isSelect from the Order itself.
					LXCYGlobal.getInstance().setSelectInM_unpayorderlist(position, false);
				} else {
					c.setChecked(true);
					LXCYGlobal.getInstance().setSelectInM_unpayorderlist(position, true);
				}
				if (null != listener) {
					// The all-selected check runs again after every toggle, so unchecking one row
					// after all were checked reports false.
					if (LXCYGlobal.getInstance().isAllSeletedInM_unpayorderlist()) {
						listener.isSelectedAll(true);
					} else {
						listener.isSelectedAll(false);
					}
				}
			}
		});
		hold.rl_orderSelect.setTag(hold.cht_state);
		// The check state is set on every bind, both on and off, because a recycled row would
		// otherwise keep the previous order's mark.
		if (order.get(position).isSelect) {
			hold.cht_state.setChecked(true);
		} else {
			hold.cht_state.setChecked(false);
		}

		imageLoader.displayImage(order.get(position).GoodCover,
				hold.imgView_goodIco, options);
		return convertView;
	}

	public void setListener(isSelectedInOrderListener listener) {
		this.listener = listener;
	}

	private isSelectedInOrderListener listener;

	/** 所有订单是否勾选 **/
	public interface isSelectedInOrderListener {
		void isSelectedAll(boolean isSelect);
	}

	class ViewHold {
		LinearLayout ll_ico;
		ImageView imgView_goodIco;
		TextView txt_goodName, txt_goodPrice, txt_totalPrice;
		CheckedTextView cht_state;
		RelativeLayout rl_orderSelect;
		public ViewHold(View view) {
			cht_state = (CheckedTextView) view.findViewById(R.id.cht_state);
			ll_ico = (LinearLayout) view.findViewById(R.id.ll_ico);

			imgView_goodIco = (ImageView) view
					.findViewById(R.id.imgView_goodIco);
			txt_goodName = (TextView) view.findViewById(R.id.txt_goodName);

			txt_goodPrice = (TextView) view.findViewById(R.id.txt_goodPrice);

			txt_totalPrice = (TextView) view.findViewById(R.id.txt_totalPrice);

			rl_orderSelect = (RelativeLayout) view
					.findViewById(R.id.rl_orderSelect);
		}
	}

}
