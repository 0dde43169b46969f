/*
 * Robolectric tests of BrowerActivity against StandInServer. The first test checks the WebView
 * setup: JavaScript on, a JavaScriptInterface under the name "app", links loaded in place, and
 * Back stepping through history before finishing. The second logs in a fresh user and calls each
 * interface method as a page would, mostly from another thread through fromPage. It then checks
 * the toasts, dialogs, started intents, the javascript: callback URL, the WebView settings and the
 * downloaded file.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.dialog;
import static com.garderio.wxjz.StandIn.fetch;
import static com.garderio.wxjz.StandIn.find;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;

import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.utils.JavaScriptInterface;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser and the calls its pages make through the "app" object. */
@RunWith(RobolectricTestRunner.class)
public class BrowerActivityTest {
	String url;

	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
		// Every test opens app/phone.php on the server.
		url = AppUtils.mainUrl + "app/phone.php";
	}

	BrowerActivity open() {
		return Robolectric.buildActivity(BrowerActivity.class, new Intent().putExtra("url", url)).setup().get();
	}

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Runs a page's call as the WebView does, on a thread of its own, then lets the main looper run. */
	static void fromPage(Runnable call) throws Exception {
		// join waits for the call to finish, and idle then runs what it posted to the main looper,
		// so the checks that follow see its effect.
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browserKeepsLinksInsideAndGoesBack() {
		BrowerActivity brower = open();
		ShadowWebView web = shadowOf(brower.webView);
		assertTrue(brower.webView.getSettings().getJavaScriptEnabled());
		assertTrue(web.getJavascriptInterface("app") instanceof JavaScriptInterface);
		assertEquals(url, web.getLastLoadedUrl());
		String link = url + "?key=110";
		// true means the activity handles the link itself, here by loading it in the same WebView.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(brower.webView, link));
		assertEquals(link, web.getLastLoadedUrl());

		web.pushEntryToHistory(url);
		web.pushEntryToHistory(link);
		// With history to go back to, the first Back calls goBack and keeps the activity open; the
		// second Back finishes it.
		brower.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(brower.isFinishing());
		brower.onBackPressed();
		assertTrue(brower.isFinishing());
	}

	@Test
	public void pageCallsReachTheApp() throws Exception {
		String mobile = StandIn.newUser("123456");
		LoginTest.logIn(mobile, "123456");
		BrowerActivity brower = open();
		ShadowWebView web = shadowOf(brower.webView);
		JavaScriptInterface page = (JavaScriptInterface) web.getJavascriptInterface("app");

		JSONObject user = new JSONObject(page.getCurrUserInfo());
		assertEquals(mobile, user.getString("mobile"));
		assertEquals(AppUtils.currUser.getString("uname"), user.getString("uname"));
		page.toast("已复制");
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());

		// call menu: call, dial pad, cancel
		String[] choices = { "立即拨打", "进入拨号盘", "取消" };
		String[] actions = { Intent.ACTION_CALL, Intent.ACTION_DIAL, null };
		// Each pass drains earlier intents, opens the menu from a page thread and taps one choice.
		// The cancel choice must start nothing, and every choice must close the dialog.
		for (int i = 0; i < 3; i++) {
			while (app().getNextStartedActivity() != null)
				;
			fromPage(() -> page.callPhone("12345678", "新闻热线"));
			assertEquals("拨打新闻热线的号码", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
			tap(dialog(), choices[i]);
			Intent call = app().getNextStartedActivity();
			assertEquals(actions[i], call == null ? null : call.getAction());
			if (call != null)
				assertEquals(Uri.parse("tel:12345678"), call.getData());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}

		fromPage(() -> page.showDatePicker("setDate"));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate counts months from zero, so month 4 comes back as "05". The date reaches the
		// page as a javascript: URL that calls the function the page named.
		picker.updateDate(2024, 4, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setDate('2024-05-09');", web.getLastLoadedUrl());

		page.sendMessage("10086");
		Intent sms = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:10086"), sms.getData());
		page.openSysBrower("http://example.com/a.html");
		Intent view = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/a.html"), view.getData());

		fromPage(page::zoom);
		WebSettings settings = brower.webView.getSettings();
		// zoom turns on built-in zoom controls, zoom support and overview mode together.
		assertTrue(settings.getBuiltInZoomControls() && settings.supportZoom() && settings.getLoadWithOverviewMode());
		web.pushEntryToHistory(url);
		web.pushEntryToHistory(url + "?key=1");
		// Two entries are pushed first so that canGoBack turning false shows the history was
		// really cleared.
		fromPage(page::clearHistory);
		assertFalse(brower.webView.canGoBack());

		// video menu, shown from the page's thread
		fromPage(() -> page.startVideo("uploads/v.mp4", true, "v.mp4"));
		assertNotNull(find(dialog(), "下载视频"));
		tap(dialog(), "立即播放");
		Intent play = app().getNextStartedActivity();
		assertEquals(Uri.parse(AppUtils.mainUrl + "uploads/v.mp4"), play.getData());
		assertEquals("video/*", play.getType());

		// attachment: downloaded from the site, then opened
		fromPage(() -> page.openAttach("uploads/allimg/red.png", "red.png"));
		// The download runs on its own thread, so the test waits for the viewer intent. It then
		// compares the saved file byte for byte with a direct fetch of the same path.
		waitFor(() -> app().peekNextStartedActivity() != null);
		Intent attach = app().getNextStartedActivity();
		File file = new File(brower.getFilesDir(), "red.png");
		assertEquals(Uri.fromFile(file), attach.getData());
		assertEquals("image/png", attach.getType());
		assertArrayEquals(fetch("uploads/allimg/red.png"), Files.readAllBytes(file.toPath()));
	}
}
