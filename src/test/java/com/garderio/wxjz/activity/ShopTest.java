/*
 * Follows an exchange from the drawer's shop entry through the gift grid, the gift details and the
 * order form. It then checks on the server that the points, the stock and the user's gift list
 * changed. Values from gift 1 and the user's info are read from the server before the UI run, so
 * the checks after it are relative rather than fixed. Each test starts logged out, and the last
 * step repeats the details screen with the server offline.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.decor;
import static com.garderio.wxjz.StandIn.find;
import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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

/** Drawer → gift grid → details → exchange; the server takes the points and the stock. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The phone number of an account the tests treat as already present on the StandIn server;
	 * other test classes log in with it too.
	 */
	static final String SEEDED = "13800138000";

	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	/**
	 * Clears the login state before each test so the login below is the only one in effect.
	 */
	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
	}

	@Test
	public void exchangeFromTheShopCostsPointsAndStock() throws Exception {
		LoginTest.logIn(SEEDED, "123456");
		JSONObject gift = new JSONObject(StandIn.get("app/view_gift.php?id=1"));
		int stock = gift.getInt("stock");
		double scores = new JSONObject(StandIn.get("app/user/userinfo.php")).getDouble("scores");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llShop).performClick();
		final ListShopActivity shop = next(main, ListShopActivity.class);
		// Waiting for the stock label means the grid has been filled from the server.
		waitFor(() -> find(decor(shop), "库存：" + stock) != null);
		// two a row: the first gift shares its row with the second
		View cell = (View) find(decor(shop), "积分：" + gift.getString("price")).getParent();
		// The price label's grandparent is the row, which must also hold the text 积分：150, the
		// price the test expects for the gift beside it.
		assertTrue(texts((View) cell.getParent()).contains("积分：150"));
		tap(decor(shop), "积分：" + gift.getString("price"));

		final DetailsShopActivity details = next(shop, DetailsShopActivity.class);
		waitFor(() -> find(decor(details), "商品名称：" + gift.getString("giftname")) != null);
		assertTrue(texts(decor(details)).containsAll(java.util.Arrays.asList(gift.getString("note"),
				"积分：" + gift.getString("price"), "库存：" + stock)));
		tap(decor(details), "立即兑换");

		final BuyShopActivity buy = next(details, BuyShopActivity.class);
		// Each tap of the exchange button with a field still empty shows that field's prompt.
		// Filling the fields in order moves the prompt on from name to phone to address.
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

		// Points must drop by exactly the price, compared within 0.001 because scores is a double,
		// and stock by one. The first entry in my_gift must carry the entered name and address
		// with cid 1.
		assertEquals(scores - gift.getInt("price"), new JSONObject(StandIn.get("app/user/userinfo.php")).getDouble("scores"), 0.001);
		assertEquals(stock - 1, new JSONObject(StandIn.get("app/view_gift.php?id=1")).getInt("stock"));
		JSONObject mine = new JSONObject(StandIn.get("app/my_gift.php")).getJSONArray("list").getJSONObject(0);
		assertEquals("张三 北京市朝阳区幸福路1号 1", mine.getString("name") + " " + mine.getString("addr") + " " + mine.getInt("cid"));

		// a failed request closes the waiting layer
		StandIn.offline(() -> {
			DetailsShopActivity failed = Robolectric.buildActivity(DetailsShopActivity.class, details.getIntent()).setup().get();
			waitFor(() -> failed.waitingView.getVisibility() == View.GONE);
		});
	}
}
