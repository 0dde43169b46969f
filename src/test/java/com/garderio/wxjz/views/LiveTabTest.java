/*
 * Tests PlayNowActivity: opening the general channel from the live tab, surviving a surface that
 * is torn down and rebuilt, showing the programme guide and going to landscape. A second test
 * feeds guide JSON straight into formateDataToShow to pin down its rules. The guide compares
 * entries with the local time of day, so each test runs with the default time zone shifted to make
 * that time 12:30, and the zone is restored afterwards.
 */
package com.garderio.wxjz.views;

import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.activity.MainActivity;
import com.garderio.wxjz.activity.PlayNowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A live channel plays with its programme guide and goes full screen; the guide's rules. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
	/**
	 * The default zone saved before pinning, so later tests get the real one back.
	 */
	private TimeZone zone;

	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	/** The guide compares with the local time of day: pin it to 12:30 by choosing the time zone. */
	@Before
	public void pinClock() {
		zone = TimeZone.getDefault();
		// Target time of day minus the current UTC time of day. For example, at 03:00 UTC:
		// 45000000 - 10800000 = 34200000 ms, a +9:30 zone, so local time reads 12:30. The result
		// always lies between -11:30 and +12:30, which fits the int offset.
		long offset = (12 * 60 + 30) * 60000L - System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Pinned"));
	}

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void channelPlaysWithItsGuideAndGoesFullScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sllMainMenu_2).performClick();
		final View tab = main.findViewById(R.id.flContainer);
		// The tab loads its channels first; waiting for llWaitingPanel to disappear makes sure
		// llZHPD has its data before the click.
		waitFor(() -> tab.findViewById(R.id.llWaitingPanel).getVisibility() == View.GONE);
		tab.findViewById(R.id.llZHPD).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayNowActivity.class.getName(), intent.getComponent().getClassName());
		// The stream URL is built on the same host string the tests use.
		assertEquals(StandIn.host() + "live/zonghe.m3u8", intent.getStringExtra("path"));
		assertEquals(22, intent.getIntExtra("id", 0));
		assertEquals("综合频道", intent.getStringExtra("title"));

		ActivityController<PlayNowActivity> controller = Robolectric.buildActivity(PlayNowActivity.class, intent).setup();
		final PlayNowActivity play = controller.get();
		SurfaceView surface = play.findViewById(R.id.surface);
		// Robolectric creates no real surface, so the activity's SurfaceHolder callbacks are
		// invoked by hand to act it out.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		// leaving and coming back: no player until the surface is there again, then one
		controller.pause().stop();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(surface.getHolder());
		controller.restart().start().resume();
		// mMediaPlayer is read by reflection; null shows that resuming alone builds no player
		// while the surface is gone.
		assertNull(ReflectionHelpers.getField(play, "mMediaPlayer"));
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		final LinearLayout next = play.findViewById(R.id.llNextContainer);
		// Both the panel hiding and the guide rows filling are asynchronous, so they are polled
		// together.
		waitFor(() -> play.findViewById(R.id.llWaitingPanel).getVisibility() == View.GONE && next.getChildCount() > 0);
		// At 12:30 the noon news is on; the four later programmes follow.
		assertEquals(Arrays.asList("正在播放：午间新闻", "14:00:00\t《生活帮》", "18:30:00\t《本地新闻》",
				"20:00:00\t《黄金剧场》", "22:30:00\t《晚间新闻》"), guide(play));

		play.findViewById(R.id.stvFullScreen).performClick();
		// The click only requests landscape; the layout switch needs the qualifiers set and
		// configurationChange delivered by hand.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, play.findViewById(R.id.llInfoContainer).getVisibility());
		// Back in landscape returns to portrait instead of leaving.
		play.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
		assertFalse(play.isFinishing());
	}

	@Test
	public void guideShowsWhatIsOnNowAndWhatFollows() {
		Intent intent = new Intent().putExtra("path", StandIn.host() + "live/none.m3u8").putExtra("id", 99);
		// Tracing the second case at 12:30: A (10:00) and B (12:00) have begun, and C (13:00) is
		// the first entry later than now, so B is on and C follows, then D (11:00), listed though
		// earlier because it comes after the cut-off.
		PlayNowActivity play = Robolectric.buildActivity(PlayNowActivity.class, intent).setup().get();
		// Before the first entry: the channel name, everything listed (the time cut to HH:mm:ss).
		assertEquals(Arrays.asList("正在播放：台", "13:00:00\t《A》", "14:00:00\t《B》"),
				guide(play, "{\"typename\":\"台\",\"body\":[" + e("13:00:00.000", "A") + "," + e("14:00:00", "B") + "]}"));
		// Between: the last started one is on; after the cut-off every entry is listed.
		assertEquals(Arrays.asList("正在播放：B", "13:00:00\t《C》", "11:00:00\t《D》"), guide(play, "{\"typename\":\"台\",\"body\":["
				+ e("10:00:00", "A") + "," + e("12:00:00", "B") + "," + e("13:00:00", "C") + "," + e("11:00:00", "D") + "]}"));
		// After the last: the last one is on, nothing follows.
		assertEquals(Arrays.asList("正在播放：B"),
				guide(play, "{\"typename\":\"台\",\"body\":[" + e("10:00:00", "A") + "," + e("12:00:00", "B") + "]}"));
		// Times with N are never compared and always listed as they stand.
		assertEquals(Arrays.asList("正在播放：B", "N/A\t《X》", "13:00:00\t《C》"), guide(play, "{\"typename\":\"台\",\"body\":["
				+ e("10:00:00", "A") + "," + e("N/A", "X") + "," + e("12:00:00", "B") + "," + e("13:00:00", "C") + "]}"));
		// Without typename nothing is shown.
		assertEquals(Arrays.asList("正在播放："), guide(play, "{\"body\":[" + e("13:00:00", "A") + "]}"));
	}

	/**
	 * Builds one guide entry; the values go in unescaped, so they must not contain quotes.
	 */
	private static String e(String time, String title) {
		return "{\"time\":\"" + time + "\",\"title\":\"" + title + "\"}";
	}

	/**
	 * Clears the rows and resets the title to its bare prefix so each case sees only its own
	 * output; the no-typename case depends on this reset.
	 */
	private static List<String> guide(PlayNowActivity play, String json) {
		((LinearLayout) play.findViewById(R.id.llNextContainer)).removeAllViews();
		((TextView) play.findViewById(R.id.tvPlayTitle)).setText("正在播放：");
		play.formateDataToShow(json);
		return guide(play);
	}

	/** The title line, then the listed programmes. */
	private static List<String> guide(PlayNowActivity play) {
		List<String> out = new ArrayList<String>();
		// Row 0 is the title line; every following child is cast to TextView.
		out.add(((TextView) play.findViewById(R.id.tvPlayTitle)).getText().toString());
		LinearLayout next = play.findViewById(R.id.llNextContainer);
		for (int i = 0; i < next.getChildCount(); i++)
			out.add(((TextView) next.getChildAt(i)).getText().toString());
		return out;
	}
}
