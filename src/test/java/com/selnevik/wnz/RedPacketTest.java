/*
 * Covers the red-packet flow: scanning a label with the scanner screen, opening the packet, the
 * success and fail screens, the trace web page, and the member's red-packet list, checking the
 * balance through TracePlatformApi. showCode turns a text into a synthetic camera preview frame,
 * so the scanner decodes it as if the camera saw it. scanAndOpen chains the steps main → scanner →
 * packet screen → result screen, each one picked up with next. Codes are LINK followed by a label
 * number. The tests cover a claimable label, one that is already opened, and unknown or malformed
 * ones.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnevik.wnz.activity.CaptureActivity;
import com.selnevik.wnz.activity.NewsActivity;
import com.selnevik.wnz.activity.RedpackgeActivity;
import com.selnevik.wnz.activity.RedpackgeFailActivity;
import com.selnevik.wnz.activity.RedpackgeSuccessActivity;
import com.selnevik.wnz.activity.RedpackgelistActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.vo.Wonongbao;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class RedPacketTest extends ShopTestBase {
	/**
	 * Every scanned code begins with this prefix, and the trace page is expected to load the whole
	 * scanned text.
	 */
	private static final String LINK = "http://www.shop.example/t/";

	/** Shows the open scanner a QR code of text as an NV21 preview frame; returns the screen it opened. */
	private static <T extends Activity> T showCode(CaptureActivity capture, String text) throws Exception {
		// The scanner's camera is a private field, read by reflection to reach its preview size
		// and its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The matrix has the preview's size, so each matrix cell maps onto one luminance byte of
		// the frame.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame holds width × height luminance bytes followed by half as many chroma
		// bytes: a 4 × 2 preview takes 8 + 4 = 12 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral chroma value. The luminance part is written over next.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luminance 0 and light ones 255, giving the decoder the
				// sharpest possible contrast.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A decoded code finishes the scanner, and the screen it started is returned.
		assertTrue(capture.isFinishing());
		return next(capture);
	}

	/** From the main screen: 扫一扫, show the code, tap the red packet; returns the result screen. */
	private static <T extends Activity> T scanAndOpen(Activity main, String text) throws Exception {
		main.findViewById(R.id.rl_scan).performClick();
		RedpackgeActivity packet = showCode((CaptureActivity) next(main), text);
		// iv_chai opens the packet. idle(0) lets the request's answer start the result screen.
		packet.findViewById(R.id.iv_chai).performClick();
		idle(0);
		return next(packet);
	}

	@Test
	public void scanningAnUnclaimedLabelCreditsItsMoneyAndGoOnScansAgain() throws Exception {
		Activity main = launchAs("13800000001", "123456");
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);// the scanner covers it
		RedpackgeSuccessActivity success = scanAndOpen(main, LINK + "WNZ1000101");
		// The label credits 8.8, shown on the success screen.
		assertEquals("8.8", ((TextView) success.findViewById(R.id.tv_monney)).getText().toString());

		success.findViewById(R.id.btn_trace).performClick();
		NewsActivity trace = next(success);
		assertEquals(LINK + "WNZ1000101", shadowOf((WebView) trace.findViewById(R.id.wv_news)).getLastLoadedUrl());

		success.findViewById(R.id.btn_goon).performClick();
		assertTrue(success.isFinishing());
		// After btn_goon closes the success screen, resuming the main screen sends it straight
		// back to the scanner.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertTrue(next(main) instanceof CaptureActivity);

		main.findViewById(R.id.radio_button2).performClick();
		idle(0);
		// The user tab shows the old balance plus the packet: 23015.5 + 8.8 = 23024.3.
		assertTrue(visibleTexts(main.findViewById(R.id.fragment_user)).contains("￥23024.3"));
	}

	@Test
	public void theTracePageLoadsTheScannedLinkAndHandsOnItsLinks() throws Exception {
		RedpackgeFailActivity opened = scanAndOpen(launchAs("13800000001", "123456"), LINK + "WNZ1000103");
		opened.findViewById(R.id.btn_source).performClick();
		NewsActivity trace = next(opened);
		assertTrue(visibleTexts(trace.getWindow().getDecorView()).contains("产品溯源"));
		WebView web = (WebView) trace.findViewById(R.id.wv_news);
		assertEquals(LINK + "WNZ1000103", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// For this link shouldOverrideUrlLoading returns true and hands the link to an ACTION_VIEW
		// intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.shop.example/"));
		Intent browser = shadowOf(trace).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.shop.example/", browser.getDataString());

		// A link under the scanned one opens another trace screen, with JavaScript on, instead of
		// a browser.
		client.shouldOverrideUrlLoading(web, LINK + "WNZ1000103/more");
		NewsActivity more = next(trace);
		WebView moreWeb = (WebView) more.findViewById(R.id.wv_news);
		assertEquals(LINK + "WNZ1000103/more", shadowOf(moreWeb).getLastLoadedUrl());
		assertTrue(moreWeb.getSettings().getJavaScriptEnabled());
		shadowOf(moreWeb).getWebViewClient().shouldOverrideUrlLoading(moreWeb, "http://www.shop.example/x");
		// Following the given link from the second trace screen finishes that screen.
		assertTrue(more.isFinishing());
	}

	@Test
	public void myRedPacketsShowTheTotalAndLoadMoreSaysWhenThereAreNoMore() {
		Activity main = launchAs("13800000001", "123456");
		main.findViewById(R.id.radio_button2).performClick();
		idle(0);
		main.findViewById(R.id.ll_luckymonney).performClick();
		RedpackgelistActivity list = next(main);
		assertEquals("张三", ((TextView) list.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("15.5", ((TextView) list.findViewById(R.id.txt_monery)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.lv_luckmonery_list);
		// Each record row shows its source label, a date line and the amount as +10.0元.
		assertTrue(visibleTexts(rows.getChildAt(1)).matches("红包来源: WNZ1000103\\n\\d{4}-.*\\n\\+10.0元\\n"));
		assertTrue(visibleTexts(rows.getChildAt(2)).startsWith("红包来源: WNZ1000104\n"));

		((View) rows.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// The footer's click asks for the next page. The test expects none, so a toast says so.
		idle(0);
		assertEquals("没有更多红包了", ShadowToast.getTextOfLatestToast());
		// The adapter count stays at 4, so the empty page added no rows.
		assertEquals(4, rows.getAdapter().getCount());
	}

	@Test
	public void anOpenedUnknownOrMalformedCodeGivesNoMoneyAndSaysWhy() throws Exception {
		Activity main = launchAs("13800000001", "123456");
		RedpackgeFailActivity used = scanAndOpen(main, LINK + "WNZ1000103");
		// An already opened label leads to the fail screen with its reason, and btn_source stays
		// visible.
		assertTrue(visibleTexts(used.getWindow().getDecorView()).contains("这个红包已经被拆过啦"));
		assertEquals(View.VISIBLE, used.findViewById(R.id.btn_source).getVisibility());
		used.findViewById(R.id.btn_record).performClick();
		assertTrue(used.isFinishing());

		RedpackgeFailActivity failed = null;
		// An unknown label, one that is too short, and one with letters in its digits are all
		// expected to be unrecognized, with btn_source hidden.
		for (String code : new String[] { "WNZ9999901", "WNZ12", "WNZ10001AB" }) {
			failed = scanAndOpen(main, LINK + code);
			assertTrue(code, visibleTexts(failed.getWindow().getDecorView()).contains("臣妾识别不出这个二维码"));
			assertEquals(code, View.INVISIBLE, failed.findViewById(R.id.btn_source).getVisibility());
		}
		failed.findViewById(R.id.btn_record).performClick();
		assertTrue(next(failed) instanceof RedpackgelistActivity);
		Userinfo user = member();
		// None of the failed scans changed the balance.
		assertEquals(23015.5, ((Wonongbao) TracePlatformApi.netAccountGet(user.id, user.secret).obj).balance, 0.001);
	}
}
