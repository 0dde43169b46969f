package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 12: drawer → gift grid → details → exchange; the server takes the points and the stock. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	static final String SEEDED = "13800138000";

	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		AppUtils.isLogined = false;
		AppUtils.currUser = null;
		BaseHttpUtils.clearCookie();
		LoginActivity.client.getCookieStore().clear();
	}

	/** GETs a stand-in path with the session of LoginActivity.client. */
	static String call(String path) throws Exception {
		return EntityUtils.toString(LoginActivity.client.execute(new HttpGet(StandIn.host() + path)).getEntity(), "utf-8");
	}

	/** Logs in as LoginActivity does: the session goes to BaseHttpUtils, the user to AppUtils. */
	static void login(String mobile) throws Exception {
		assertEquals(6, new JSONObject(call("app/login.php?userid=" + mobile + "&pwd=123456")).getInt("status"));
		for (Cookie c : LoginActivity.client.getCookieStore().getCookies())
			BaseHttpUtils.addHttpCookie(c.getName(), c.getValue());
		AppUtils.isLogined = true;
		AppUtils.currUser = new JSONObject(call("app/user/userinfo.php"));
	}

	/** Builds the activity the last startActivity asked for, from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The first shown TextView under root with exactly this text, or null. */
	static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Taps the text: the nearest clickable view holding it. */
	static void tap(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void exchangeFromTheShopCostsPointsAndStock() throws Exception {
		login(SEEDED);
		JSONObject gift = new JSONObject(call("app/view_gift.php?id=1"));
		int stock = gift.getInt("stock");
		double scores = new JSONObject(call("app/user/userinfo.php")).getDouble("scores");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llShop).performClick();
		final ListShopActivity shop = next(main, ListShopActivity.class);
		waitFor(() -> find(decor(shop), "库存：" + stock) != null);
		// two a row: the first gift shares its row with the second
		View cell = (View) find(decor(shop), "积分：" + gift.getString("price")).getParent();
		assertTrue(texts((View) cell.getParent()).contains("积分：150"));
		tap(decor(shop), "积分：" + gift.getString("price"));

		final DetailsShopActivity details = next(shop, DetailsShopActivity.class);
		waitFor(() -> find(decor(details), "商品名称：" + gift.getString("giftname")) != null);
		assertTrue(texts(decor(details)).containsAll(java.util.Arrays.asList(gift.getString("note"),
				"积分：" + gift.getString("price"), "库存：" + stock)));
		tap(decor(details), "立即兑换");

		final BuyShopActivity buy = next(details, BuyShopActivity.class);
		String[][] fields = { { "请输入您的名字！", "张三" }, { "请输入手机号码！", SEEDED }, { "请输入收货地址！", "北京市朝阳区幸福路1号" } };
		int[] ids = { R.id.etName, R.id.etPhone, R.id.etAddress };
		for (int i = 0; i < ids.length; i++) {
			tap(decor(buy), "兑换");
			assertEquals(fields[i][0], ShadowToast.getTextOfLatestToast());
			((TextView) buy.findViewById(ids[i])).setText(fields[i][1]);
		}
		tap(decor(buy), "兑换");
		waitFor(() -> buy.isFinishing());
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

		assertEquals(scores - gift.getInt("price"), new JSONObject(call("app/user/userinfo.php")).getDouble("scores"), 0.001);
		assertEquals(stock - 1, new JSONObject(call("app/view_gift.php?id=1")).getInt("stock"));
		JSONObject mine = new JSONObject(call("app/my_gift.php")).getJSONArray("list").getJSONObject(0);
		assertEquals("张三 北京市朝阳区幸福路1号 1", mine.getString("name") + " " + mine.getString("addr") + " " + mine.getInt("cid"));
	}
}
