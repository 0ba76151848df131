/*
 * Exercises the shop opened from the home grid's first tile: filtering goods by type and brand,
 * promotion labels, the goods detail popup, cart counts and totals, the quantity dialog's limits,
 * the cart popup, keeping the cart across a relaunch, and buying. Helpers read the goods from the
 * adapter wrapped inside the list's header adapter, scroll a row into view before tapping it, and
 * check the bottom bar's total and badge through assertCart. shopsParent keeps the main screen
 * from the last openShop call, so the cart test can press Back on it. Order checks go straight to
 * the server through TracePlatformApi.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnevik.wnz.activity.BuylistActivity;
import com.selnevik.wnz.activity.HistoryOrderActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shop as the home grid's first tile opens it (BuylistActivity), its cart and orders. */
public class ShoppingTest extends ShopTestBase {

	@Test
	public void typesAndBrandsFilterTheGoodsAndAPromotionShowsItsDaysLeft() {
		BuylistActivity shop = openShop();
		// The type list starts with 全部 followed by the four types.
		assertEquals("全部\n氮肥\n磷肥\n钾肥\n复合肥\n", visibleTexts(shop.findViewById(R.id.lVi_fertilizerClassify)));
		assertEquals("全部\n沃农\n丰收\n金土地\n", visibleTexts(brands(shop)));
		assertEquals(8, goods(shop).size());

		// Filters combine. Brand 丰收 gives three goods, adding type 磷肥 narrows them to one, and
		// switching the brand back to 全部 keeps the type, giving two.
		pick(brands(shop), "丰收");
		assertEquals(Arrays.asList("碳酸氢铵", "过磷酸钙", "有机无机复混肥"), goods(shop));
		pick(types(shop), "磷肥");
		assertEquals(Arrays.asList("过磷酸钙"), goods(shop));
		pick(brands(shop), "全部");
		assertEquals(Arrays.asList("过磷酸钙", "磷酸二铵"), goods(shop));

		View promoted = row(shop, "过磷酸钙");
		// The promotion label is split over three text views and reads as one phrase.
		assertEquals("优惠还剩5天", text(promoted, R.id.txt_left) + text(promoted, R.id.txt_timeEnd) + text(promoted, R.id.txt_right));
		assertEquals("800.0元", text(promoted, R.id.txt_goodPrice));
		assertEquals("950.0元", text(promoted, R.id.txt_hidePrice));
		// The old price is struck through and the current one is not.
		assertTrue(struck(promoted, R.id.txt_hidePrice));
		assertFalse(struck(promoted, R.id.txt_goodPrice));
		View plain = row(shop, "磷酸二铵");
		// A promotion that has ended shows its own label, and the good's remark still shows.
		assertEquals("优惠已结束", text(plain, R.id.txt_left) + text(plain, R.id.txt_timeEnd));
		assertEquals("氮磷双元，作基肥或种肥", text(plain, R.id.txt_remark));

		// Setting the type back to 全部 while the brand is 全部 lists all eight goods again.
		pick(types(shop), "全部");
		assertEquals(8, goods(shop).size());
	}

	@Test
	public void aRowOpensTheGoodsDetail() {
		BuylistActivity shop = openShop();
		row(shop, "尿素").findViewById(R.id.ll_detail).performClick();
		idle(0);

		// Opening the detail shows a popup and dims the shop window to alpha 0.5. Closing it
		// restores 1.
		PopupWindow detail = latestPopup();
		assertTrue(detail.isShowing());
		assertEquals("尿素\n关闭\n沃农大颗粒尿素 含氮46%\n2100.0元 \n已经售出320吨\n尿素   氮肥\n规格:50kg/袋\n商品品牌:沃农\n适用于各类作物追肥\n",
				visibleTexts(detail.getContentView()));
		assertEquals(0.5f, shop.getWindow().getAttributes().alpha, 0f);

		detail.getContentView().findViewById(R.id.imgView_exit).performClick();
		assertFalse(detail.isShowing());
		assertEquals(1f, shop.getWindow().getAttributes().alpha, 0f);
	}

