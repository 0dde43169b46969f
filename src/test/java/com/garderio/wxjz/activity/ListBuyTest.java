/*
 * Checks that the exchange list shows a shipping block only for an exchange that was shipped. The
 * test logs in as the seeded user, adds one exchange with StandIn.get, and opens the list from the
 * main screen's llBuy entry. It then waits for the seeded tracking number and collects every
 * llInfo block with infos. There must be one block per exchange the server lists, and exactly one
 * of them visible.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.decor;
import static com.garderio.wxjz.StandIn.find;
import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My exchanges, with the shipping details only where the gift was shipped. */
@RunWith(RobolectricTestRunner.class)
public class ListBuyTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Test
	public void myExchangesShowShippingWhenShipped() throws Exception {
		LoginTest.loggedOut();
		LoginTest.logIn(ShopTest.SEEDED, "123456");
		// a second exchange, not shipped yet, beside the seeded shipped one
		assertEquals(5, new JSONObject(StandIn.get("app/buy_gift.php?dopost=save&cid=2&num=1&name=Li&mobile=1&addr=A")).getInt("status"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llBuy).performClick();
		final ListBuyActivity buy = next(main, ListBuyActivity.class);
		waitFor(() -> find(decor(buy), "快递号：SF1234567890") != null);
		// The courier text view sits directly inside the llInfo block, so its parent is the block
		// whose id and visibility are checked.
		View shipped = (View) find(decor(buy), "快递公司：顺丰速运").getParent();
		assertEquals(R.id.llInfo, shipped.getId());
		assertEquals(View.VISIBLE, shipped.getVisibility());
		java.util.List<View> infos = new java.util.ArrayList<View>();
		infos(decor(buy), infos);
		int shown = 0;
		for (View info : infos)
			shown += info.getVisibility() == View.VISIBLE ? 1 : 0;
		// The row count is read from my_gift.php at check time, so it still holds when earlier
		// runs have left more exchanges for this user.
		assertEquals(new JSONObject(StandIn.get("app/my_gift.php")).getJSONArray("list").length(), infos.size());
		assertEquals(1, shown);
	}

	/**
	 * Walks the view tree depth first and adds every view whose id is llInfo, in tree order; the
	 * loop condition ends at once for a view that is not a ViewGroup.
	 */
	static void infos(View v, java.util.List<View> out) {
		if (v.getId() == R.id.llInfo)
			out.add(v);
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			infos(((android.view.ViewGroup) v).getChildAt(i), out);
	}
}
