/*
 * Shows goods being ordered in popup_order_list rows, each with a count field and plus and minus
 * controls, and works on its own copy of the list it is given. Every click goes through
 * OrderListener, which reads the count field, updates the Good's number, calls add_buylist or
 * minus_buylist on LXCYGlobal, and then notifies the AddGoodListener type declared in
 * BuylistGoodlistAdapter. When a count drops to zero, the good is removed from the copy and the
 * list is refreshed.
 */
package com.selnevik.wnz.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Good;

import java.util.ArrayList;
import java.util.List;

public class PopupOrderAdapter extends BaseAdapter {

	private List<Good> order = new ArrayList<Good>();
	private Context mContext;

	public PopupOrderAdapter(Context mContext, List<Good> order) {
		this.mContext = mContext;
		// Because the list is copied, removals here leave the caller's list unchanged, but the
		// Good objects are shared, so their number fields do change.
		this.order.addAll(order);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.popup_order_list,
					null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		Good node = order.get(position);
		hold.txt_name.setText(node.name);
		hold.edtTxt_sale.setText(node.number + "");
		// The length filter limits typed input to four characters.
		hold.edtTxt_sale.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4)});
		hold.txt_priceTotal.setText("￥" + node.price);
		// Both buttons get a listener holding the same position and count field, and onClick tells
		// them apart by view id.
		hold.txt_add.setOnClickListener(new OrderListener(position,
				hold.edtTxt_sale));
		hold.txt_minus.setOnClickListener(new OrderListener(position,
				hold.edtTxt_sale));
		return convertView;
	}

	class OrderListener implements View.OnClickListener {
		private int position;
		private TextView edtTxt_sale;
		private View sale;

		public OrderListener(int position, View sale) {
			this.position = position;
			this.sale = sale;
			if (sale instanceof TextView) {
				edtTxt_sale = (TextView) sale;
			}
		}

		@Override
		public void onClick(View v) {
			Good good = order.get(position);
			switch (v.getId()) {
			case R.id.txt_minus:
				// An emptied count field is left as it is, as the quantity dialog does.
				if (null != edtTxt_sale && !edtTxt_sale.getText().toString().equals("")) {
					// For example, a field showing 1 becomes 0: the good gets number 0,
					// minus_buylist is called, the row is removed because the count is not above
					// zero, and then the field is set to 0.
					int number = Integer.parseInt(edtTxt_sale.getText()
							.toString());
					number = number - 1;
					good.number = number;
					LXCYGlobal.getInstance().minus_buylist(good);
					if (number <= 0) {
						number = 0;
						order.remove(position);
						notifyDataSetChanged();
					}
					edtTxt_sale.setText(number + "");
					if (listener != null) {
						listener.addGood();
					}
				}

				break;
			case R.id.txt_add:
				if (null != edtTxt_sale && !edtTxt_sale.getText().toString().equals("")) {

					int number = Integer.parseInt(edtTxt_sale.getText()
							.toString());
					// The count stops at Const.MAXNUMBER. Once it is reached, the field and the
					// Good keep that value, but add_buylist and the listener are still called.
					if (number < Const.MAXNUMBER) {
						number = number + 1;
					}
					edtTxt_sale.setText(number + "");
					good.number = number;
					LXCYGlobal.getInstance().add_buylist(good);
					if (listener != null) {
						listener.addGood();
					}
				}

				break;
			default:
				break;
			}
		}
	}

	class ViewHold {
		TextView txt_name, txt_priceTotal, txt_add, txt_minus, edtTxt_sale;

		public ViewHold(View view) {
			txt_name = (TextView) view.findViewById(R.id.txt_name);
			txt_priceTotal = (TextView) view.findViewById(R.id.txt_priceTotal);
			txt_add = (TextView) view.findViewById(R.id.txt_add);
			txt_minus = (TextView) view.findViewById(R.id.txt_minus);
			edtTxt_sale = (TextView) view.findViewById(R.id.edtTxt_sale);
		}

	}

	private BuylistGoodlistAdapter.AddGoodListener listener;

	public void setListener(BuylistGoodlistAdapter.AddGoodListener listener) {
		this.listener = listener;
	}

	/**
	 * This only empties the copy; the visible rows change the next time notifyDataSetChanged is
	 * called.
	 */
	public void clearOrder() {
		order.clear();
	}
}
