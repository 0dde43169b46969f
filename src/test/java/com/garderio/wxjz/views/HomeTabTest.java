/*
 * Checks the home tab of MainActivity against lists fetched directly from the StandIn server, so
 * every expected title comes from the same data the app loads. The slide pager must hold one page
 * and one dot per slide, with a title that follows the page and a timer that cycles through them.
 * The headlines, video news and key projects must each be split between a top view and rows, and
 * each load-more button must append page 2 and then hide. A second test runs the same start with
 * the server offline.
 */
package com.garderio.wxjz.views;

import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.activity.DetailsNewsActivity;
import com.garderio.wxjz.activity.MainActivity;
import com.garderio.wxjz.views.self.ListDataView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home tab shows the slides and the three lists, loads more, and a tap opens the news. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	/**
	 * Some endpoints return a bare array and others an object with a list field; nextValue tells
	 * them apart, so callers get the array either way.
	 */
	private static JSONArray list(String path) throws Exception {
		Object o = new org.json.JSONTokener(StandIn.get(path)).nextValue();
		return o instanceof JSONArray ? (JSONArray) o : ((JSONObject) o).getJSONArray("list");
	}

	/**
	 * The title is read straight after setCurrentItem, so it must change with the page without
	 * waiting.
	 */
	private static String title(ViewPager pager, TextView title, int item) {
		pager.setCurrentItem(item);
		return title.getText().toString();
	}

	@Test
	public void aFailedHeadlineLoadHidesTheWaitingPanel() {
		// With the server offline, the home tab's waiting panel must still be hidden once the
		// headline request fails.
		StandIn.offline(() -> {
			final View home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.layout.view_menu_1);
			waitFor(() -> home.findViewById(R.id.llWaitingPanel).getVisibility() == View.GONE);
		});
	}

	@Test
	public void homeShowsItsListsLoadsMoreAndOpensANews() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the tab view (MainView_1 takes its layout's id); MainActivity has a flContainer of its own
		final View home = activity.findViewById(R.layout.view_menu_1);
		final JSONArray slides = list("app/index.php?flag=f&num=5");
		final JSONArray news = list("app/list.php?id=20&num=8&page=1");
		final JSONArray videos = list("app/demand.php?id=33&num=7&page=1");
		final JSONArray projects = list("app/list.php?id=58&num=5&page=1");
		final View news1 = home.findViewById(R.id.flContainer), video1 = home.findViewById(R.id.flVideoContainer),
				project1 = home.findViewById(R.id.flProjectContainer);
		// Waits for the fourth headline, the second video and the second project, items shown in
		// the row lists, so all three lists are filled before any assertion.
		waitFor(() -> texts(news1).contains(news.getJSONObject(3).getString("title"))
				&& texts(video1).contains(videos.getJSONObject(1).getString("title"))
				&& texts(project1).contains(projects.getJSONObject(1).getString("title")));

		// slides: one page and one dot each, the title following the page shown
		ViewPager slidePager = (ViewPager) home.findViewById(R.id.viewpagerImageShow);
		TextView slideTitle = (TextView) home.findViewById(R.id.tvSlideTitle);
		waitFor(() -> slidePager.getAdapter() != null);
		assertEquals(slides.length(), slidePager.getAdapter().getCount());
		assertEquals(slides.length(), ((android.view.ViewGroup) home.findViewById(R.id.llDots)).getChildCount());
		assertEquals(slides.getJSONObject(0).getString("title"), title(slidePager, slideTitle, 0));
		assertEquals(slides.getJSONObject(2).getString("title"), title(slidePager, slideTitle, 2));
		// the timer shows every slide in turn, then the first again
		Animation timer = slidePager.getAnimation();
		// The slide timer is an Animation whose repeat callback moves the page. Calling it by hand
		// steps the slides without real time. Starting from page 0, after i calls the pager is at
		// i modulo the slide count, so the last call wraps back to 0.
		Animation.AnimationListener tick = ReflectionHelpers.getField(timer, "mListener");
		slidePager.setCurrentItem(0);
		for (int i = 1; i <= slides.length(); i++) {
			tick.onAnimationRepeat(timer);
			assertEquals(i % slides.length(), slidePager.getCurrentItem());
		}
		// headlines: the first three in the slider, the rest as rows
		ViewPager newsPager = (ViewPager) home.findViewById(R.id.viewpagerNews);
		TextView newsTitle = (TextView) home.findViewById(R.id.tvSlideTitleNews);
		// The first three headlines, indexes 0 to 2, sit in the slider and the rows start at index
		// 3, so the third headline must not appear among the rows.
		assertEquals(3, newsPager.getAdapter().getCount());
		assertEquals(news.getJSONObject(0).getString("title"), title(newsPager, newsTitle, 0));
		assertEquals(news.getJSONObject(2).getString("title"), title(newsPager, newsTitle, 2));
		assertTrue(!texts(news1).contains(news.getJSONObject(2).getString("title")));
		// video news: the first one on top, the rest as cards; key projects: the first one in its pager
		assertEquals(videos.getJSONObject(0).getString("title"), ((TextView) home.findViewById(R.id.tvFastTitle)).getText().toString());
		assertEquals(projects.getJSONObject(0).getString("title"), ((TextView) home.findViewById(R.id.tvSlideTitleWgsj)).getText().toString());

		// each load-more button appends its next (here last) page and then hides
		int[][] buttons = { { R.id.llTopNewsLoadMove, R.id.flContainer }, { R.id.llVideoNewsLoadMove, R.id.flVideoContainer },
				{ R.id.llWGJZLoadMove, R.id.flProjectContainer } };
		String[] next = { "app/list.php?id=20&num=8&page=2", "app/demand.php?id=33&num=7&page=2", "app/list.php?id=58&num=5&page=2" };
		for (int i = 0; i < 3; i++) {
			final View button = home.findViewById(buttons[i][0]), container = home.findViewById(buttons[i][1]);
			JSONArray page2 = list(next[i]);
			final String last = page2.getJSONObject(page2.length() - 1).getString("title");
			button.performClick();
			waitFor(() -> texts(container).contains(last));
			assertEquals(View.GONE, button.getVisibility());
		}
		// The first-page rows are still present after loading more, so the next page is appended
		// rather than replacing them.
		assertTrue(texts(news1).contains(news.getJSONObject(3).getString("title")));

		// a tap on a headline row opens its news
		ListDataView rows = (ListDataView) ((FrameLayout) news1).getChildAt(0);
		// Child 1 of the row container is the second row, which is headline index 4 because the
		// rows start at index 3.
		rows.getSclDataContainer().getChildAt(1).findViewById(R.id.llItem).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsNewsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(news.getJSONObject(4).getInt("id"), intent.getIntExtra("id", 0));
	}
}
