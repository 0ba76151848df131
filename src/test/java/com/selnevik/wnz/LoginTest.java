/*
 * Logs members in either through the login screen against the stub server or with saved
 * credentials via launchAs, and checks where each path lands and what it shows. type sets a
 * field's text directly. click performs the click and then idles, so any work it starts finishes
 * before the assertions. The logout test swaps the async executor for a queue to hold back one
 * task. It restores the direct executor at its end so that no queued work is left behind.
 */
package com.selnevik.wnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnevik.wnz.activity.LoginActivity;
import com.selnevik.wnz.activity.MainActivity;
import com.selnevik.wnz.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;

/** Log in (saved, password, SMS code), log out and change the password, from the launcher. */
public class LoginTest extends ShopTestBase {

	@Test
	public void theSavedMemberIsLoggedInAtLaunchWithTheCatalogueLoaded() {
		Activity main = launchAs("13800000001", "123456");

		assertTrue(main instanceof MainActivity);
		LXCYGlobal global = LXCYGlobal.getInstance();
		// Entry 1 of the types list is checked by name. The sizes are the fixture's counts of
		// types, brands and goods.
		assertEquals("氮肥", global.getM_goodtypelist().get(1).name);
		assertEquals(5, global.getM_goodtypelist().size());
		assertEquals(4, global.getM_goodbrandlist().size());
		assertEquals(8, global.getM_goodlist().size());
		assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("首页"));
	}

	@Test
	public void aMemberLogsInWithPasswordAfterLookingAtPhoneLogin() {
		// With nothing saved, the launcher opens the login screen with an empty name.
		LoginActivity login = (LoginActivity) launch();
		assertEquals("", text(login, R.id.edtName));

		// Switching to phone login and back must hide the code button again and leave the name
		// field editable.
		click(login, R.id.rdoBtn_loginedForPhone);
		click(login, R.id.rdoBtn_loginedForPassword);
		assertEquals(View.GONE, login.findViewById(R.id.btn_getVerification).getVisibility());
		assertTrue("the keyboard still types the name", login.findViewById(R.id.edtName).onCheckIsTextEditor());
		type(login, R.id.edtName, "13800000001");
		type(login, R.id.edtPassword, "123456");
		click(login, R.id.btnLogin);

		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		// The login screen finishes, so back from the main screen does not return to it.
		assertTrue(login.isFinishing());
		// radio_button2 is the user tab, where the member's name shows.
		click(main, R.id.radio_button2);
		assertEquals("张三", text(main, R.id.tv_name));
		assertEquals(8, LXCYGlobal.getInstance().getM_goodlist().size());
		// The manifest's allowBackup flag must be off.
		assertEquals("the saved password stays out of backups", 0,
				main.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void aMemberLogsInWithTheCodeTheServerTexted() {
		LoginActivity login = (LoginActivity) launch();
		click(login, R.id.rdoBtn_loginedForPhone);
		type(login, R.id.edtName, "13800000003");
		click(login, R.id.btn_getVerification);
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
		// Requesting a code starts a countdown on the button. Accepting 90 or 89 allows for one
		// tick passing before the text is read, and the button stays unclickable while the
		// countdown runs.
		assertTrue(text(login, R.id.btn_getVerification).matches("(90|89)秒"));
		assertFalse(login.findViewById(R.id.btn_getVerification).isClickable());

		// The code is read from the stub server for this phone, since no SMS is received.
		type(login, R.id.edtPassword, server.verifyCode("13800000003"));
		click(login, R.id.btnLogin);

		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		click(main, R.id.radio_button2);
		assertEquals("王五", text(main, R.id.tv_name));
	}

	@Test
	public void loggingOutReturnsToLoginAndTheNextLaunchStaysThere() {
		Activity main = launchAs("13800000001", "123456");
		// Tasks are queued instead of run, so the balance fetch started by the user tab is still
		// pending at logout.
		ArrayDeque<Runnable> queued = new ArrayDeque<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		click(main, R.id.radio_button2);
		Dialog spinner = ShadowDialog.getLatestDialog(); // the balance is still being fetched
		click(main, R.id.btn_loginout);

		Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		assertTrue(main.isFinishing());
		// The held task runs only after the main screen is finishing, and the screen is then
		// destroyed. Its spinner must be gone rather than left showing over a dead screen.
		queued.poll().run();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		assertFalse("the spinner outlives its screen", spinner.isShowing());
		idle(0);
		// The direct executor is restored so that the next launch runs its tasks at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// After logout the app starts at login, with the name still filled in.
		Activity again = launch();
		assertTrue(again instanceof LoginActivity);
		assertEquals("13800000001", text(again, R.id.edtName));
	}

	@Test
	public void aMemberOnTheDefaultPasswordIsToldAndChangesIt() {
		Activity main = launchAs("13800000003", "000003");
		// A member on the default password gets a hint dialog after login, and its OK closes it.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(visibleTexts(hint.getWindow().getDecorView()).contains("默认密码"));
		hint.findViewById(R.id.v_ok).performClick();
		assertFalse(hint.isShowing());

		click(main, R.id.radio_button2);
		click(main, R.id.ll_reSetPassword);
		ResetPasswordActivity reset = next(main);
		// A wrong old password is refused and the reset screen stays open.
		changePassword(reset, "123123", "246810", "246810");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());

		changePassword(reset, "000003", "246810", "246810");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());

		// The next launch logs in with the saved new password, and no longer warns.
		ShadowDialog.reset();
		// Resetting the dialog shadow clears the earlier hint, so getLatestDialog sees only
		// dialogs from this launch.
		Activity again = launch();
		assertTrue(again instanceof MainActivity);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnythingIsSent() {
		LoginActivity login = (LoginActivity) launch();
		click(login, R.id.btnLogin);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edtName, "13800000001");
		// A password made only of spaces counts as empty.
		type(login, R.id.edtPassword, "   ");
		click(login, R.id.btnLogin);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// Phone mode checks the phone first and then the code, each with its own message.
		click(login, R.id.rdoBtn_loginedForPhone);
		type(login, R.id.edtName, "");
		click(login, R.id.btnLogin);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edtName, "13800000001");
		click(login, R.id.btnLogin);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts started a screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		Activity main = launchAs("13800000001", "123456");
		click(main, R.id.radio_button2);
		click(main, R.id.ll_reSetPassword);
		ResetPasswordActivity reset = next(main);
		// Reset refuses an empty new password and a repeat that differs, and stays open after
		// both.
		changePassword(reset, "123456", "", "");
		assertEquals("输入密码不能为空", ShadowToast.getTextOfLatestToast());
		changePassword(reset, "123456", "111111", "222222");
		assertEquals("两次输入的新密码不相同", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
	}

	@Test
	public void passwordsTheServerRefusesKeepTheMemberOnTheLoginScreen() {
		// A saved password the server refuses leaves the app on login with the name kept.
		Activity login = launchAs("13800000001", "111111");
		assertTrue(login instanceof LoginActivity);
		assertEquals("13800000001", text(login, R.id.edtName));

		type(login, R.id.edtPassword, "111111");
		click(login, R.id.btnLogin);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The refused password is cleared from its field.
		assertEquals("", text(login, R.id.edtPassword));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static void changePassword(Activity reset, String old, String fresh, String repeat) {
		type(reset, R.id.edt_oldPassword, old);
		type(reset, R.id.edt_newPassword, fresh);
		type(reset, R.id.edt_resetNewpassword, repeat);
		click(reset, R.id.btn_confirm);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
