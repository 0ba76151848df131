/*
 * Gives every shop test the same starting point: a reset stub server, the run-at-once AsyncTask
 * executor, cleared app globals and database singletons, set up in startShop before each test.
 * Helpers launch the app as a saved member, follow the activity a screen started last, run the
 * main looper and gather the visible texts of a view tree. A typical test calls launchAs, then
 * performClick on views, then idle(0) or next, and reads the result through visibleTexts.
 * buyAndPay and member talk to the server directly, to set up or check state without going through
 * screens.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevik.wnz.activity.SplashMainActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.stub.StubServer;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app against the stub server, started once on a free loopback port and reset before each
 * test. AsyncTasks run at once on the calling thread, so a screen's calls are done when idle() returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected static StubServer server;

	@Before
	public void startShop() {
		// server is static, so the first test starts it on port 0 (any free port) and later tests
		// only reset its data.
		if (server == null) {
			server = StubServer.start(0);
			// The property is set only once, because the port does not change while the server
			// lives.
			System.setProperty("wnz.api.url", server.url());
		} else {
			server.reset();
		}
		// A test may have left a queueing executor in place. This puts back the one that runs each
		// task at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LXCYGlobal.getInstance().clearExtra();
		LXCYGlobal.getInstance().setM_flag(0);
		LXCYGlobal.getInstance().setM_buyflag(0);
		// The database singletons hold the last test's database, which Robolectric has removed.
		forget(com.selnevik.wnz.db.DBAdapter.class);
		// Clearing the singleton's instance field makes the next use open a new database.
		forget(com.selnevik.wnz.db.DBHelper.class);
	}

	private static void forget(Class<?> singleton) {
		try {
			java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			// The field is static, so the target object passed to set is null.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main looper, after the given time has passed. */
	protected static void idle(long millis) {
		// Tasks due within the given time run, so idle(0) runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the launcher as a user who has run this version before, and waits out the splash. */
	protected static Activity launch() {
		LXCYApplication app = LXCYApplication.getInstance();
		// Saving the current version under "ver" makes the splash treat the launch as a repeat
		// run.
		app.getSharedPreferences(Const.SHARED_PACKAGE_VERSION, Context.MODE_PRIVATE).edit().putString("ver", LXCYApplication.getCurVersion()).commit();
		SplashMainActivity splash = Robolectric.setupActivity(SplashMainActivity.class);
		// Waiting 3000 ms lets the splash's delay pass, so it starts the next screen.
		idle(3000);
		return next(splash);
	}

	/** Launches the app for a member whose login was saved on an earlier run: auto-login opens the main screen. */
	protected static Activity launchAs(String username, String password) {
		Userinfo user = new Userinfo();
		user.username = username;
		user.pospwd = password;
		// Only the saved login differs per member, so launch then opens the main screen as that
		// member.
		com.selnevik.wnz.utils.UserInfoUtils.getInstance().saveUser(LXCYApplication.getInstance(), user);
		return launch();
	}

	/** Brings up the activity that the given one started last, or null when it started none. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		// Taking the intent removes it, so each started activity is returned only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start and resume, and idle(0) then delivers whatever those
			// posted.
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of a TextView on a screen. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The member the app has logged in. */
	protected static Userinfo member() {
		return (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
	}

	/** Member 1 buys and pays n more orders, as on another visit. */
	@SuppressWarnings("unchecked")
	protected static void buyAndPay(int n) {
		// Logs in through the API on its own, so the app's session is left untouched.
		Userinfo buyer = (Userinfo) TracePlatformApi.netLogin("13800000001", "123456", 1).obj;
		ArrayList<Order> cart = new ArrayList<Order>();
		for (int i = 0; i < n; i++) {
			Order order = new Order();
			// Every line buys one unit of good 103.
			order.GoodId = 103;
			order.ItemAmount = 1;
			cart.add(order);
		}
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Order order : (List<Order>) TracePlatformApi.netOrderCreate(buyer.id, buyer.secret, cart).obj) {
			ids.add(order.id);
		}
		// Code "000" is what the tests treat as success.
		assertEquals("000", TracePlatformApi.netOrderPay(buyer.id, buyer.secret, ids).code);
	}

	/** The texts the user sees on a screen, one per line. */
	public static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Hidden or gone views and everything under them add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so an empty field adds no blank line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
