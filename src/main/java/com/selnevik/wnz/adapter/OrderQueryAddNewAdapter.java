/*
 * Binds Order records to rows of the adapter_shoppingfragment layout, filling in the order number,
 * good name, a price label, a quantity label with a unit suffix, and the cover image through the
 * shared ImageLoader. Rows have no click handling, so the list is for display only. ViewHold
 * stores each row's views in its tag so they can be reused.
 */
package com.selnevik.wnz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderQueryAddNewAdapter extends BaseAdapter {

	private Context context;
	private List<Order> orders;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public OrderQueryAddNewAdapter(Context mContext, List<Order> order) {
		context = mContext;
		orders = order;
		imageLoader = ImageLoader.getInstance();
		// Covers are cached in memory and on disk, and goodiconor is shown as the placeholder
		// until an image is ready.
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
		// The position doubles as the id, so an id means no more than the row index at the time it
		// is read.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		// Only a new row is inflated and given a ViewHold; a recycled row reuses the holder kept
		// in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_shoppingfragment,
					null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		hold.txt_orderId.setText(orders.get(position).orderno);
		hold.txt_goodName.setText(orders.get(position).GoodName);

		hold.txt_goodPrice.setText("价格:￥" + orders.get(position).ItemPrice);

		hold.txt_goodnumber
				.setText("数量:" + orders.get(position).ItemAmount + "吨");

		// displayImage runs on every bind, so a recycled row gets this order's cover, or the stub
		// while it loads, instead of keeping the previous one.
		imageLoader.displayImage(orders.get(position).GoodCover,
				hold.imgView_goodIco, options);

		return convertView;
	}

	class ViewHold {
		TextView txt_pusriName, txt_orderId, txt_goodName, txt_detail,
				txt_goodPrice, txt_goodnumber;
		ImageView imgView_goodIco;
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
		}
	}

}
