/*
 * Robolectric tests of the app's start path: the splash screen handing over to the intro pager,
 * whose last page opens login, and a login call that the server accepts or rejects by password.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.selnevik.wnz.activity.LoginActivity;
import com.selnevik.wnz.activity.SplashActivity;
import com.selnevik.wnz.activity.SplashMainActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ShopTestBase {

	@Test
	public void aFreshInstallShowsTheIntroWhoseLastPageLeadsToLogin() {
		SplashMainActivity splash = Robolectric.setupActivity(SplashMainActivity.class);
		idle(3000);
		SplashActivity intro = next(splash);
		assertTrue(splash.isFinishing());

		((ViewPager) intro.findViewById(R.id.viewPager)).setCurrentItem(3);
		idle(0);
		intro.findViewById(R.id.lastpagelogin).performClick();
		// Robolectric records the started intent instead of launching LoginActivity, so only the
		// target class is checked.
		assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void theServerChecksThePassword() {
		// This is a real call through TracePlatformApi, so the server it reaches must know member
		// 13800000001 with password 123456.
		NetReturn good = TracePlatformApi.netLogin("13800000001", "123456", 1);
		assertEquals("000", good.code);
		Userinfo user = (Userinfo) good.obj;
		assertEquals("13800000001", user.username);
		assertTrue(user.secret.length() > 0);
		assertTrue(user.balance > 0);

		NetReturn wrong = TracePlatformApi.netLogin("13800000001", "000000", 1);
		assertEquals("002", wrong.code);
		assertTrue(wrong.msg.length() > 0);
	}
}
