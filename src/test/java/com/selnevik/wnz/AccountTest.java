/*
 * Drives the account screens of a member logged in through the launcher and checks each figure
 * against what the stub server returns for the same query made directly through TracePlatformApi.
 * Screens are reached by tapping home tiles or list rows. Expected values are read from the server
 * at test time rather than fixed, except the all-time totals, which follow the fixture data.
 * pickMonth and records shift a Calendar by the same number of months, so the screen and the
 * direct query always ask for the same year and month. The credit-list test stops the server and
 * restarts it on the same port inside finally, so later tests can still reach it.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnevik.wnz.activity.OrderRecordActivity;
import com.selnevik.wnz.activity.ShophelperActivity;
import com.selnevik.wnz.activity.WonbActivity;
import com.selnevik.wnz.activity.WonblistActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.stub.StubServer;
import com.selnevik.wnz.vo.OrderRecordList;
import com.selnevik.wnz.vo.OrderSort;
import com.selnevik.wnz.vo.WNBList;
import com.selnevik.wnz.vo.Wonongbao;
import com.selnevik.wnz.vo.WnbListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Coin summary, coin records, order statistics, and the shop-helper screen. */
public class AccountTest extends ShopTestBase {

	/** Taps a home tile (2 沃农宝, 4 统计报表) and brings up the screen it opens. */
	private static <T extends Activity> T tile(Activity main, int position) {
		// The tile is clicked through the grid so that the grid's item-click listener runs. The
		// position serves as the child index, the position and the item id.
		GridView grid = (GridView) main.findViewById(R.id.gv_fragment_home_functionGV);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return next(main);
	}

