/*
 * Checks the columns tab of MainActivity and the multi-page LM_* screens it leads to. The first
 * test clicks every column item and checks the screen each one starts. It checks the index extra,
 * which picks a page, and that each list on a screen loads from its own server endpoint. The
 * second opens each LM_* screen on its last tab and moves to the first, checking tab colours,
 * underlines and the pager's item after each step. Tab views are found by generated resource
 * names, so one helper serves screens with different tab counts.
 */
package com.garderio.wxjz.views;

import static com.garderio.wxjz.StandIn.started;
import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.activity.BrowerActivity;
import com.garderio.wxjz.activity.LM_CZActivity;
import com.garderio.wxjz.activity.LM_GDActivity;
import com.garderio.wxjz.activity.LM_HLLActivity;
import com.garderio.wxjz.activity.LM_Phone_SearchActivity;
import com.garderio.wxjz.activity.LM_TSBLActivity;
import com.garderio.wxjz.activity.LM_ZCRActivity;
import com.garderio.wxjz.activity.MainActivity;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.self.ListDataView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The columns tab opens its lists, the phone directory and the web pages; the LM_* tabs follow the page. */
@RunWith(RobolectricTestRunner.class)
public class ColumnsTabTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	/**
	 * Takes the first title the server returns for path and waits until it appears in the list's
	 * texts, which ties that list to that exact endpoint.
	 */
	static void waitForTitle(ListDataView list, String path) throws Exception {
		String title = new JSONObject(StandIn.get(path)).getJSONArray("list").getJSONObject(0).getString("title");
		waitFor(() -> texts(list).contains(title));
	}

	@Test
	public void columnsOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This click switches MainActivity to the columns tab so its items can be clicked.
		main.findViewById(R.id.sllMainMenu_3).performClick();
		int[] items = { R.id.sllLM1, R.id.sllLM2, R.id.sllLM3, R.id.sllLM4, R.id.sllLM5, R.id.sllLM6, R.id.sllLM7 };
		Intent[] intents = new Intent[items.length];
		for (int i = 0; i < items.length; i++) {
			intents[i] = started(main.findViewById(items[i]));
			// Items one to three open LM_HLLActivity and items four to seven open LM_CZActivity.
			// The index extra is the page inside that screen, so the seventh item, i=6, gives
			// 6-3=3.
			assertEquals((i < 3 ? LM_HLLActivity.class : LM_CZActivity.class).getName(), intents[i].getComponent().getClassName());
			assertEquals(i < 3 ? i : i - 3, intents[i].getIntExtra("index", -1));
		}

		// intents[1] carries index 1, so LM_HLLActivity opens on its second page, yet all three of
		// its lists must load.
		LM_HLLActivity hll = Robolectric.buildActivity(LM_HLLActivity.class, intents[1]).setup().get();
		assertEquals(1, hll.viewpager.getCurrentItem());
		waitForTitle(hll.redDataContainer, "app/enter.php?id=18&num=10&page=1");
		waitForTitle(hll.greenDataContainer, "app/enter.php?id=19&num=10&page=1");
		waitForTitle(hll.blueDataContainer, "app/enter.php?id=37&num=10&page=1");

		// intents[6] carries index 3, LM_CZActivity's fourth page; its fourth list uses a
		// different endpoint from the other three.
		LM_CZActivity cz = Robolectric.buildActivity(LM_CZActivity.class, intents[6]).setup().get();
		assertEquals(3, cz.viewpager.getCurrentItem());
		waitForTitle(cz.msDataContainer, "app/enter.php?id=42&num=10&page=1");
		waitForTitle(cz.zsDataContainer, "app/enter.php?id=47&num=10&page=1");
		waitForTitle(cz.tsDataContainer, "app/enter.php?id=48&num=10&page=1");
		waitForTitle(cz.lyDataContainer, "app/lvyou.php?num=10&page=1");

		Intent phone = started(main.findViewById(R.id.sllLM8));
		assertEquals(LM_Phone_SearchActivity.class.getName(), phone.getComponent().getClassName());
		LM_Phone_SearchActivity search = Robolectric.buildActivity(LM_Phone_SearchActivity.class, phone).setup().get();
		// The phone directory is a web view loading phone.php relative to AppUtils.mainUrl.
		assertEquals(AppUtils.mainUrl + "app/phone.php", shadowOf(search.webView).getLastLoadedUrl());

		// The last three items open BrowerActivity, each with its own fixed url extra.
		String[] urls = { "http://train.qunar.com/", "http://m.weizhang8.cn/", "http://flight.qunar.com/" };
		int[] web = { R.id.sllLM9, R.id.sllLM10, R.id.sllLM11 };
		for (int i = 0; i < web.length; i++) {
			Intent intent = started(main.findViewById(web[i]));
			assertEquals(BrowerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(urls[i], intent.getStringExtra("url"));
		}
	}

	/** The tab of the shown page is red with its line; the others grey without. */
	@Test
	public void tabsFollowThePage() {
		check(LM_HLLActivity.class, 3);
		check(LM_CZActivity.class, 4);
		check(LM_GDActivity.class, 4);
		check(LM_ZCRActivity.class, 1);
		check(LM_TSBLActivity.class, 2);
	}

	/**
	 * Opens the screen with index tabs-1, its last tab, and checks it. It then clicks the last
	 * tab, which must keep the same state, and then the first, which must move the pager to item
	 * 0.
	 */
	static void check(Class<? extends Activity> cls, int tabs) {
		Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("index", tabs - 1)).setup().get();
		if (cls != LM_GDActivity.class) // LM_GD reads no index and opens on its first tab
			assertTabs(a, tabs, tabs);
		tab(a, "llTab" + tabs).performClick();
		assertTabs(a, tabs, tabs);
		tab(a, "llTab1").performClick();
		assertTabs(a, 1, tabs);
		assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
	}

	/**
	 * getIdentifier returns 0 for a name the layout lacks, so every screen must define tvTabN,
	 * llTabN and llTabLineN for each of its tabs.
	 */
	static View tab(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	/**
	 * For each tab 1..tabs, the selected one must have text colour #F00D21 and a visible line, and
	 * the rest #515253 and an invisible line. The pager must show item selected-1, for example
	 * item 2 when tab 3 is selected.
	 */
	static void assertTabs(Activity a, int selected, int tabs) {
		for (int n = 1; n <= tabs; n++) {
			assertEquals(a.getClass().getSimpleName() + " tab " + n, Color.parseColor(n == selected ? "#F00D21" : "#515253"),
					((TextView) tab(a, "tvTab" + n)).getCurrentTextColor());
			assertEquals(n == selected ? View.VISIBLE : View.INVISIBLE, tab(a, "llTabLine" + n).getVisibility());
		}
		assertTrue(((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem() == selected - 1);
	}
}
