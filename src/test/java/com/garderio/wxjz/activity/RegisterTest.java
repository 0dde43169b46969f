/*
 * Drives the registration screen end to end against the StandIn server, which is started once for
 * the class. The test reaches RegisterActivity from the login screen's register button and toggles
 * the agree box. It then requests an SMS code, submits a short password and then a valid one, and
 * confirms the new account with a direct login request. The code button's countdown is checked
 * twice on the same view: once right after sending, and once after about a minute of real time.
 * That makes this single test method run for more than 60 seconds.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;

import calreno.android.base.view.SelfTextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The agree box, the SMS code with its 60 s countdown, the password check, registration. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	/**
	 * Returns the drawable resource the background was inflated from, so button states are
	 * compared by resource id rather than by pixels.
	 */
	static int background(SelfTextView view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.stvRegister).performClick();
		final RegisterActivity reg = next(login, RegisterActivity.class);
		SelfTextView stvRegister = (SelfTextView) reg.findViewById(R.id.stvRegister);
		CheckBox agree = (CheckBox) reg.findViewById(R.id.cbIsAgree);
		// Going false, true, false, true checks both directions twice: the register button is
		// clickable and uses border_login only while the box is checked.
		for (boolean on : new boolean[] { false, true, false, true }) {
			agree.setChecked(on);
			assertEquals(on, stvRegister.isClickable());
			assertEquals(on ? R.drawable.border_login : R.drawable.border_login_enable, background(stvRegister));
		}

		// the code is sent and the button counts down
		String mobile = StandIn.newMobile();
		((EditText) reg.findViewById(R.id.etMobile)).setText(mobile);
		final SelfTextView getCode = (SelfTextView) reg.findViewById(R.id.stvGetCode);
		getCode.performClick();
		// The test treats an id of -1 as the mark that the countdown is running; the button gets
		// R.id.stvGetCode back once it ends, as asserted at the end.
		waitFor(() -> getCode.getId() == -1);
		long start = System.currentTimeMillis();
		assertEquals("60秒后重新获取", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		assertEquals(R.drawable.border_register_enable, background(getCode));
		// Seeing the text leave the 60-second value proves the countdown ticks, and the suffix
		// check shows it is still the countdown message with a smaller number.
		waitFor(() -> !getCode.getText().toString().equals("60秒后重新获取"));
		assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));

		((EditText) reg.findViewById(R.id.etCode)).setText(StandIn.smsCode(mobile));
		((EditText) reg.findViewById(R.id.etPassword)).setText("12345");
		stvRegister.performClick();
		// A five-character password is refused with a toast and the screen stays open.
		assertEquals("密码长度必须大于6位！", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.etPassword)).setText("123456");
		stvRegister.performClick();
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A direct login with the new number and password must report status 6, which the test
		// takes as proof the account exists on the server.
		assertEquals(6, new JSONObject(StandIn.get("app/login.php?userid=" + mobile + "&pwd=123456")).getInt("status"));

		// the countdown runs on real seconds: the button comes back after 60 of them
		while (getCode.getId() == -1 && System.currentTimeMillis() - start < 70000) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("获取验证码", getCode.getText().toString());
		assertEquals(R.id.stvGetCode, getCode.getId());
		assertTrue(getCode.isClickable());
		assertEquals(R.drawable.border_register, background(getCode));
	}
}
