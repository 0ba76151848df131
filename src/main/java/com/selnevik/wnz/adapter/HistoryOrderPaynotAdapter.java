/*
 * Binds a list of Order records to rows of the adapter_historyorder_unpay layout, showing brand,
 * creation time, order number, good name, price, amount and a cover image loaded through the
 * shared ImageLoader. Each row's delete control opens a confirmation dialog built by exitDialog.
 * Only on confirm is the order's id passed to the DeletListener registered with setListener. The
 * adapter keeps a reference to the caller's list rather than a copy, so any removal and refresh
 * after a delete is up to the caller.
 */
package com.selnevik.wnz.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HistoryOrderPaynotAdapter extends BaseAdapter {

	private Context context;
	private List<Order> orders;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public HistoryOrderPaynotAdapter(Context mContext, List<Order> order) {
		context = mContext;
		orders = order;
		// Covers are cached in memory and on disk, and the goodiconor drawable is shown while a
		// cover loads.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc()
				.showStubImage(R.drawable.goodiconor).build();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHold hold;
		// A recycled row already carries its ViewHold in the tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.adapter_historyorder_unpay, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		hold.txt_pusriName.setText(orders.get(position).GoodBrand);
		hold.txt_createtime.setText(orders.get(position).createtime);
		hold.txt_orderId.setText(orders.get(position).orderno);
		hold.txt_goodName.setText(orders.get(position).GoodName);

		hold.txt_goodPrice.setText("价格: " + orders.get(position).ItemPrice+"元");
	
		hold.txt_goodnumber.setText("数量: " + orders.get(position).ItemAmount);

		imageLoader.displayImage(orders.get(position).GoodCover,
				hold.imgView_goodIco, options);

		// A new listener is attached on every bind, so a recycled row's delete button refers to
		// the position it shows now, not the one it was inflated for.
		hold.txt_deleter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is looked up by position when the button is clicked, not when the row
				// is bound.
				exitDialog(orders.get(position).id);
			}
		});
		return convertView;
	}

	class ViewHold {
		TextView txt_pusriName, txt_orderId, txt_goodName, txt_detail,
				txt_goodPrice, txt_goodnumber;
	
		ImageView imgView_goodIco;
		TextView txt_createtime, txt_deleter;

		public ViewHold(View convertView) {
			txt_pusriName = (TextView) convertView
					.findViewById(R.id.txt_pusriName);
			txt_orderId = (TextView) convertView.findViewById(R.id.txt_orderId);
			txt_goodName = (TextView) convertView
					.findViewById(R.id.txt_goodName);
			txt_detail = (TextView) convertView.findViewById(R.id.txt_detail);

			txt_goodPrice = (TextView) convertView
					.findViewById(R.id.txt_goodPrice);
			txt_goodnumber = (TextView) convertView
					.findViewById(R.id.txt_goodnumber);

			imgView_goodIco = (ImageView) convertView
					.findViewById(R.id.imgView_goodIco);
			txt_createtime = (TextView) convertView
					.findViewById(R.id.txt_createtime);

			txt_deleter = (TextView) convertView.findViewById(R.id.txt_deleter);
		}
	}

	/**
	 * Holds only the most recently opened dialog, and the confirm and cancel handlers dismiss
	 * whatever this field points to when they run.
	 */
	private Dialog dialog;
	public void exitDialog(final int orderid) {
		dialog = new Dialog(context);
		// Colour 0 is fully transparent, so the dialog window draws no background of its own
		// behind the dialog_gooddelete layout.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Android requires requestWindowFeature to be called before setContentView, which is why
		// the content view is set only at the end.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialog_gooddelete, null);

		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the listener is notified; with no
						// listener set, confirming only closes the dialog.
						dialog.dismiss();
						if (null != listener) {
							listener.deletOrder(orderid);
						}
					}
				});

		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setContentView(view);
		dialog.show();
	}

	private DeletListener listener;

	public void setListener(DeletListener listener) {
		this.listener = listener;
	}

	// 删除订单
	public interface DeletListener {
		void deletOrder(int orderId);
	}

}
