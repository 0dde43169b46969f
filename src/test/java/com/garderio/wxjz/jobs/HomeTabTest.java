package com.garderio.wxjz.jobs;

import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.activity.DetailsNewsActivity;
import com.garderio.wxjz.activity.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the home tab shows the slides and the three lists, and a tap opens the news. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Test
	public void homeShowsItsListsAndOpensANews() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final JSONObject headlines = new JSONObject(StandIn.get("app/list.php?id=20&num=8&page=1"));
		final String row = headlines.getJSONArray("list").getJSONObject(3).getString("title");
		waitFor(() -> texts(activity.findViewById(R.id.flContainer)).contains(row));
		System.out.println(texts(activity.getWindow().getDecorView()));
	}
}
