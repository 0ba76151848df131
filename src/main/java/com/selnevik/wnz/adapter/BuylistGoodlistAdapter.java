/*
 * Binds each good in the buy list to a row showing its name, cover image, remark, promotion and
 * original prices, days left on the promotion and a quantity. The starting quantity comes from the
 * order held by LXCYGlobal. The plus and minus buttons and the number dialog each write a new
 * count into the Good and pass it to add_buylist or minus_buylist. They then call AddGoodListener
 * so the host can refresh totals. setGood supplies the data, and setSWH sets the size used by the
 * detail popup.
 */
package com.selnevik.wnz.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.BuylistActivity;
import com.selnevik.wnz.popupwindow.GoodDetailPopupWindow;
import com.selnevik.wnz.utils.AnimationUtils;
import com.selnevik.wnz.utils.DialogUtils;
import com.selnevik.wnz.vo.Good;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuylistGoodlistAdapter extends BaseAdapter {

	private BuylistActivity m_context;
	private List<Good> goods;
	private View endView;
	private AnimationUtils m_animationUtils;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private int m_screenWidth;
	private int m_screenHeight;

	private GoodDetailPopupWindow window;
	private Dialog numberDialog;

	private BuylistGoodlistAdapter m_adapter;

	private AddGoodListener listener;

	public BuylistGoodlistAdapter(Activity m_context, View endView) {
		// The cast fails with ClassCastException unless the activity passed in is a
		// BuylistActivity.
		this.m_context = (BuylistActivity) m_context;
		goods = new ArrayList<Good>();
		this.endView = endView;
		m_animationUtils = new AnimationUtils(m_context);

		// A single detail popup is created here and shared by every row.
		window = new GoodDetailPopupWindow(m_context);

		m_adapter = this;

		imageLoader = ImageLoader.getInstance();
		// Cover images are cached in memory and on disk, and a stub drawable shows while each one
		// loads.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().showStubImage(R.drawable.goodiconor).build();
	}

	public void setAddGoodListener(AddGoodListener l) {
		this.listener = l;
	}

	/**
	 * Only the detail popup reads these sizes, so until this is called the popup is given a width
	 * and height of 0.
	 */
	public void setSWH(int width, int height) {
		this.m_screenWidth = width;
		this.m_screenHeight = height;

	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		

		ViewHold hold;

		// The holder is built once per inflated row and stored as its tag; recycled rows reuse
		// their cached child views.
		if (convertView == null) {

			convertView = View.inflate(m_context,
					R.layout.adapter_buylistactivity_good, null);
			hold = new ViewHold(convertView);
			convertView.setTag(hold);

		} else {

			hold = (ViewHold) convertView.getTag();

		}

		// A positive daysRemaining means the promotion is still running, so the promotion price is
		// shown red at size 14 and the original price struck through at size 12. Zero or less
		// swaps these styles and replaces the countdown text.
		if(goods.get(position).daysRemaining > 0 ){
			hold.txt_left.setText("优惠还剩");
			hold.txt_timeEnd.setText(goods.get(position).daysRemaining + "");
			hold.txt_right.setText("天");
			
			// Only the strike-through flag is set or cleared, so a recycled row loses one left by
			// its last good and the prices keep their anti-aliasing.
			hold.txt_hidePrice.getPaint().setFlags(hold.txt_hidePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			hold.txt_goodPrice.getPaint().setFlags(hold.txt_goodPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			
			hold.txt_hidePrice.setTextSize(12);
			hold.txt_goodPrice.setTextSize(14);
			
			hold.txt_goodPrice.setTextColor(m_context.getResources().getColor(R.color.red));
			hold.txt_hidePrice.setTextColor(m_context.getResources().getColor(R.color.ablack));
			
			hold.iv_shichangjia.setImageResource(R.drawable.adapter_shichangjia_balck);
			hold.iv_youhuijia.setImageResource(R.drawable.adapter_buylist_youhuijia_red);
		}else{
			hold.txt_left.setText("优惠已结束");
			hold.txt_timeEnd.setText("");
			hold.txt_right.setText("");
			
			// This mirrors the active branch: the promotion price is now struck through and small,
			// and the original price is red and larger.
			hold.txt_goodPrice.getPaint().setFlags(hold.txt_goodPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			hold.txt_hidePrice.getPaint().setFlags(hold.txt_hidePrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			
			hold.txt_hidePrice.setTextSize(14);
			hold.txt_goodPrice.setTextSize(12);
			
			hold.txt_goodPrice.setTextColor(m_context.getResources().getColor(R.color.ablack));
			hold.txt_hidePrice.setTextColor(m_context.getResources().getColor(R.color.red));
			
			hold.iv_shichangjia.setImageResource(R.drawable.adapter_shichangjia_red);
			hold.iv_youhuijia.setImageResource(R.drawable.adapter_buylist_youhuijia_black);
		}
		
		hold.txt_goodName.setText(goods.get(position).name); // 商品名
		hold.txt_goodPrice.setText(goods.get(position).promotionPrice + "元");
		hold.txt_hidePrice.setText(goods.get(position).originalPrice+"元");
		// The shown count is the ordered number when the good is in the order; otherwise it is 0,
		// including when the lookup returns null.
		if (LXCYGlobal.getInstance().hasGoodInOrder(goods.get(position))) {
			Good order_good = LXCYGlobal.getInstance().getGoodInOrder(
					goods.get(position));
			if (order_good != null) {
				hold.txt_number.setText(order_good.number + "");
			} else {
				hold.txt_number.setText("0");
			}
		} else {
			hold.txt_number.setText("0");
		}

		// A fresh listener is attached on every bind so that a recycled row acts on its current
		// position. Plus and minus share the quantity view.
		hold.txt_add

		.setOnClickListener(new PositionWithListener(position,
				hold.txt_number));

		hold.txt_minus
				.setOnClickListener(new PositionWithListener(position,
						hold.txt_number));

		hold.ll_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The popup is shown at full screen width and three quarters of the height, e.g. a
				// height of 1280 gives 960.
				window.show(endView, m_screenWidth, m_screenHeight * 3 / 4,
						goods.get(position));
			}
		});

		// The inner listener needs a final reference to the holder.
		final ViewHold hold1 = hold;
		hold.txt_number.setOnClickListener(new View.OnClickListener() {
			private TextView txtNum;

			@Override
			public void onClick(View v) {
				// The dialog starts from the count now on screen, and parseInt throws if that text
				// is not a whole number.
				DialogUtils dialogUtils = new DialogUtils(m_context,
						Integer.parseInt(hold1.txt_number.getText().toString()));
				dialogUtils
						.setGoodNumChangeListener(new DialogUtils.DialogListener() {

							@Override
							public void confirm(int number) {
								// A positive count gets the highlight colour, while zero or less
								// gets the dimmed colour.
								if (number > 0) {
									hold1.txt_number.setTextColor(m_context
											.getResources().getColor(
													R.color.bg_title));
								} else {
									hold1.txt_number.setTextColor(m_context
											.getResources().getColor(
													R.color.black_overlay));
								}
								hold1.txt_number.setText(String.valueOf(number));

								Good dial_good = goods.get(position);
								dial_good.number = number;
								// The dialog's count, zero included, always goes through
								// add_buylist; the minus_buylist path is used only by the minus
								// button.
								LXCYGlobal.getInstance().add_buylist(dial_good);

								if (listener != null) {
									listener.addGood();
								}

							}
						});
				dialogUtils.showGoodNumDialog();
			}
		});

		imageLoader.displayImage(goods.get(position).cover, hold.imgView_goodIco, options);
		hold.txt_remark.setText(goods.get(position).remark);
		
		// 设置商品选择数目的文字颜色
		String num = hold.txt_number.getText().toString();
		// The colour is set after the count text, so it matches the value just bound. Empty text
		// is treated as zero.
		if(!num.equals("")){
			int count = Integer.parseInt(num);
			if (count > 0) {
				hold.txt_number.setTextColor(m_context.getResources().getColor(
						R.color.bg_title));
			} else {
				hold.txt_number.setTextColor(m_context.getResources().getColor(
						R.color.black_overlay));
			}
		}else{
			hold.txt_number.setTextColor(m_context.getResources().getColor(
					R.color.black_overlay));
		}
		

		return convertView;
	}

	/**
	 * Called after each quantity change so the host can update its totals.
	 */
	public interface AddGoodListener {
		public void addGood(); 
	}

	/**
	 * Caches the row's child views so they are looked up only once per inflated row.
	 */
	class ViewHold {
		TextView txt_goodName;
		ImageView imgView_goodIco;
		TextView txt_number;
		TextView txt_goodPrice;
		TextView txt_add;
		TextView txt_minus;
		TextView txt_hidePrice;
		TextView txt_remark;
		TextView txt_timeEnd;
		TextView txt_left;
		TextView txt_right;
		LinearLayout ll_detail;
		ImageView iv_shichangjia;
		ImageView iv_youhuijia;

		public ViewHold(View convertView) {
			txt_number = (TextView) convertView.findViewById(R.id.txt_number);
			imgView_goodIco = (ImageView) convertView
					.findViewById(R.id.imgView_goodIco);
			iv_shichangjia = (ImageView)convertView.findViewById(R.id.iv_shichangjia);
			iv_youhuijia = (ImageView)convertView.findViewById(R.id.iv_youhuijia);
			txt_goodName = (TextView) convertView
					.findViewById(R.id.txt_goodName);
			txt_goodPrice = (TextView) convertView
					.findViewById(R.id.txt_goodPrice);
			txt_add = (TextView) convertView.findViewById(R.id.txt_add);
			txt_minus = (TextView) convertView.findViewById(R.id.txt_minus);
			txt_hidePrice = (TextView) convertView
					.findViewById(R.id.txt_hidePrice);
			txt_remark = (TextView) convertView.findViewById(R.id.txt_remark);
			txt_timeEnd = (TextView) convertView.findViewById(R.id.txt_timeEnd);
			txt_left = (TextView) convertView.findViewById(R.id.txt_left);
			txt_right = (TextView) convertView.findViewById(R.id.txt_right);
			ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);

		}

	}

	/**
	 * One class serves both buttons, and it tells them apart by the clicked view's id. sale is the
	 * quantity text that both buttons read and rewrite.
	 */
	class PositionWithListener implements View.OnClickListener {

		private TextView sale;
		int position;
		View edtTxt_number;

		public PositionWithListener(int position, View edtTxt_number) {
			this.position = position;
			this.edtTxt_number = edtTxt_number;
			// If the view is not a TextView, sale stays null: plus then only notifies the
			// listener, and minus does nothing.
			if (this.edtTxt_number instanceof TextView) {
				this.sale = (TextView) this.edtTxt_number;
			}
		}

		@Override
		public void onClick(View v) {
			Good dial_good = goods.get(position);
			switch (v.getId()) {
			case R.id.txt_add:

				if (sale != null) {
					int inoriginal = Integer.parseInt(sale.getText()
							.toString());
					// At Const.MAXNUMBER the count stays the same and no animation runs, but the
					// unchanged value is still written back and stored.
					if (inoriginal < Const.MAXNUMBER) {
						inoriginal += 1;
						// Animates from the tapped button toward endView.
						m_animationUtils.startAnim(v, endView);
					}
					sale.setText(String.valueOf(inoriginal));
					sale.setTextColor(m_context.getResources().getColor(
							R.color.bg_title));
					dial_good.number = inoriginal;
					LXCYGlobal.getInstance().add_buylist(dial_good);
				}
				if (listener != null) {
					listener.addGood();
				}
				break;
			case R.id.txt_minus:

				if (sale != null) {
					int inoriginal = Integer.parseInt(sale.getText()
							.toString());
					// The count is clamped at zero. For example, 1 becomes 0 and the text is
					// dimmed, while 3 becomes 2.
					if (inoriginal - 1 <= 0) {
						inoriginal = 0;
						sale.setTextColor(m_context.getResources().getColor(
								R.color.black_overlay));
					} else {
						inoriginal -= 1;
					}
					sale.setText(String.valueOf(inoriginal));
					dial_good.number = inoriginal;
					LXCYGlobal.getInstance().minus_buylist(dial_good);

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

	/**
	 * The items are copied into the adapter's own list. The list view shows them only after
	 * notifyDataSetChanged is called.
	 */
	public void setGood(List<Good> objs) {
		goods.clear();
		goods.addAll(objs);
	}

}
