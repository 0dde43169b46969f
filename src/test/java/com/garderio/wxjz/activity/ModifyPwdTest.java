/*
 * Changes a new user's password on ModifyPwdActivity and checks the result directly against
 * login.php. A repeat that does not match must be refused with a toast. A matching repeat closes
 * the screen, after which the new password logs in and the old one no longer does.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The new passwords must match, and the change reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
	}

	static void type(ModifyPwdActivity screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.etOldPwd)).setText(old);
		((EditText) screen.findViewById(R.id.etNewPwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.etReNewPwd)).setText(again);
	}

	/**
	 * Logs in over plain HTTP without the app and returns the status field; changePassword expects
	 * 6 for the right password and 0 for a wrong one.
	 */
	static int login(String mobile, String pwd) throws Exception {
		return new JSONObject(StandIn.get("app/login.php?userid=" + mobile + "&pwd=" + pwd)).getInt("status");
	}

	@Test
	public void changePassword() throws Exception {
		String mobile = StandIn.newUser("old123");
		LoginTest.logIn(mobile, "old123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llModifyPwd).performClick();
		final ModifyPwdActivity screen = next(main, ModifyPwdActivity.class);
		ViewGroup form = (ViewGroup) screen.findViewById(R.id.etOldPwd).getParent();
		// The submit button is taken to be the last child of the form that holds the old-password
		// field; reordering that layout would point this at another view.
		View submit = form.getChildAt(form.getChildCount() - 1);

		// The third field differs from the second by one character, so only the match check can
		// reject it.
		type(screen, "old123", "new456", "new457");
		submit.performClick();
		assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());

		type(screen, "old123", "new456", "new456");
		submit.performClick();
		waitFor(screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(6, login(mobile, "new456"));
		assertEquals(0, login(mobile, "old123"));
	}
}
