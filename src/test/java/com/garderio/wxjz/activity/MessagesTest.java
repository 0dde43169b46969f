package com.garderio.wxjz.activity;

import static com.garderio.wxjz.activity.ShopTest.call;
import static com.garderio.wxjz.activity.ShopTest.decor;
import static com.garderio.wxjz.activity.ShopTest.find;
import static com.garderio.wxjz.activity.ShopTest.next;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: a fresh user's welcome message, unread, opened, then read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Test
	public void openingAMessageShowsItAndMarksItRead() throws Exception {
		new ShopTest().loggedOut();
		String mobile = "139" + (10000000 + new java.util.Random().nextInt(90000000));
		call("app/mcode.php?mobile=" + mobile);
		assertEquals(10, new JSONObject(call("app/reg.php?userid=" + mobile + "&vdcode=" + StandIn.smsCode(mobile)
				+ "&pwd=123456&pwdc=123456&agree=1")).getInt("status"));
		ShopTest.login(mobile);
		JSONObject msg = new JSONObject(call("app/list_pms.php?num=10&page=1")).getJSONArray("list").getJSONObject(0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llMsg).performClick();
		final ListMessageActivity list = next(main, ListMessageActivity.class);
		waitFor(() -> find(decor(list), "未读") != null);
		assertEquals(Color.parseColor("#de2d20"), find(decor(list), "未读").getCurrentTextColor());
		ShopTest.tap(decor(list), msg.getString("subject"));

		final DetailsMessageActivity details = next(list, DetailsMessageActivity.class);
		waitFor(() -> find(decor(details), msg.getString("message")) != null);
		assertEquals(msg.getString("subject"), ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(msg.getString("sendtime"), ((TextView) details.findViewById(R.id.tvTime)).getText().toString());
		assertEquals(1, new JSONObject(call("app/list_pms.php?num=10&page=1")).getJSONArray("list").getJSONObject(0).getInt("hasview"));

		main.findViewById(R.id.llMsg).performClick();
		final ListMessageActivity again = next(main, ListMessageActivity.class);
		waitFor(() -> find(decor(again), "已读") != null);
		assertEquals(Color.parseColor("#cccccc"), find(decor(again), "已读").getCurrentTextColor());
	}
}
