/*
 * A launcher run by hand: it starts StandInServer, builds MainActivity under Robolectric and
 * prints the non-empty texts of the home container. It waits until the fifth title of list 58,
 * fetched straight from the server, appears on screen, because the lists load on worker threads.
 */
package com.garderio.wxjz;

import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;

import android.view.View;

import com.garderio.wxjz.activity.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the server stand-in, opens MainActivity under Robolectric with
 * wxjz.host pointing at it, and prints what the home screen shows once its lists have loaded.
 * Left out of the test run; started by name with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@BeforeClass
	public static void server() {
		System.out.println("Server stand-in: " + StandIn.host());
	}

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getJSONObject(4) needs at least five items in the list; otherwise this throws before any
		// waiting.
		final String project = new JSONObject(StandIn.get("app/list.php?id=58&num=5&page=1"))
				.getJSONArray("list").getJSONObject(4).getString("title");
		final View home = activity.findViewById(R.id.flContainer);
		waitFor(() -> texts(home).contains(project));
		StringBuilder screen = new StringBuilder("==== " + activity.getTitle() + ": home screen ====\n");
		// Blank TextViews are skipped so the printout holds only text that shows.
		for (String text : texts(home))
			if (text.length() > 0)
				screen.append(text).append('\n');
		System.out.println(screen);
	}
}
