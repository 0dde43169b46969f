/*
 * Follows a fresh user's first message from its unread row in the list to the details screen, and
 * back. The message is read from list_pms.php first, so later checks compare the screens with the
 * server's own subject, text and send time. Opening the details must set hasview to 1 on the
 * server, and a second list must then show the message as read in grey instead of unread in red.
 * Last, the details screen is rebuilt offline to check that its waiting layer hides when the
 * request fails.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.decor;
import static com.garderio.wxjz.StandIn.find;
import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A fresh user's welcome message, unread, opened, then read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Test
	public void openingAMessageShowsItAndMarksItRead() throws Exception {
		LoginTest.loggedOut();
		// newUser gives the mobile of a new account, so item 0 of the list is that account's
		// welcome message.
		LoginTest.logIn(StandIn.newUser("123456"), "123456");
		JSONObject msg = new JSONObject(StandIn.get("app/list_pms.php?num=10&page=1")).getJSONArray("list").getJSONObject(0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llMsg).performClick();
		final ListMessageActivity list = next(main, ListMessageActivity.class);
		waitFor(() -> find(decor(list), "未读") != null);
		assertEquals(Color.parseColor("#de2d20"), find(decor(list), "未读").getCurrentTextColor());
		tap(decor(list), msg.getString("subject"));

		final DetailsMessageActivity details = next(list, DetailsMessageActivity.class);
		waitFor(() -> find(decor(details), msg.getString("message")) != null);
		assertEquals(msg.getString("subject"), ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(msg.getString("sendtime"), ((TextView) details.findViewById(R.id.tvTime)).getText().toString());
		assertEquals(1, new JSONObject(StandIn.get("app/list_pms.php?num=10&page=1")).getJSONArray("list").getJSONObject(0).getInt("hasview"));

		main.findViewById(R.id.llMsg).performClick();
		final ListMessageActivity again = next(main, ListMessageActivity.class);
		waitFor(() -> find(decor(again), "已读") != null);
		assertEquals(Color.parseColor("#cccccc"), find(decor(again), "已读").getCurrentTextColor());

		// a failed request closes the waiting layer
		StandIn.offline(() -> {
			// Reuses the intent of the details screen already opened, so the same message is
			// requested, this time with the network off.
			DetailsMessageActivity failed = Robolectric.buildActivity(DetailsMessageActivity.class, details.getIntent()).setup().get();
			waitFor(() -> failed.waitingView.getVisibility() == View.GONE);
		});
	}
}
