/*
 * Checks the main screen reached after auto-login: banner timing and taps, the unpaid-order badge,
 * the cart and user tabs, tile actions, the exit prompt and the self-update flow. The banner timer
 * and the update download run on their own threads. Those tests therefore poll in real time,
 * sleeping briefly and running main-looper work until the expected change shows or a poll limit is
 * reached. The update tests compare the saved download with the served file by length. The
 * large-update test first builds a padded copy so that the served file exceeds 22 MB.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevik.wnz.activity.BuylistActivity;
import com.selnevik.wnz.activity.NewsActivity;
import com.selnevik.wnz.activity.PayActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.Userinfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The main screen as the app opens it after auto-login: home, cart and user tabs, update, exit. */
public class MainScreenTest extends ShopTestBase {

	@Test
	public void homeBannerPagesTheAdsEveryThreeSecondsAndATapOpensTheAdsBrand() throws Exception {
		Activity main = launchAs("13800000001", "123456");
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		// Three ads make three pages and three indicator dots.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());

		int[] brandOfPage = { 11, 0, 13 }; // the ads' linkurl: "11", a web address, "13"
		// Two turns check that the pager keeps advancing and wraps: page p moves to (p+1) mod 3,
		// so page 2 returns to 0.
		for (int turn = 0; turn < 2; turn++) {
			int from = pager.getCurrentItem();
			// Up to 100 polls of 50 ms give the three-second timer about five seconds to turn the
			// page.
			for (int i = 0; i < 100 && pager.getCurrentItem() == from; i++) {
				Thread.sleep(50); // the pager's timer runs on its own thread, in real time
				idle(0);
			}
			int page = pager.getCurrentItem();
			assertEquals((from + 1) % 3, page);
			// Only the current page's dot uses the selected drawable.
			assertEquals(R.drawable.splash_radio_sel, shadowOf(dots.getChildAt(page).getBackground()).getCreatedFromResId());

			// The tapped ad opens the brand list with its brandid. The page whose link is a web
			// address is expected to pass 0.
			banner(pager).performClick();
			idle(0);
			Intent buy = shadowOf(main).getNextStartedActivity();
			assertEquals(BuylistActivity.class.getName(), buy.getComponent().getClassName());
			assertEquals(brandOfPage[page], buy.getIntExtra("brandid", -1));
		}
	}

	@Test
	public void homeBadgeCountsTheUnpaidOrdersEachTimeHomeIsShown() {
		Activity main = launchAs("13800000001", "123456");
		GridView grid = (GridView) main.findViewById(R.id.gv_fragment_home_functionGV);
		// The badge text comes before the tile name, so two unpaid orders read as 2 and then the
		// name.
		assertEquals("2\n订单中心\n", visibleTexts(grid.getChildAt(1)));

		Userinfo user = member();
		// Paying order 1001 straight through the API leaves one unpaid order, and the direct call
		// must return code 000.
		assertEquals("000", TracePlatformApi.netOrderPay(user.id, user.secret, new ArrayList<>(Arrays.asList(1001))).code);
		// Going to the cart and back to home refreshes the badge, which now reads 1.
		main.findViewById(R.id.radio_button1).performClick();
		idle(0);
		main.findViewById(R.id.radio_button0).performClick();
		idle(0);
		assertEquals("1\n订单中心\n", visibleTexts(grid.getChildAt(1)));
	}

