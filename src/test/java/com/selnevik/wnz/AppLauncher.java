/*
 * Starts from the splash screen with async tasks run at once, and waits past the splash delay. It
 * then follows each screen the previous one started until none is started, printing each screen's
 * class name and visible texts.
 */
package com.selnevik.wnz;

import android.app.Activity;

import com.selnevik.wnz.activity.SplashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start (stubs/start runs it with mvn test -Dtest=AppLauncher): opens the manifest's
 * launcher against the server named by wnz.api.url, waits out the splash and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		// Async tasks run on the calling thread, so loads finish before the next screen is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity screen = Robolectric.setupActivity(SplashMainActivity.class);
		print(screen);
		ShopTestBase.idle(3000);
		while ((screen = ShopTestBase.next(screen)) != null) {
			print(screen);
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.print(ShopTestBase.visibleTexts(screen.getWindow().getDecorView()));
	}
}