	@Test
	public void plusMinusAndTheQuantityDialogFillTheCart() {
		BuylistActivity shop = openShop();
		pick(types(shop), "氮肥");
		tap(row(shop, "尿素"), R.id.txt_add);
		tap(row(shop, "尿素"), R.id.txt_add);
		assertEquals("2", text(row(shop, "尿素"), R.id.txt_number));
		// The badge counts cart lines, not units: one line at 2 × 2100 = 4200.
		assertCart(shop, "1", "￥4200");

		tap(row(shop, "碳酸氢铵"), R.id.txt_add);
		// A second line at 900 makes 4200 + 900 = 5100.
		assertCart(shop, "2", "￥5100");

		Dialog dialog = quantityDialog(shop, "碳酸氢铵");
		EditText field = (EditText) dialog.findViewById(R.id.edt_number);
		assertEquals("1", field.getText().toString());
		// + in the dialog updates the cart at once, before confirm: 4200 + 2 × 900 = 6000.
		dialog.findViewById(R.id.txt_add).performClick();
		assertCart(shop, "2", "￥6000");
		field.setText("5");
		dialog.findViewById(R.id.btn_confirm).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertEquals("5", text(row(shop, "碳酸氢铵"), R.id.txt_number));
		// Confirming 5 gives 4200 + 5 × 900 = 8700.
		assertCart(shop, "2", "￥8700");

		tap(row(shop, "尿素"), R.id.txt_minus);
		tap(row(shop, "尿素"), R.id.txt_minus);
		assertEquals("0", text(row(shop, "尿素"), R.id.txt_number));
		// At 0 the urea line leaves the cart: one line, 5 × 900 = 4500.
		assertCart(shop, "1", "￥4500");
	}

