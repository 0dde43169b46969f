/*
 * Exercises DetailsNewsActivity, the article screen, against the server that StandIn.host sets up.
 * open builds the screen and waits until its WebView has received HTML through
 * loadDataWithBaseURL, and html reads that last HTML back, so checks on the page look at what the
 * activity loaded rather than at any rendering. article and comments read the server side
 * directly, so each test can compare the screen with the stored counts. The tests cover liking,
 * keeping, sharing and commenting from a home-tab row, comment paging, pull to refresh, offline
 * failures, video full screen on rotation, and the HTML filter with its font-size limits.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.self.ListDataView;

import calreno.android.base.view.SelfPullRefreshLayout;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The news details, as the home tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
	}

	private static JSONObject article(int id) throws Exception {
		return new JSONObject(StandIn.get("app/view.php?id=" + id)).getJSONObject("article");
	}

	private static JSONArray comments(int id) throws Exception {
		// num=1000 asks for the whole list in one page, so its length is the total number of
		// comments and item 0 is the one compared as the newest.
		return new JSONObject(StandIn.get("app/feedback.php?dopost=getlist&num=1000&page=1&id=" + id)).getJSONArray("list");
	}

	private static ActivityController<DetailsNewsActivity> open(Intent intent) {
		final ActivityController<DetailsNewsActivity> c = Robolectric.buildActivity(DetailsNewsActivity.class, intent).setup();
		// setup returns before the article request is answered; the wait ends when the first HTML
		// reaches the WebView.
		waitFor(() -> shadowOf((WebView) c.get().findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		return c;
	}

	private static Intent intent(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), DetailsNewsActivity.class).putExtra("id", id);
	}

	private static String html(DetailsNewsActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	private static void tap(DetailsNewsActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void toast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeRowOpensTheArticleToLikeKeepShareAndComment() throws Exception {
		LoginTest.logIn(StandIn.newUser("123456"), "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View home = main.findViewById(R.layout.view_menu_1);
		// The first ListDataView in flContainer fills its data container asynchronously. Clicking
		// the first row's llItem starts the details screen, and that intent carries the article
		// id.
		waitFor(() -> ((ListDataView) ((FrameLayout) home.findViewById(R.id.flContainer)).getChildAt(0)).getSclDataContainer().getChildCount() > 0);
		((ListDataView) ((FrameLayout) home.findViewById(R.id.flContainer)).getChildAt(0)).getSclDataContainer().getChildAt(0)
				.findViewById(R.id.llItem).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final int id = intent.getIntExtra("id", 0);
		JSONObject before = article(id);
		final DetailsNewsActivity a = open(intent).get();

		// the article, without a player
		assertTrue(html(a).contains(org.jsoup.Jsoup.parse(before.getString("body")).text()));
		assertTrue(html(a).contains(before.getString("title")));
		assertEquals(View.GONE, a.findViewById(R.id.flVideoContainer).getVisibility());
		// like: one more on the server and on screen
		final String liked = String.valueOf(before.getInt("goodpost") + 1);
		tap(a, R.id.sllDz);
		waitFor(() -> liked.equals(((TextView) a.findViewById(R.id.tvDzCount)).getText().toString()));
		assertEquals(liked, article(id).getString("goodpost"));
		// favourite: status 2, then the server's status-4 message
		tap(a, R.id.sllSc);
		// Each keep tap is answered asynchronously, so its toast is awaited; a second tap on the
		// same article gets the already-kept message.
		toast("收藏成功！");
		tap(a, R.id.sllSc);
		toast("您已经收藏过了");
		// share: a chooser around the text
		tap(a, R.id.sllFx);
		// Sharing starts a chooser that wraps the real intent, whose text begins with the title
		// and ends with the article's view link.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith(before.getString("title")) && text.endsWith("plus/view.php?aid=" + id));
		// comment: empty text refused; a Chinese one reaches the server intact and shows when reopened
		tap(a, R.id.tvSend);
		toast("请输入评论的内容");
		// The nanoTime suffix makes the comment unique, so the newest comment on the server can be
		// matched exactly.
		String words = "写得好，点赞！" + System.nanoTime();
		((EditText) a.findViewById(R.id.etContent)).setText(words);
		tap(a, R.id.tvSend);
		toast("评论成功");
		// A successful send clears the input field.
		assertEquals("", ((EditText) a.findViewById(R.id.etContent)).getText().toString());
		assertEquals(words, comments(id).getJSONObject(0).getString("msg"));
		// A second screen opened with the same intent must list the new comment in
		// flCommentContainer once its comments load.
		final View list = open(intent).get().findViewById(R.id.flCommentContainer);
		waitFor(() -> texts(list).contains(words));
	}

	@Test
	public void commentsComeTenAPage() throws Exception {
		LoginTest.logIn(StandIn.newUser("123456"), "123456");
		int id = 126;
		// Adds comments until article 126 has at least 11, counting from those already stored, so
		// a single page of ten cannot hold them all.
		for (int n = comments(id).length(); n < 11; n++)
			StandIn.get("app/feedback.php?dopost=save&id=" + id + "&msg=" + URLEncoder.encode("评论" + n, "UTF-8"));
		final int total = comments(id).length();
		final ListDataView list = (ListDataView) ((FrameLayout) open(intent(id)).get().findViewById(R.id.flCommentContainer)).getChildAt(0);
		// The first page shows ten rows and keeps load more visible. One click adds the next page,
		// up to 20 rows: 13 comments give 13 rows and hide load more, while 25 give 20 and keep it
		// shown.
		waitFor(() -> list.getSclDataContainer().getChildCount() == 10);
		assertEquals(View.VISIBLE, list.getTvLoadMore().getVisibility());
		list.getTvLoadMore().performClick();
		waitFor(() -> list.getSclDataContainer().getChildCount() == Math.min(20, total));
		assertEquals(total <= 20 ? View.GONE : View.VISIBLE, list.getTvLoadMore().getVisibility());
	}

	@Test
	public void pullRefreshesTheArticle() throws Exception {
		final DetailsNewsActivity a = open(intent(103)).get();
		final SelfPullRefreshLayout pull = (SelfPullRefreshLayout) a.findViewById(R.id.selfPullRefreshLayout);
		// The expected reading count is the stored click plus one, and the pull must reload the
		// article with that count in its HTML.
		final String read = "阅读：" + (article(103).getInt("click") + 1);
		pull(pull);
		waitFor(() -> html(a).contains(read));
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The test calls the client's onPageFinished itself, and the refresh must have stopped
		// once it returns.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertFalse(pull.isRefreshing());
	}

	private static void pull(SelfPullRefreshLayout pull) {
		// A drag from y=20 down to y=320 over 150 ms, then a release, is long enough to start a
		// refresh, which the final assertion requires.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 320, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 320, 0));
		assertTrue(pull.isRefreshing());
	}

	@Test
	public void aFailedLoadClosesTheWaitingLayerAndTheRefresh() {
		// With the network off, the waiting layer must hide after the failed load, and a pull must
		// also stop refreshing rather than stay on.
		StandIn.offline(() -> {
			final DetailsNewsActivity a = Robolectric.buildActivity(DetailsNewsActivity.class, intent(103)).setup().get();
			waitFor(() -> a.waitingView.getVisibility() == View.GONE);
			final SelfPullRefreshLayout pull = (SelfPullRefreshLayout) a.findViewById(R.id.selfPullRefreshLayout);
			pull(pull);
			waitFor(() -> !pull.isRefreshing());
		});
	}

	@Test
	public void videoPlaysAndGoesFullScreenInLandscape() throws Exception {
		// Article 301 carries a video, so the player container shows, and tapping it must make
		// selfVideoView visible.
		ActivityController<DetailsNewsActivity> c = open(intent(301));
		final DetailsNewsActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.flVideoContainer).getVisibility());
		tap(a, R.id.flVideoContainer);
		assertEquals(View.VISIBLE, a.selfVideoView.getVisibility());
		// Each check advances the main looper by 200 ms so the video can get ready and start
		// playing before the wait gives up.
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			return a.selfVideoView.getmVideo().isPlaying();
		});
		a.selfVideoView.findViewById(R.id.stvFullScreen).performClick();
		// The full-screen button only requests landscape. The layout changes when the
		// configuration change is delivered, which hides the bottom bar and the WebView, and the
		// return to portrait shows them again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// Copying the current configuration keeps everything but the orientation, which is then
		// set by hand.
		Configuration config = new Configuration(a.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(config);
		assertEquals(View.GONE, a.findViewById(R.id.llBottomCnt).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.webview).getVisibility());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		c.configurationChange(config);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llBottomCnt).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.webview).getVisibility());
	}

	/** Rules: the HTML filter's styles, and the font size kept within 10 to 28 px. */
	@Test
	public void htmlFilterAndFontBounds() throws Exception {
		DetailsNewsActivity a = open(intent(102)).get();
		// filterHtml must add a base href of mainUrl and leave no style on html. It gives the
		// title 20px and the subtitle 14px. On images it replaces the style with the 16px body
		// size, sets width to 100% and drops the height.
		org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(a.filterHtml(
				"<div id='title'>T</div><div id='subtitle'>S</div><img style='border:1px' height='300' src='a.png'>"));
		assertEquals(AppUtils.mainUrl, doc.head().selectFirst("base").attr("href"));
		assertEquals("", doc.selectFirst("html").attr("style"));
		assertTrue(doc.getElementById("title").attr("style").startsWith("font-size:20px;"));
		assertTrue(doc.getElementById("subtitle").attr("style").startsWith("font-size:14px;"));
		org.jsoup.nodes.Element img = doc.selectFirst("img");
		assertEquals("font-size:16px;", img.attr("style"));
		assertEquals("100%", img.attr("width"));
		assertFalse(img.hasAttr("height"));

		// Each tap moves every size by 2px, so six taps take the body from 16 to 28px and the
		// title from 20 to 32px. A seventh tap at the top loads nothing new, and the same load
		// object remains.
		for (int i = 0; i < 6; i++)
			tap(a, R.id.sllAdd);
		assertTrue(html(a).contains("font-size:28px;") && html(a).contains("font-size:32px;"));
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
		Object last = web.getLastLoadDataWithBaseURL();
		tap(a, R.id.sllAdd);
		assertSame(last, web.getLastLoadDataWithBaseURL());
		// Nine sllDel taps take the body from 28 to 10px and the title from 32 to 14px. One more
		// tap does not reload, while a single sllAdd from the bottom does.
		for (int i = 0; i < 9; i++)
			tap(a, R.id.sllDel);
		assertTrue(html(a).contains("font-size:14px;") && html(a).contains("font-size:10px;"));
		last = web.getLastLoadDataWithBaseURL();
		tap(a, R.id.sllDel);
		assertSame(last, web.getLastLoadDataWithBaseURL());
		tap(a, R.id.sllAdd);
		assertNotSame(last, web.getLastLoadDataWithBaseURL());
	}
}