	/** Opens the screen's ll_date picker, turns it to the month monthsBack before now and confirms. */
	private static Dialog pickMonth(Activity screen, int monthsBack) {
		// The dialog is read right after the click, so getLatestDialog is the picker this click
		// showed and not an earlier dialog.
		screen.findViewById(R.id.ll_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Calendar.add also rolls the year: from January, monthsBack 1 gives December of the
		// previous year.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsBack);
		((DatePicker) picker.findViewById(R.id.dp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		// OK triggers a reload. idle(0) lets that reload finish before callers read the screen.
		picker.findViewById(R.id.btn_ok).performClick();
		idle(0);
		// The picker is returned so callers can check its title and texts after confirming.
		return picker;
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The server's whole record list of a type for the month monthsBack before now. */
	private static WNBList records(int type, int monthsBack) {
		// Calendar.MONTH is zero-based while the API takes 1 to 12, hence the +1. Page 0 with size
		// 100 asks for a month's records in one call, so voList is the full list to compare
		// against. The tests compare type 2 with the expense figures and type 1 with the recharge
		// figures.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsBack);
		return (WNBList) TracePlatformApi.netWNblistQuery(member().id, member().secret, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, type, 0, 100, "1").obj;
	}

	@Test
	public void theCoinSummaryShowsTheMembersAccountAndRecords() {
		// Tile 2 opens the coin summary for the member that launchAs started the app as.
		WonbActivity wonb = tile(launchAs("13800000001", "123456"), 2);

		// The account is fetched straight from the server, so the expected figures follow whatever
		// the fixture holds.
		Wonongbao account = (Wonongbao) TracePlatformApi.netAccountGet(member().id, member().secret).obj;
		assertEquals(account.balance + "", text(wonb, R.id.txt_balance));
		// Credit is the unused part of the line, creditline minus debt. String concatenation
		// leaves the number format to the value's own toString.
		assertEquals(account.creditline - account.debt + "", text(wonb, R.id.txt_credit));
		assertEquals(records(2, 0).monthMoney + "", text(wonb, R.id.txt_monthExpend));
		assertEquals(records(1, 0).monthMoney + "", text(wonb, R.id.txt_monthRecharge));
		// All the member's records in shop-data.json: 5000+30000+20000, 3600+2100+13000+9600+4200+7000, 10+5.5.
		assertEquals("55000.0", text(wonb, R.id.txt_totalRecharge));
		assertEquals("39500.0", text(wonb, R.id.txt_totalExpend));
		assertEquals("15.5", text(wonb, R.id.txt_totalRedpackge));

		// Recharge and repay are both tapped, and getNextStartedActivity returning null shows that
		// neither started a screen.
		wonb.findViewById(R.id.txt_recharge).performClick();
		wonb.findViewById(R.id.txt_repay).performClick();
		assertNull(shadowOf(wonb).getNextStartedActivity());
	}

	@Test
	public void theExpenseRecordsComeByDayLoadMoreByCursorAndReloadForAnotherMonth() {
		// Eleven bags bought and paid today make thirteen expense records this month.
		buyAndPay(11);

		WonbActivity wonb = tile(launchAs("13800000001", "123456"), 2);
		// Tapping the expense total opens the record list for expense records.
		wonb.findViewById(R.id.ll_totalExpend).performClick();
		WonblistActivity list = next(wonb);
		WNBList month = records(2, 0);
		assertEquals("消费记录", text(list, R.id.txt_name));
		assertEquals(month.monthAmount + "", text(list, R.id.txt_totalNumber));
		assertEquals(month.monthMoney + "", text(list, R.id.txt_totalPrice));
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		// Position 0 and the last position are not records: the loop below skips both, and the
		// last one is clicked to load more. So count minus 2 is the number of records, and the
		// first page holds ten of the thirteen. Splitting on the day-header marker gives one more
		// piece than there are headers, so 2 means exactly one header.
		assertEquals(10, rows.getCount() - 2);
		// The bags bought today share one day header.
		assertEquals(2, visibleTexts(rows).split("日-周").length);

		// The last row is built through the adapter and clicked to ask for the page after the
		// first ten. idle(0) lets that page arrive.
		rows.getAdapter().getView(rows.getCount() - 1, null, rows).performClick();
		idle(0);
		// After the second page, the shown ids must equal the server's ids in the server's order.
		// This catches records lost, doubled or reordered at the page boundary.
		List<Integer> shownIds = new ArrayList<Integer>(), serverIds = new ArrayList<Integer>();
		for (int i = 1; i < rows.getCount() - 1; i++) {
			shownIds.add(((WnbListItem) rows.getItemAtPosition(i)).id);
		}
		for (WnbListItem item : month.voList) {
			serverIds.add(item.id);
		}
		assertEquals(serverIds, shownIds);

		pickMonth(list, 1);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		// The month label is zero-padded to two digits, so January reads 01.
		assertEquals(String.format("%02d", last.get(Calendar.MONTH) + 1), text(list, R.id.txt_month));
		assertEquals(records(2, 1).monthMoney + "", text(list, R.id.txt_totalPrice));
		// The pattern pins two of last month's records, each a day header followed by goods name,
		// count and price. (?s) lets .* cross lines, and the message prints the texts when the
		// match fails.
		assertTrue(visibleTexts(rows), visibleTexts(rows).matches(
				"(?s)(.*\n)?18日-周.\n硫酸钾\n2\n7000.0元\n12日-周.\n氯化钾\n5\n13000.0元\n.*"));

		// Another month picked while this month's load-more is on its way shows none of its rows.
		pickMonth(list, 0);
		// This load-more is still pending when last month is picked again.
		rows.getAdapter().getView(rows.getCount() - 1, null, rows).performClick();
		pickMonth(list, 1);
		// The count must be exactly last month's list. If the late page for the current month were
		// added, the count would be higher.
		assertEquals(records(2, 1).voList.size(), rows.getCount() - 2);
	}

	@Test
	public void theCreditListPicksOnlyAYearAndFailedLoadsShowTheNoNetworkPanels() {
		Activity main = launchAs("13800000001", "123456");
		WonbActivity wonb = tile(main, 2);
		wonb.findViewById(R.id.ll_credit).performClick();
		WonblistActivity credit = next(wonb);
		assertEquals("信贷记录", text(credit, R.id.txt_name));
		// The credit payment of last month is in its year; the year before has none.
		Dialog picker = pickMonth(credit, 1);
		// The credit list's picker has its own title and shows only a year, and that year must
		// match the screen's year label.
		assertEquals("选择年份", ((TextView) picker.findViewById(R.id.txt_title)).getText());
		assertEquals(text(credit, R.id.txt_year), visibleTexts(picker.findViewById(R.id.dp_date)).trim());
		assertTrue(visibleTexts(credit.findViewById(R.id.lv_list)).contains("信贷支付\n500.0元"));
		// Thirteen months back is always exactly one year before one month back. That year has no
		// credit records, so only the two non-record rows remain.
		pickMonth(credit, 13);
		assertEquals(2, ((ListView) credit.findViewById(R.id.lv_list)).getCount());

		// The report screen is opened before the server stops, so it is there to reload while the
		// network is down.
		OrderRecordActivity report = tile(main, 4);
		// The port is kept so that the restarted server answers at the address the app already
		// uses.
		int port = server.port();
		server.stop();
		WonblistActivity recharges;
		try {
			// Both loads run with the server down: opening the recharge list and picking a month
			// on the report.
			wonb.findViewById(R.id.ll_totalRecharge).performClick();
			recharges = next(wonb);
			pickMonth(report, 1);
		} finally {
			// Restarting in finally keeps the server up for later tests even if a step above
			// throws.
			server = StubServer.start(port);
		}
		assertEquals("亲， 网络状态不佳吗，请稍后在试", ShadowToast.getTextOfLatestToast());
		// Each failed screen must show the no-network panel and hide its list. Both are checked,
		// so a screen showing both panels fails.
		assertTrue(shown(recharges, R.id.rl_nuwifi) && !shown(recharges, R.id.rl_orderlist));
		assertTrue(shown(report, R.id.rl_nuwifi) && !shown(report, R.id.lv_orderlist));

		// The retry button reloads now that the server is back. The list replaces the panel again,
		// and a recharge record appears.
		recharges.findViewById(R.id.btn_redata).performClick();
		idle(0);
		assertTrue(shown(recharges, R.id.rl_orderlist) && !shown(recharges, R.id.rl_nuwifi));
		assertTrue(visibleTexts(recharges.findViewById(R.id.lv_list)).contains("柜台充值\n20000.0元"));
	}

	@Test
	public void orderStatisticsShowTheMonthsGoodsAndAMonthWithoutOrdersShowsTheEmptyPanel() {
		// Tile 4 opens order statistics on the current month, which is why back 0 needs no pick.
		OrderRecordActivity report = tile(launchAs("13800000001", "123456"), 4);
		ListView rows = (ListView) report.findViewById(R.id.lv_orderlist);
		for (int back : new int[] {0, 1}) {
			if (back > 0) {
				pickMonth(report, back);
			}
			// The month is computed the same way pickMonth sets it, so totals and goods rows are
			// compared for the same month.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -back);
			OrderRecordList stat = (OrderRecordList) TracePlatformApi.netOrderrecordQuery(member().id,
					member().secret, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1).obj;
			assertEquals(stat.totalNumber + "", text(report, R.id.txt_totalNumber));
			assertEquals(stat.totalPirce + "", text(report, R.id.txt_totalPrice));
			StringBuilder goods = new StringBuilder();
			// Each goods row is expected as name, number and price with 元, one per line, in the
			// server's order. The whole list text must equal this string.
			for (OrderSort sort : stat.list) {
				goods.append(sort.name).append('\n').append(sort.number).append('\n').append(sort.price).append("元\n");
			}
			// Both months must have goods, otherwise the equality would pass on two empty strings.
			assertTrue(stat.list.size() > 0);
			assertEquals(goods.toString(), visibleTexts(rows));
		}

		// The member's first order was paid two months ago.
		pickMonth(report, 3);
		// Three months back comes before that first order, so the empty panel replaces the list
		// and the count reads 0.
		assertTrue(shown(report, R.id.rl_nuorder) && !shown(report, R.id.lv_orderlist));
		assertEquals("0", text(report, R.id.txt_totalNumber));
	}

	@Test
	public void theShopHelperSwitchesItsFourTabs() {
		// Nothing in the app opens this screen, so it is started directly.
		ShophelperActivity helper = Robolectric.setupActivity(ShophelperActivity.class);
		// tabs[i] and pages[i] pair by index: pressing tab i should show fragment i only.
		int[] tabs = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3};
		int[] pages = {R.id.fragment_all, R.id.fragment_sheqian, R.id.fragment_mairu, R.id.fragment_maichu};
		Fragment all = helper.getSupportFragmentManager().findFragmentById(R.id.fragment_all);
		// These are the first fragment's fixed rows, read before any tab is pressed.
		assertEquals("13日-周三\n购买化肥\n-1389.00\n12日-周二\n充值沃农宝\n20000.00\n李三-购买化肥未付款\n5890.00\n",
				visibleTexts(all.getView()));

		// The tabs are visited in the order 1, 2, 3 and then back to 0, so returning to the first
		// tab is checked too.
		for (int tab : new int[] {1, 2, 3, 0}) {
			helper.findViewById(tabs[tab]).performClick();
			idle(0);
			for (int i = 0; i < 4; i++) {
				Fragment page = helper.getSupportFragmentManager().findFragmentById(pages[i]);
				// On each pass exactly one page is visible. The selected tab's text takes the
				// shophelper_tab colour and the others are white.
				assertEquals(i == tab, page.getView().getVisibility() == View.VISIBLE);
				int colour = helper.getResources().getColor(i == tab ? R.color.shophelper_tab : R.color.white);
				assertEquals(colour, ((RadioButton) helper.findViewById(tabs[i])).getCurrentTextColor());
			}
		}
	}
}
