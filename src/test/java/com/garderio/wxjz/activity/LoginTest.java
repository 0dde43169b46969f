/*
 * Drives LoginActivity under Robolectric and checks the login state kept in the static fields of
 * AppUtils. loggedOut resets that state and both cookie stores. It runs before each test here and
 * is called by other test classes, because static fields outlive a single test. logIn fills the
 * two fields, clicks the login button and waits for the screen to finish, and other tests use it
 * as their setup. The tests cover the empty-field toasts, a wrong password, the session on later
 * requests, a failed user-info call and the remember-me box.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login from the drawer, its input checks, a wrong password, the session, remember me. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	/** Forgets any login an earlier test of the JVM left behind. */
	public static void loggedOut() {
		// Clears both the flag and the user object, then the cookies held by BaseHttpUtils and by
		// LoginActivity's client, so no later request carries an earlier session.
		AppUtils.isLogined = false;
		AppUtils.currUser = null;
		BaseHttpUtils.clearCookie();
		LoginActivity.client.getCookieStore().clear();
	}

	@Before
	public void forgetLogin() {
		loggedOut();
	}

	static void type(LoginActivity login, String mobile, String pwd) {
		((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
		((EditText) login.findViewById(R.id.etPassword)).setText(pwd);
	}

	/** Logs in through LoginActivity as a user does; returns once it has closed. */
	public static void logIn(String mobile, String pwd) {
		logIn(null, mobile, pwd);
	}

	/** The same, in the login screen the intent opens. */
	public static void logIn(Intent intent, String mobile, String pwd) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, mobile, pwd);
		login.findViewById(R.id.stvLogin).performClick();
		// Returns only once the activity is finishing, which loginFromTheDrawer shows to be the
		// success path; a login that never succeeds leaves this wait to StandIn.waitFor.
		waitFor(login::isFinishing);
	}

	@Test
	public void loginFromTheDrawer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the user centre, then taps the user name, which starts LoginActivity while nobody
		// is logged in; next picks up that started activity.
		main.findViewById(R.id.stvUserCenter).performClick();
		main.findViewById(R.id.tvUserName).performClick();
		final LoginActivity login = next(main, LoginActivity.class);

		// With both fields empty, the name is checked first, so the first toast asks for the login
		// name; the password toast only appears once a name is filled in.
		login.findViewById(R.id.stvLogin).performClick();
		assertEquals("请输入登录名！", ShadowToast.getTextOfLatestToast());
		type(login, "13800138000", "");
		login.findViewById(R.id.stvLogin).performClick();
		assertEquals("请输入登录密码！", ShadowToast.getTextOfLatestToast());

		type(login, "13800138000", "654321");
		login.findViewById(R.id.stvLogin).performClick();
		// The server answers the wrong password asynchronously, so the test waits for the error
		// toast instead of asserting it right after the click.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AppUtils.isLogined);

		type(login, "13800138000", "123456");
		login.findViewById(R.id.stvLogin).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(AppUtils.isLogined);
		assertEquals("13800138000", AppUtils.currUser.getString("mobile"));
		assertEquals("测试用户", AppUtils.currUser.getString("uname"));

		// the session goes with later calls: the messages answer for this user
		final String[] answer = new String[1];
		// A raw BaseHttpUtils request, made outside the login screen, shows that the login's
		// cookie goes with later calls: the first message comes back with the mobile of the user
		// who just logged in.
		BaseHttpUtils.excuteHttpGet(main.handler, AppUtils.mainUrl + "/app/list_pms.php?num=10&page=1",
				(ok, body) -> answer[0] = body);
		waitFor(() -> answer[0] != null);
		assertEquals("13800138000", new JSONObject(answer[0]).getJSONArray("list").getJSONObject(0).getString("mobile"));
	}

	@Test
	public void aFailedUserInfoClosesTheDialogAndLeavesTheUserLoggedOut() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "13800138000", "123456");
		login.findViewById(R.id.stvLogin).performClick();
		// Inside offline, the request that follows the click fails; the wait ends when the
		// progress dialog closes, and the user must then still be logged out with the screen still
		// open.
		StandIn.offline(() -> waitFor(() -> !login.pd.isShowing()));
		assertFalse(AppUtils.isLogined);
		assertFalse(login.isFinishing());
	}

	static String shown(LoginActivity login) {
		// Joins the checkbox state and both fields with spaces, so empty fields show as empty
		// slots, as in "false  ".
		return ((CheckBox) login.findViewById(R.id.cbIsSave)).isChecked() + " "
				+ ((EditText) login.findViewById(R.id.etMobile)).getText() + " "
				+ ((EditText) login.findViewById(R.id.etPassword)).getText();
	}

	@Test
	public void rememberMeRefillsTheFields() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.cbIsSave)).setChecked(true);
		type(login, "13800138000", "123456");
		login.findViewById(R.id.stvLogin).performClick();
		waitFor(login::isFinishing);
		// A new LoginActivity must read the remembered values back, with the box checked and both
		// fields filled.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("true 13800138000 123456", shown(login));

		((CheckBox) login.findViewById(R.id.cbIsSave)).setChecked(false);
		// Logging in again with the box cleared must erase what was stored, so a fresh screen
		// opens unchecked and empty.
		login.findViewById(R.id.stvLogin).performClick();
		waitFor(login::isFinishing);
		assertEquals("false  ", shown(Robolectric.buildActivity(LoginActivity.class).setup().get()));
	}
}
