/*
 * Opens About and Calendar from the main screen's drawer entries and checks their visible texts
 * with StandIn.texts. The calendar must open on today's date.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.decor;
import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CalendarView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About and Calendar, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Test
	public void aboutAndCalendarFromTheDrawer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llAbout).performClick();
		AboutUsActivity about = next(main, AboutUsActivity.class);
		assertTrue(texts(decor(about)).containsAll(Arrays.asList("关于我们", main.getString(R.string.app_name), "版本：1.0.0", "示例应用工作室")));

		main.findViewById(R.id.llCalender).performClick();
		CalenderActivity calendar = next(main, CalenderActivity.class);
		assertTrue(texts(decor(calendar)).contains("日历"));
		Calendar shown = Calendar.getInstance(), today = Calendar.getInstance();
		shown.setTimeInMillis(((CalendarView) calendar.findViewById(R.id.calendarView)).getDate());
		// Year times 1000 plus day of year gives one number per day, because the day never exceeds
		// 366: day 45 of year Y becomes Y*1000+45. The time of day drops out, so only the date is
		// compared.
		assertEquals(today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.YEAR) * 1000 + shown.get(Calendar.DAY_OF_YEAR));
	}
}
