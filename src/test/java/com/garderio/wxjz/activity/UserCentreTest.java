/*
 * Checks the user centre drawer of MainActivity before and after logging in. Logged out, it shows
 * the login prompt, hides the points row and shows the default avatar, and entries that need an
 * account lead to LoginActivity. After a login done outside the activity, a pause and resume
 * refresh the drawer from AppUtils.currUser, and the same entries lead to their own screens. Each
 * test starts logged out.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.started;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.utils.AppUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user centre drawer, logged out and logged in, and where its entries lead. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
	}

	/**
	 * Clicks each view through StandIn.started and asserts the launched component is the given
	 * screen. The resource entry name is the failure message, so a wrong entry is named in the
	 * report.
	 */
	static void opens(MainActivity main, Class<? extends Activity> screen, int... ids) {
		for (int id : ids)
			assertEquals(main.getResources().getResourceEntryName(id), screen.getName(),
					started(main.findViewById(id)).getComponent().getClassName());
	}

	@Test
	public void drawerEntriesLoggedOutAndIn() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		main.findViewById(R.id.stvUserCenter).performClick();
		// Idling one second of simulated time lets the drawer finish opening before its visibility
		// is checked.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(main.menuDrawer.isMenuVisible());

		TextView tvUserName = (TextView) main.findViewById(R.id.tvUserName);
		assertEquals("点击登录", tvUserName.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.llScores).getVisibility());
		final ImageView head = (ImageView) main.findViewById(R.id.userHeadImg);
		assertEquals(R.drawable.icon, shadowOf(head.getDrawable()).getCreatedFromResId());
		// Logged out, message, purchase, password and profile entries need an account and open
		// LoginActivity, while the shop, about, calendar and settings entries open directly.
		opens(main, LoginActivity.class, R.id.llMsg, R.id.llBuy, R.id.llModifyPwd, R.id.userHeadImg, R.id.tvUserName);
		opens(main, ListShopActivity.class, R.id.llShop, R.id.tvScores);
		opens(main, AboutUsActivity.class, R.id.llAbout);
		opens(main, CalenderActivity.class, R.id.llCalender);
		opens(main, SetActivity.class, R.id.llSet);
		Intent weather = started(main.findViewById(R.id.llWeather));
		assertEquals(BrowerActivity.class.getName(), weather.getComponent().getClassName());
		assertEquals("http://samsung.weather.com.cn/mobile/city/101221505.html", weather.getStringExtra("url"));

		LoginTest.logIn("13800138000", "123456");
		// Pausing and resuming makes MainActivity redraw the drawer from the session set up by the
		// login above.
		controller.pause().resume();
		assertEquals(AppUtils.currUser.getString("uname"), tvUserName.getText().toString());
		assertEquals("积分:" + AppUtils.currUser.getDouble("scores"),
				((TextView) main.findViewById(R.id.tvScores)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llScores).getVisibility());
		// The avatar loads asynchronously, so the test waits until it is no longer the default
		// icon.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon);

		// After login, the entries that led to LoginActivity open their own screens.
		opens(main, ListMessageActivity.class, R.id.llMsg);
		opens(main, ListBuyActivity.class, R.id.llBuy);
		opens(main, ModifyPwdActivity.class, R.id.llModifyPwd);
		opens(main, ModifyUserInfoActivity.class, R.id.userHeadImg, R.id.tvUserName);
	}
}