	@Test
	public void cartTabListsTheUnpaidOrdersAndGoesToPay() {
		Activity main = launchAs("13800000001", "123456");
		main.findViewById(R.id.radio_button1).performClick();
		idle(0);
		// The home grid is hidden while the cart tab shows.
		assertFalse(main.findViewById(R.id.gv_fragment_home_functionGV).isShown());
		ListView orders = (ListView) main.findViewById(R.id.lv_orderlist);
		assertTrue(orders.isShown());
		// The cart lists this member's two unpaid orders, identified by their order numbers.
		assertEquals(2, orders.getAdapter().getCount());
		String texts = visibleTexts(orders);
		assertTrue(texts, texts.contains("WNZ0000001001") && texts.contains("WNZ0000001002"));

		main.findViewById(R.id.btn_submit).performClick();
		// Submit starts the payment screen.
		assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMemberWithNothingUnpaidSeesNoBadgeAndAnEmptyCart() {
		Activity main = launchAs("13800000002", "654321");
		GridView grid = (GridView) main.findViewById(R.id.gv_fragment_home_functionGV);
		// With no unpaid orders, the tile shows only its name.
		assertEquals("订单中心\n", visibleTexts(grid.getChildAt(1)));
		main.findViewById(R.id.radio_button1).performClick();
		idle(0);
		assertFalse(main.findViewById(R.id.lv_orderlist).isShown());
		assertTrue(main.findViewById(R.id.rl_nuorder).isShown());
	}

	@Test
	public void userTabShowsTheMemberAndTheBalanceTheServerHolds() {
		Activity main = launchAs("13800000001", "123456");
		main.findViewById(R.id.radio_button2).performClick();
		idle(0);
		assertEquals("个人中心", ((TextView) main.findViewById(R.id.topbar_tv_title)).getText().toString());
		assertEquals("张三", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("浙江省杭州市余杭区良渚镇农资路1号", ((TextView) main.findViewById(R.id.tv_addr)).getText().toString());
		assertEquals("￥23015.5", ((TextView) main.findViewById(R.id.tv_wnbye)).getText().toString());
		assertTrue(main.findViewById(R.id.tv_wnbye).isShown());
	}

	@Test
	public void newsTileLoadsTheNewsPageAndFollowsItsLinksInPlace() {
		Activity main = launchAs("13800000001", "123456");
		GridView grid = (GridView) main.findViewById(R.id.gv_fragment_home_functionGV);
		// Tile 5 opens the news page.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		NewsActivity news = next(main);
		assertEquals("农业热点", ((TextView) news.findViewById(R.id.topbar_tv_title)).getText().toString());
		WebView web = (WebView) news.findViewById(R.id.wv_news);
		assertEquals("http://news.portal.example/feed/", shadowOf(web).getLastLoadedUrl());

		// Returning true means the link is loaded in this same WebView rather than handed
		// elsewhere, and it becomes the last loaded URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.portal.example/feed/1.html"));
		assertEquals("http://news.portal.example/feed/1.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).setCanGoBack(true); // Robolectric's WebView keeps no history of its loads
		// Back with history goes back once inside the WebView and keeps the screen open.
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(news.isFinishing());
	}

	@Test
	public void shopHelperTileOnlyShowsItsHint() {
		Activity main = launchAs("13800000001", "123456");
		GridView grid = (GridView) main.findViewById(R.id.gv_fragment_home_functionGV);
		// Tile 3 starts no screen. It only shows a hint, whose confirm button dismisses it.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		hint.findViewById(R.id.btn_confirm).performClick();
		assertFalse(hint.isShowing());
	}

	@Test
	public void backOnTheMainScreenAsksBeforeExiting() {
		Activity main = launchAs("13800000001", "123456");
		// Back asks first: the negative button keeps the screen and the positive one finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionDownloadsWithProgressThenOpensTheInstaller() throws Exception {
		// External storage is mounted so the download can be saved. This member is offered a newer
		// version at launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = launchAs("13800000002", "654321");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提醒", shadowOf(prompt).getTitle().toString());
		// Accepting the prompt starts the download with its progress notification.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TreeSet<Integer> progress = download(main);
		// The file comes in a few reads (4 KB at most each), so the bar shows 0% and at least one step.
		assertTrue(progress.toString(), progress.size() >= 2 && progress.first() == 0);
		assertInstalling(main, new File("target/resources.ap_"));
	}

	@Test
	public void aTenthMinorReleaseOfMoreThan21MbIsOfferedOverTheNinthAndInstalled() throws Exception {
		// 22 << 20 is 22 × 1,048,576 = 23,068,672 bytes of zeros, so the copy exceeds 22 MB.
		File update = padded(new File("target/resources.ap_"), new File("target/WNZ-22MB.apk"), 22 << 20);
		LXCYApplication app = LXCYApplication.getInstance();
		// The installed version name is set to 9.9 before launch, since the offer is compared with
		// it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.9";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = launchAs("13800000004", "444444");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提醒", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		download(main);
		assertInstalling(main, update);
	}

	@Test
	public void updateWithoutAnSdCardOnlySaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity main = launchAs("13800000002", "654321");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("请先安装SD卡！", ShadowToast.getTextOfLatestToast());
		NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
	}

	/** Watches the update download until the installer starts; the percentages its bar showed. */
	private static TreeSet<Integer> download(Activity main) throws InterruptedException {
		// Polls up to 200 times, 25 ms apart, and stops once the installer intent is queued. peek
		// leaves the intent for assertInstalling to take.
		NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		TreeSet<Integer> progress = new TreeSet<>();
		for (int i = 0; i < 200 && shadowOf(main).peekNextStartedActivity() == null; i++) {
			// Notification 0 carries the progress view. Applying its RemoteViews gives real views
			// whose bar and text are read, and the text must match the largest percentage seen,
			// which holds while progress only grows.
			Notification note = shadowOf(notes).getNotification(0);
			if (note != null && note.contentView != null) {
				View shown = note.contentView.apply(main, null);
				progress.add(((ProgressBar) shown.findViewById(R.id.proprogress)).getProgress());
				assertEquals(progress.last() + "%", ((TextView) shown.findViewById(R.id.ratetext)).getText().toString());
			}
			Thread.sleep(25); // the download runs on its own thread; its progress arrives one message at a time
			// runOneTask handles a single queued message, so each progress step is seen before the
			// next one replaces it.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The notification is cancelled once the download ends.
		assertNull(shadowOf(notes).getNotification(0));
		return progress;
	}

	/** The installer was opened on the downloaded copy of the served file. */
	private static void assertInstalling(Activity main, File served) {
		// The download is saved under WoNongZiUpdate on external storage. Equal length with the
		// served file shows it arrived whole.
		File apk = new File(Environment.getExternalStorageDirectory(), "WoNongZiUpdate/WNZ.apk");
		assertEquals(served.length(), apk.length());
		// The installer is an ACTION_VIEW intent on the file's URI with the package-archive MIME
		// type.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** A copy of the package grown to more than size bytes by a stored entry of zeros. */
	private static File padded(File apk, File copy, int size) throws IOException {
		// The CRC of the zeros is computed first, because a STORED entry must carry its size and
		// CRC before its data is written.
		byte[] zeros = new byte[size];
		CRC32 crc = new CRC32();
		crc.update(zeros);
		try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				ZipEntry same = new ZipEntry(entry);
				// The compressed size is cleared to -1, since the entry is compressed again on
				// write and the old size would not match.
				same.setCompressedSize(-1);
				out.putNextEntry(same);
				out.write(in.getInputStream(entry).readAllBytes());
			}
			ZipEntry padding = new ZipEntry("assets/padding");
			padding.setMethod(ZipEntry.STORED);
			padding.setSize(size);
			padding.setCrc(crc.getValue());
			out.putNextEntry(padding);
			out.write(zeros);
		}
		return copy;
	}

	/** The banner of the page the pager is on (pages lie one pager width apart). */
	private static View banner(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page's left edge lies at its index times the pager width, so the child in view is
			// the one at currentItem × width. With width 480, page 2 starts at 960.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return page.findViewById(R.id.banner);
			}
		}
		// Reaching here means no child lies at the current page's offset.
		throw new AssertionError("no page " + pager.getCurrentItem());
	}
}