	@Test
	public void quantityIsRefusedWhenEmptyCappedAt9999AndFloorsAt0() {
		BuylistActivity shop = openShop();
		pick(types(shop), "氮肥");

		Dialog dialog = quantityDialog(shop, "尿素");
		EditText field = (EditText) dialog.findViewById(R.id.edt_number);
		// A good not yet in the cart opens the dialog with an empty field, and confirming an empty
		// field is refused.
		assertEquals("", field.getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals("输入的数据不能为空", ShadowToast.getTextOfLatestToast());
		// With nothing in the cart, the total view shows 订单中心为空.
		assertEquals("订单中心为空", text(shop.getWindow().getDecorView(), R.id.txt_orderNumber));

		dialog = quantityDialog(shop, "尿素");
		field = (EditText) dialog.findViewById(R.id.edt_number);
		field.getText().append("12345");
		// The field holds at most four characters, so the fifth digit typed is dropped.
		assertEquals("1234", field.getText().toString());
		field.setText("9999");
		dialog.findViewById(R.id.txt_add).performClick();
		// + stops at 9999, and so does the row's + below.
		assertEquals("9999", field.getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		idle(0);
		tap(row(shop, "尿素"), R.id.txt_add);
		assertEquals("9999", text(row(shop, "尿素"), R.id.txt_number));
		// 9999 × 2100 = 20997900.
		assertCart(shop, "1", "￥20997900");

		dialog = quantityDialog(shop, "尿素");
		((EditText) dialog.findViewById(R.id.edt_number)).setText("1");
		dialog.findViewById(R.id.btn_confirm).performClick();
		idle(0);
		tap(row(shop, "尿素"), R.id.txt_minus);
		tap(row(shop, "尿素"), R.id.txt_minus);
		// - stops at 0. Reaching 0 empties the cart and the global buy list.
		assertEquals("0", text(row(shop, "尿素"), R.id.txt_number));
		assertEquals("订单中心为空", text(shop.getWindow().getDecorView(), R.id.txt_orderNumber));
		assertTrue(LXCYGlobal.getInstance().getM_buylist().isEmpty());
	}

	@Test
	public void theCartPopupEditsAndClearsAndTheCartOutlivesTheApp() {
		BuylistActivity shop = openShop();
		pick(types(shop), "氮肥");
		tap(row(shop, "尿素"), R.id.txt_add);
		tap(row(shop, "碳酸氢铵"), R.id.txt_add);
		tap(row(shop, "碳酸氢铵"), R.id.txt_add);
		// Picking brand 丰收 before opening the cart is what lets the test check that the filter
		// survives the edits.
		pick(brands(shop), "丰收");

		shop.findViewById(R.id.imgView_shopping).performClick();
		idle(0);
		PopupWindow cart = latestPopup();
		assertTrue(cart.isShowing());
		ListView lines = (ListView) cart.getContentView().findViewById(R.id.lVi_orderList);
		// One line for each good in the cart, in the order they were added.
		assertEquals(2, lines.getChildCount());
		View urea = lines.getChildAt(0);
		assertEquals("尿素", text(urea, R.id.txt_name));
		tap(urea, R.id.txt_add);
		assertEquals("2", text(urea, R.id.edtTxt_sale));
		// 2 × 2100 + 2 × 900 = 6000.
		assertCart(shop, "2", "￥6000");
		// A count cleared by hand leaves + and - doing nothing, as in the quantity dialog.
		((EditText) urea.findViewById(R.id.edtTxt_sale)).setText("");
		tap(urea, R.id.txt_add);
		tap(urea, R.id.txt_minus);
		assertCart(shop, "2", "￥6000");
		// The goods list keeps the type and brand picked before.
		assertEquals(Arrays.asList("碳酸氢铵"), goods(shop));
		assertEquals("2", text(row(shop, "碳酸氢铵"), R.id.txt_number));
		tap(lines.getChildAt(1), R.id.txt_minus);
		// The second line going from 2 to 1 leaves 4200 + 900 = 5100.
		assertCart(shop, "2", "￥5100");

		// Leaving through Back and the exit prompt saves the cart; the next launch brings it back.
		shop.findViewById(R.id.imgView_shopping).performClick();
		// Tapping the cart button again hides the popup.
		assertFalse(cart.isShowing());
		shop.findViewById(R.id.topbar_btn_left).performClick();
		assertTrue(shop.isFinishing());
		Activity main = shopsParent;
		// Back on the main screen brings up the exit prompt, whose positive button finishes the
		// app.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// The in-memory list is empty after destroy, so the cart restored on the next launch comes
		// from what was saved, not from memory.
		assertTrue(LXCYGlobal.getInstance().getM_buylist().isEmpty());

		// The saved login is still there, so launch alone opens the main screen again.
		shop = openShop(launch());
		assertCart(shop, "2", "￥5100");
		shop.findViewById(R.id.imgView_shopping).performClick();
		idle(0);
		cart = latestPopup();
		// Clearing empties the cart, closes the popup, and sets every row's count back to 0.
		cart.getContentView().findViewById(R.id.ll_clearOrder).performClick();
		idle(0);
		assertFalse(cart.isShowing());
		assertEquals("订单中心为空", text(shop.getWindow().getDecorView(), R.id.txt_orderNumber));
		assertEquals("0", text(row(shop, "尿素"), R.id.txt_number));
	}

	@Test
	public void buyingCreatesOneUnpaidOrderPerCartItem() {
		BuylistActivity shop = openShop();
		Userinfo user = member();
		int unpaidBefore = unpaid(user).size();
		pick(types(shop), "氮肥");
		tap(row(shop, "尿素"), R.id.txt_add);
		tap(row(shop, "尿素"), R.id.txt_add);
		tap(row(shop, "碳酸氢铵"), R.id.txt_add);

		shop.findViewById(R.id.txt_buy).performClick();
		idle(0);

		List<Order> unpaid = unpaid(user);
		// Three units over two goods make two orders: one per cart line, not one per unit.
		assertEquals(unpaidBefore + 2, unpaid.size());
		List<String> made = new ArrayList<String>();
		// The query lists newest first, so the first two are the orders just made.
		for (Order order : unpaid.subList(0, 2)) {
			made.add(order.GoodName + " x" + order.ItemAmount);
		}
		assertTrue(made.toString(), made.containsAll(Arrays.asList("尿素 x2", "碳酸氢铵 x1")));
		assertTrue(LXCYGlobal.getInstance().getM_buylist().isEmpty());
		HistoryOrderActivity orders = next(shop);
		// After buying, the order centre opens with paystatus 0.
		assertEquals(0, orders.getIntent().getExtras().getInt("paystatus"));
	}

	// ---------------------------------------------------------------- helpers

	private static Activity shopsParent;

	/** Launches as the main member and taps the home grid's first tile. */
	private static BuylistActivity openShop() {
		return openShop(launchAs("13800000001", "123456"));
	}

	private static BuylistActivity openShop(Activity main) {
		// Kept for the cart test, which presses Back on this main screen.
		shopsParent = main;
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_fragment_home_functionGV);
		// Position 0 of the home grid is the shop tile.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle(0);
		return next(main);
	}

	private static ViewGroup types(Activity shop) {
		return (ViewGroup) shop.findViewById(R.id.lVi_fertilizerClassify);
	}

	private static ViewGroup brands(Activity shop) {
		// The brand entries sit in the first child of the indicator view.
		return (ViewGroup) ((ViewGroup) shop.findViewById(R.id.cutom_topDicator)).getChildAt(0);
	}

	/** Taps the entry of a type list or brand bar that reads label. */
	private static void pick(ViewGroup bar, String label) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Matching the whole text plus its newline picks only an entry whose single text is
			// exactly label.
			if (visibleTexts(bar.getChildAt(i)).equals(label + "\n")) {
				bar.getChildAt(i).performClick();
				idle(0);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	/** Names of the goods the list holds, in order. */
	private static List<String> goods(Activity shop) {
		ListView list = (ListView) shop.findViewById(R.id.gv_goods);
		// Unwrapping the header adapter leaves only the goods, without headers or footers.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Good) adapter.getItem(i)).name);
		}
		return names;
	}

	/** The row showing the named good, scrolled into view. */
	private static View row(Activity shop, String name) {
		ListView list = (ListView) shop.findViewById(R.id.gv_goods);
		// Scrolls the row into view past the headers. A name not in the list gives indexOf −1, so
		// no row matches and the AssertionError follows.
		list.setSelection(list.getHeaderViewsCount() + goods(shop).indexOf(name));
		idle(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView goodName = (TextView) list.getChildAt(i).findViewById(R.id.txt_goodName);
			// Header and footer children have no txt_goodName view, hence the null check.
			if (goodName != null && goodName.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not on screen");
	}

	private static Dialog quantityDialog(Activity shop, String name) {
		// Tapping a row's count opens the quantity dialog.
		tap(row(shop, name), R.id.txt_number);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void tap(View in, int id) {
		in.findViewById(id).performClick();
		idle(0);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private static boolean struck(View in, int id) {
		return (((TextView) in.findViewById(id)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
	}

	/** The bottom bar: the badge's item count and the total. */
	private static void assertCart(Activity shop, String items, String total) {
		View bar = shop.findViewById(R.id.fl_shopping);
		assertEquals(total, text(bar, R.id.txt_orderNumber));
		// The badge is the second child of the cart button's parent.
		TextView badge = (TextView) ((ViewGroup) shop.findViewById(R.id.imgView_shopping).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(items, badge.getText().toString());
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The member's unpaid orders on the server, newest first. */
	@SuppressWarnings("unchecked")
	private static List<Order> unpaid(Userinfo user) {
		// The same filter as the unpaid tab: status 1, paystatus 0, deliverstatus 0, page 1 of up
		// to 50.
		return (List<Order>) TracePlatformApi.netOrderQuery(user.id, user.secret, 1, 0, 0, 1, 50, "", "").obj;
	}
}
