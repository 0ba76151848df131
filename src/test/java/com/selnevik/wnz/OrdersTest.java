/*
 * Drives the order centre, pay, pay-finish and logistics screens through their views against the
 * stub server, then checks both what the rows show and, through direct TracePlatformApi calls,
 * what the server holds afterwards. The order centre is reached from the home grid's second tile,
 * and each tab's rows are read through its adapter or found on screen by their visible text. Some
 * tests swap the AsyncTask executor for a queue, so they can choose when a request runs and when
 * its answer reaches the main looper. tabAnsweredLate puts the run-at-once executor back itself.
 * For the other tests, startShop restores it before the next test.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.selnevik.wnz.activity.HistoryOrderActivity;
import com.selnevik.wnz.activity.LogisticsActivity;
import com.selnevik.wnz.activity.PayActivity;
import com.selnevik.wnz.activity.PayFinishActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.stub.StubServer;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Wonongbao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.List;

public class OrdersTest extends ShopTestBase {

	@Test
	public void eachTabListsTheOrdersInItsStateAndLoadMoreBringsTheNextPage() {
		// Four more paid orders for member 1 make the paid tab longer than one page, which the
		// load-more steps below rely on.
		buyAndPay(4);
		HistoryOrderActivity centre = openOrderCentre(launchAs("13800000001", "123456"));
		// listed joins every row's visible texts with newlines, so the checks below match a row's
		// lines in the order the row shows them.
		String unpaid = listed(centre);
		assertTrue(unpaid, unpaid.contains("沃农\n20") && unpaid.contains("WNZ0000001001\n尿素\n价格: 2100.0元\n数量: 2"));
		// Each row shows one order number starting with WNZ, so counting WNZ counts rows.
		assertEquals(2, count(unpaid, "WNZ"));
		assertTrue(unpaid.contains("WNZ0000001002"));

		// The tab's query runs at once on the overridden executor, and idle(0) delivers its answer
		// to the list.
		centre.findViewById(R.id.rl_paying).performClick();
		idle(0);
		String paid = listed(centre);
		assertEquals(paid, 5, count(paid, "WNZ"));
		// The first page holds five rows and leaves out 1003, which the next page brings in.
		assertTrue(paid.contains("WNZ0000001007") && !paid.contains("WNZ0000001003"));
		// The adapter's last position hands back the load-more footer view, and clicking it asks
		// for the next page.
		footer(rows(centre)).performClick();
		idle(0);
		paid = listed(centre);
		// The page size is 5, so this second page adds exactly one row: 5 + 1 = 6.
		assertEquals(paid, 6, count(paid, "WNZ"));
		assertTrue(paid.contains("WNZ0000001003\n磷酸二铵"));

		centre.findViewById(R.id.rl_receiving).performClick();
		idle(0);
		String receiving = listed(centre);
		assertEquals(receiving, 2, count(receiving, "WNZ"));
		assertTrue(receiving.contains("WNZ0000001004\n氯化钾"));

		centre.findViewById(R.id.rl_finish).performClick();
		idle(0);
		String finished = listed(centre);
		assertEquals(finished, 2, count(finished, "WNZ"));
		assertTrue(finished.contains("WNZ0000001006") && finished.contains("WNZ0000001005"));
	}

	@Test
	public void deletingAnUnpaidOrderRemovesItOnTheServer() {
		HistoryOrderActivity centre = openOrderCentre(launchAs("13800000001", "123456"));
		// The delete link opens a confirm dialog, and the request is only sent once btn_confirm is
		// tapped.
		row(centre, "WNZ0000001001").findViewById(R.id.txt_deleter).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idle(0);

		// The list drops the deleted row. The server's unpaid query, status 1 with paystatus 0 and
		// deliverstatus 0, agrees.
		assertEquals("WNZ0000001002", only(listed(centre)));
		assertEquals(1, orders(1, 0, 0).size());
		assertEquals("WNZ0000001002", orders(1, 0, 0).get(0).orderno);
	}

	@Test
	public void payingTwoSelectedOrdersTakesTheirTotalFromTheBalance() {
		Activity main = launchAs("13800000001", "123456");
		// A row unticked on an earlier visit: the reload ticks every row, and the total follows.
		PayActivity earlier = payFromCart(main);
		((ListView) earlier.findViewById(R.id.lVi_orderList)).getChildAt(0).findViewById(R.id.rl_orderSelect).performClick();
		assertTrue(shown(earlier).contains("合计:4200元"));
		// Backing out and submitting again builds a fresh PayActivity. The test expects it to
		// reload with every row ticked, not with the earlier unticked state.
		earlier.onBackPressed();
		main.findViewById(R.id.btn_submit).performClick();
		PayActivity pay = next(main);
		String screen = shown(pay);
		// With both rows ticked the total is 2900 + 4200 = 7100, alongside the member's balance
		// and name.
		assertTrue(screen, screen.contains("合计:7100元") && screen.contains("￥23015.5") && screen.contains("张三"));
		CheckedTextView all = (CheckedTextView) pay.findViewById(R.id.cb_select);
		assertTrue(all.isChecked());
		// ll_state toggles 全选. Every row is ticked here, so this click clears them all and the
		// total starts again from 0.
		pay.findViewById(R.id.ll_state).performClick();
		idle(0);
		ListView list = (ListView) pay.findViewById(R.id.lVi_orderList);
		// Ticking row 0 alone gives 2900. Ticking row 1 as well adds 4200 to reach 7100, and 全选
		// checks itself again only once every row is ticked.
		list.getChildAt(0).findViewById(R.id.rl_orderSelect).performClick();
		assertTrue(shown(pay).contains("合计:2900元"));
		assertFalse(all.isChecked());
		list.getChildAt(1).findViewById(R.id.rl_orderSelect).performClick();
		assertTrue(shown(pay).contains("合计:7100元"));
		assertTrue(all.isChecked());

		// btn_jiesuan asks for confirmation, and only btn_confirm sends the payment.
		pay.findViewById(R.id.btn_jiesuan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idle(0);
		PayFinishActivity done = next(pay);
		String result = shown(done);
		// The paid amount and the balance left: 23015.5 − 7100 = 15915.5.
		assertTrue(result, result.contains("￥7100.0") && result.contains("￥15915.5"));
		// The payment time is shown on its own line as yyyy-MM-dd HH:mm:ss.
		assertTrue(result.matches("(?s).*付款时间: \n20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
		assertTrue(pay.isFinishing());
		assertEquals(15915.5, account().balance, 0.001);
		// Both unpaid orders are now paid, so the unpaid query comes back empty.
		assertEquals(0, orders(1, 0, 0).size());
	}

	@Test
	public void checkingTheOrderAfterPayingOpensThePaidTab() {
		Activity main = launchAs("13800000001", "123456");
		HistoryOrderActivity centre = openOrderCentre(main);
		// btn_submit on the order centre opens the pay screen with the unpaid orders, all of them
		// ticked.
		centre.findViewById(R.id.btn_submit).performClick();
		PayActivity pay = next(centre);
		pay.findViewById(R.id.btn_jiesuan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idle(0);
		PayFinishActivity done = next(pay);

		// btn_checkOrder closes the finish screen. The screens below it react only when they are
		// resumed.
		done.findViewById(R.id.btn_checkOrder).performClick();
		assertTrue(done.isFinishing());
		// A plain Instrumentation is used only to call onResume, as the framework would when each
		// screen comes back to the front.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnResume(centre);
		// On resume the order centre finishes, and the main screen then starts a new order centre
		// opened on its paid tab.
		assertTrue(centre.isFinishing());
		instrumentation.callActivityOnResume(main);
		HistoryOrderActivity paidTab = next(main);
		assertTrue(((CheckedTextView) paidTab.findViewById(R.id.cht_paying)).isChecked());
		String paid = listed(paidTab);
		assertTrue(paid, paid.contains("WNZ0000001001") && paid.contains("WNZ0000001002") && paid.contains("WNZ0000001007"));
	}

	@Test
	public void confirmingAShippedOrderMovesItToFinished() {
		HistoryOrderActivity centre = openOrderCentre(launchAs("13800000001", "123456"));
		centre.findViewById(R.id.rl_receiving).performClick();
		idle(0);
		// txt_receive asks for confirmation before anything is sent.
		row(centre, "WNZ0000001004").findViewById(R.id.txt_receive).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		String asked = visibleTexts(confirm.getWindow().getDecorView());
		assertTrue(asked, asked.contains("签收确认\n是否签收该订单"));
		confirm.findViewById(R.id.btn_confirm).performClick();
		idle(0);

		// The signed order leaves the receiving tab, which drops from two rows to one.
		assertEquals(1, count(listed(centre), "WNZ"));
		centre.findViewById(R.id.rl_finish).performClick();
		idle(0);
		assertTrue(listed(centre).contains("WNZ0000001004"));
		// Status 5 with paystatus 1 and deliverstatus 1 is the query these tests use for finished
		// orders: the two already finished plus 1004 make 3.
		assertEquals(3, orders(5, 1, 1).size());
	}

	@Test
	public void signingForASecondOrderBeforeTheFirstIsAnsweredSignsBoth() {
		HistoryOrderActivity centre = openOrderCentre(launchAs("13800000001", "123456"));
		centre.findViewById(R.id.rl_receiving).performClick();
		idle(0);
		// Holding tasks in a queue makes both sign-for requests be sent before either is answered.
		ArrayDeque<Runnable> queued = new ArrayDeque<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		for (String order : new String[] { "WNZ0000001009", "WNZ0000001004" }) {
			row(centre, order).findViewById(R.id.txt_receive).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			ShadowDialog.getLatestDialog().cancel(); // the spinner, sent away with Back
		}
		// The queued tasks run in the order they were sent, and idle(0) afterwards delivers both
		// answers.
		while (!queued.isEmpty()) {
			queued.poll().run();
		}
		idle(0);

		assertEquals(0, count(listed(centre), "WNZ"));
		// Both signed orders join the two that were already finished: 2 + 2 = 4.
		assertEquals(4, orders(5, 1, 1).size());
	}

	@Test
	public void aTabShownAgainBeforeItsFirstQueryAnswersListsOnlyTheNewAnswer() {
		HistoryOrderActivity centre = openOrderCentre(launchAs("13800000001", "123456"));
		// The paid tab's first query is answered before four more orders are paid, but that answer
		// arrives after the tab was shown again. Only the newer answer's first page of five rows
		// may be listed, which is why 1003 must not be there.
		String paid = tabAnsweredLate(centre, R.id.rl_paying, () -> buyAndPay(4));
		assertEquals(paid, 5, count(paid, "WNZ"));
		assertFalse(paid.contains("WNZ0000001003"));
		String receiving = tabAnsweredLate(centre, R.id.rl_receiving,
				() -> TracePlatformApi.netOrderSignrecv(member().id, member().secret, 1004));
		// Order 1004 is signed in the meantime, so the receiving tab's newer answer lists only
		// 1009.
		assertEquals("WNZ0000001009", only(receiving));
		String finished = tabAnsweredLate(centre, R.id.rl_finish,
				() -> TracePlatformApi.netOrderSignrecv(member().id, member().secret, 1009));
		assertEquals(finished, 4, count(finished, "WNZ"));
		// Four finished rows, with 1009 (signed last) listed before 1004.
		assertTrue(finished, finished.indexOf("WNZ0000001009") < finished.indexOf("WNZ0000001004"));
	}

	@Test
	public void logisticsListsTheHistoryOfTheOrder() {
		HistoryOrderActivity centre = openOrderCentre(launchAs("13800000001", "123456"));
		centre.findViewById(R.id.rl_receiving).performClick();
		idle(0);
		// The logistics link of a row opens LogisticsActivity for that order.
		row(centre, "WNZ0000001004").findViewById(R.id.ll_logistics).performClick();
		LogisticsActivity logistics = next(centre);

		assertTrue(shown(logistics).contains("氯化钾\n订单编号: \nWNZ0000001004"));
		String steps = listed((ListView) logistics.findViewById(R.id.lv_logistics));
		// Steps are listed newest first, each as a time line followed by its description line.
		assertTrue(steps, steps.matches("(?s)20\\d\\d-\\d\\d-15 16:30:00\n商品已到达余杭区配送站\n.*-14 08:00:00\n商品已从杭州仓库发出\n"
				+ ".*-12 10:10:00\n订单已付款，等待发货\n.*-12 10:00:00\n订单已提交，等待付款\n"));
	}

	@Test
	public void payingIsRefusedWithNothingSelectedOrTooLittleMoney() {
		Activity main = launchAs("13800000001", "123456");
		PayActivity pay = payFromCart(main);
		// Every row starts ticked, so this one click clears them all and the total becomes 0.
		pay.findViewById(R.id.ll_state).performClick();
		assertTrue(shown(pay).contains("合计:0元"));
		pay.findViewById(R.id.btn_jiesuan).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		// The first try with nothing ticked shows one prompt, and closing it and trying again
		// shows a different prompt.
		assertTrue(visibleTexts(refused.getWindow().getDecorView()).contains("未选择商品"));
		refused.findViewById(R.id.btn_confirm).performClick();
		pay.findViewById(R.id.btn_jiesuan).performClick();
		assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请选择商品"));
		// Neither refused try paid anything: both unpaid orders remain.
		assertEquals(2, orders(1, 0, 0).size());

		// Member 3's balance of 100 cannot cover the 3500 total, so the server's refusal is shown
		// and the balance is left unchanged.
		Activity poor = launchAs("13800000003", "000003");
		PayActivity poorPay = payFromCart(poor);
		assertTrue(shown(poorPay).contains("合计:3500元"));
		poorPay.findViewById(R.id.btn_jiesuan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idle(0);
		assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("余额不足"));
		assertEquals(100, account().balance, 0.001);

		// A pay screen that could not load its orders says so, and 全选 then selects nothing.
		int port = server.port();
		// Restarting on the same port keeps the wnz.api.url property valid. The finally block
		// brings the server back even when payFromCart throws, so later tests still have one.
		server.stop();
		PayActivity offline;
		try {
			offline = payFromCart(poor);
		} finally {
			server = StubServer.start(port);
		}
		assertEquals("网络不好", ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.ll_state).performClick();
		// After a failed load the list has no rows, so 全选 leaves it empty.
		assertEquals(0, ((ListView) offline.findViewById(R.id.lVi_orderList)).getCount());
	}

	@Test
	public void aDeleteOrReceiptTheServerRefusesShowsWhy() {
		HistoryOrderActivity centre = openOrderCentre(launchAs("13800000001", "123456"));
		View gone = row(centre, "WNZ0000001001");
		TracePlatformApi.netOrderDelete(member().id, member().secret, 1001); // deleted on another phone
		// This row was read before the delete on the server, so the tap sends a request for an
		// order that is already gone.
		gone.findViewById(R.id.txt_deleter).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idle(0);
		assertEquals("删除订单失败", ShadowToast.getTextOfLatestToast());
		// After the refusal the list no longer shows the order the server removed.
		assertEquals("WNZ0000001002", only(listed(centre)));

		centre.findViewById(R.id.rl_receiving).performClick();
		idle(0);
		View signed = row(centre, "WNZ0000001004");
		TracePlatformApi.netOrderSignrecv(member().id, member().secret, 1004); // signed on another phone
		signed.findViewById(R.id.txt_receive).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idle(0);
		// The order is no longer in the shipped state, so the server refuses, and the message is
		// shown as a toast.
		assertEquals("该订单尚未发货，不能签收", ShadowToast.getTextOfLatestToast());
		String receiving = listed(centre);
		// The receiving list still shows 1004 among its two rows after the refusal.
		assertTrue(receiving, receiving.contains("WNZ0000001004") && count(receiving, "WNZ") == 2);
	}

	// --- helpers

	private static HistoryOrderActivity openOrderCentre(Activity main) {
		GridView grid = (GridView) main.findViewById(R.id.gv_fragment_home_functionGV);
		// Position 1 of the home grid is the order-centre tile, and next picks up the activity it
		// starts.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		return next(main);
	}

	/**
	 * Taps a tab, then another, then the tab again. The tab's query of the first tap is answered
	 * before meanwhile changes the server, but the answer comes in after the tab is shown again.
	 */
	private static String tabAnsweredLate(HistoryOrderActivity centre, int tab, Runnable meanwhile) {
		// Every task started from here on waits in this queue until it is run by hand.
		ArrayDeque<Runnable> queued = new ArrayDeque<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		centre.findViewById(tab).performClick();
		idle(0);
		// pollLast takes the query queued by the first tap, leaving nothing from it in the queue.
		Runnable first = queued.pollLast();
		// Showing another tab and then this tab again queues two more queries. Neither has run
		// yet.
		centre.findViewById(R.id.rl_unpay).performClick();
		idle(0);
		centre.findViewById(tab).performClick();
		// The first query's background work runs now, before meanwhile changes the server. idle(0)
		// then delivers its answer after the tab was shown again.
		first.run();
		meanwhile.run();
		idle(0);
		// The queries queued after the first one run against the changed server, and the last
		// idle(0) delivers their answers.
		while (!queued.isEmpty()) {
			queued.poll().run();
		}
		idle(0);
		// The run-at-once executor is restored, so the calling test's later steps do not queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return listed(centre);
	}

	/** Opens the cart tab and taps 去结算. */
	private static PayActivity payFromCart(Activity main) {
		main.findViewById(R.id.radio_button1).performClick();
		idle(0);
		main.findViewById(R.id.btn_submit).performClick();
		return next(main);
	}

	private static String shown(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The order list of the tab on show. */
	private static ListView rows(Activity centre) {
		// The four tab fragments share one screen. The tab on show is the one fragment that is not
		// hidden.
		for (int id : new int[] { R.id.frg_unpayorder, R.id.frg_payedOrder, R.id.frg_unreceiveOrder, R.id.frg_finishOrder }) {
			Fragment tab = ((FragmentActivity) centre).getSupportFragmentManager().findFragmentById(id);
			if (!tab.isHidden()) {
				return (ListView) tab.getView().findViewById(R.id.lv_orderList);
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** What each row of the tab on show says, all rows, as the list hands them out. */
	private static String listed(Activity centre) {
		return listed(rows(centre));
	}

	private static String listed(ListView list) {
		StringBuilder out = new StringBuilder();
		Adapter adapter = list.getAdapter();
		// Header and footer positions are skipped. Each row is built fresh with a null
		// convertView, so rows scrolled off screen are read too.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.append(visibleTexts(adapter.getView(i, null, list)));
		}
		return out.toString();
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty strings, so a match at the very end still counts:
		// "aWNZbWNZ" splits into a, b and an empty string, 3 − 1 = 2.
		return text.split(part, -1).length - 1;
	}

	/** The order number of the only order listed. */
	private static String only(String listed) {
		assertEquals(listed, 1, count(listed, "WNZ"));
		// Order numbers are WNZ followed by ten digits, 13 characters in all, as in WNZ0000001002.
		return listed.substring(listed.indexOf("WNZ"), listed.indexOf("WNZ") + 13);
	}

	/** The row on screen that shows the given text. */
	private static View row(Activity centre, String text) {
		ListView list = rows(centre);
		// Only the children currently laid out are searched, so the row must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The load-more footer of an order list (the adapter hands back the footer view itself). */
	private static View footer(ListView list) {
		Adapter adapter = list.getAdapter();
		// The last adapter position is the load-more footer.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	@SuppressWarnings("unchecked")
	private static List<Order> orders(int status, int paystatus, int deliverstatus) {
		// Page 1 with up to 50 orders, which is enough to read the whole result of each query used
		// here.
		return (List<Order>) TracePlatformApi.netOrderQuery(member().id, member().secret, status, paystatus, deliverstatus, 1, 50, "", "").obj;
	}

	private static Wonongbao account() {
		return (Wonongbao) TracePlatformApi.netAccountGet(member().id, member().secret).obj;
	}
}
