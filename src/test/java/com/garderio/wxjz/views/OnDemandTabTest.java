/*
 * Exercises the on-demand tab. The first entry opens ListPDActivity, where the cards share one
 * player view that moves between them, likes are counted through the server and sharing goes
 * through a chooser. The second entry opens ListDBTypeActivity, whose 民生直通车 column leads to
 * ListSpecActivity with the same one-player rule. Expected titles, like counts and ids are read
 * through StandIn.get, and card() finds a card by walking the view tree for its title.
 */
package com.garderio.wxjz.views;

import static com.garderio.wxjz.StandIn.decor;
import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.activity.ListDBTypeActivity;
import com.garderio.wxjz.activity.ListPDActivity;
import com.garderio.wxjz.activity.ListSpecActivity;
import com.garderio.wxjz.activity.LoginTest;
import com.garderio.wxjz.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On-demand cards play inline, like and share; a column opens its special's videos. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandTabTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
	}

	@Test
	public void cardsPlayLikeAndShareAndColumnsListTheirVideos() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sllMainMenu_4).performClick();
		main.findViewById(R.id.llDB1).performClick();
		final ListPDActivity pd = next(main, ListPDActivity.class);
		// Entry 7 of page 1 is the card under test and entry 6 is the second one, so the list
		// needs at least eight entries.
		final JSONObject item = new JSONObject(StandIn.get("app/demand.php?num=10&id=33&page=1")).getJSONArray("list").getJSONObject(7);
		final String title = item.getString("title");
		waitFor(() -> texts(pd.findViewById(R.id.flContent)).contains(title));
		View card = card(pd.findViewById(R.id.flContent), title);

		card.findViewById(R.id.sllItem).performClick();
		// assertSame checks that the shared selfVideoView now sits in exactly this card's
		// flPlayContainer.
		assertSame(card.findViewById(R.id.flPlayContainer), pd.selfVideoView.getParent());
		waitFor(() -> pd.selfVideoView.getmVideo().isPlaying());
		// A second card takes the player; the first shows its picture and title again.
		View other = card(pd.findViewById(R.id.flContent), new JSONObject(StandIn.get("app/demand.php?num=10&id=33&page=1"))
				.getJSONArray("list").getJSONObject(6).getString("title"));
		other.findViewById(R.id.sllItem).performClick();
		assertSame(other.findViewById(R.id.flPlayContainer), pd.selfVideoView.getParent());
		assertEquals(View.GONE, card.findViewById(R.id.flPlayContainer).getVisibility());
		// A closed card stays as it is when the phone turns.
		other.findViewById(R.id.tvClose).performClick();
		Configuration land = new Configuration(pd.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The landscape copy is passed straight to onConfigurationChanged without recreating the
		// activity, so the card views checked afterwards are the same instances.
		pd.onConfigurationChanged(land);
		assertEquals(View.VISIBLE, other.findViewById(R.id.llBottom).getVisibility());

		// The count read before the tap plus one, so 12 becomes 13; reading the list again
		// afterwards checks that the server stored it too, not only the label.
		final int likes = item.getInt("goodpost") + 1;
		card.findViewById(R.id.llDz).performClick();
		final TextView count = card.findViewById(R.id.tvLoveCount);
		waitFor(() -> count.getText().toString().equals(String.valueOf(likes)));
		assertEquals(likes, new JSONObject(StandIn.get("app/demand.php?num=10&id=33&page=1"))
				.getJSONArray("list").getJSONObject(7).getInt("goodpost"));

		card.findViewById(R.id.imgShare).performClick();
		Intent chooser = shadowOf(pd).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The text doubles as the assertion message, so a failure shows what was shared.
		assertTrue(text, text.startsWith(title) && text.endsWith("aid=" + item.getInt("id")));

		main.findViewById(R.id.llDB2).performClick();
		final ListDBTypeActivity types = next(main, ListDBTypeActivity.class);
		final View root = decor(types);
		// The column list loads asynchronously in the decor view; clicking 民生直通车 must pass id 402.
		waitFor(() -> texts(root).contains("民生直通车"));
		card(root, "民生直通车").performClick();
		final ListSpecActivity spec = next(types, ListSpecActivity.class);
		assertEquals(402, spec.getIntent().getIntExtra("id", 0));
		final JSONArray videos = new JSONObject(StandIn.get("app/spec_list.php?id=402&page=1")).getJSONArray("list");
		waitFor(() -> texts(spec.findViewById(R.id.flContent)).containsAll(
				java.util.Arrays.asList(videos.getJSONObject(0).getString("title"), videos.getJSONObject(1).getString("title"))));
		View first = card(spec.findViewById(R.id.flContent), videos.getJSONObject(0).getString("title"));
		first.findViewById(R.id.sllItem).performClick();
		card(spec.findViewById(R.id.flContent), videos.getJSONObject(1).getString("title")).findViewById(R.id.sllItem).performClick();
		// Clicking the second video moves the player away, leaving the first card's container
		// GONE, the same rule as on the demand list.
		assertEquals(View.GONE, first.findViewById(R.id.flPlayContainer).getVisibility());
	}

	/** The item (card or row) whose tvTitle shows the title. */
	private static View card(View v, String title) {
		// Depth-first search: at the tvTitle TextView showing the title, it climbs parents until
		// one contains llBottom or llItem.
		if (v instanceof TextView && v.getId() == R.id.tvTitle && title.equals(((TextView) v).getText().toString())) {
			View p = (View) v.getParent();
			// findViewById also matches the view itself, so the climb stops at the first ancestor
			// that holds either id.
			while (p.findViewById(R.id.llBottom) == null && p.findViewById(R.id.llItem) == null)
				p = (View) p.getParent();
			// When llItem exists it is returned in preference to the ancestor found through
			// llBottom.
			return p.findViewById(R.id.llItem) != null ? p.findViewById(R.id.llItem) : p;
		}
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = card(((android.view.ViewGroup) v).getChildAt(i), title);
				if (found != null)
					return found;
			}
		// null when nothing in this subtree matches; the caller keeps searching its remaining
		// children.
		return null;
	}
}
