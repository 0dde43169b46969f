/*
 * Checks the settings screen after a real login: cache size and clearing, the update offer dialog,
 * the about dialog, and logging out. Logging out must empty the shared HTTP client's cookies and
 * end the session on the server. The second test points AppUtils.mainUrl at a local JDK HttpServer
 * that reports a chosen version. It reads the Message that AppUtils.checkVersion posts to a
 * main-looper Handler. Both tests rely on global state in AppUtils and LoginActivity.client, which
 * is why the second restores mainUrl in a finally block.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.decor;
import static com.garderio.wxjz.StandIn.find;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import calreno.android.base.utils.BaseHttpUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings — version, cache, update check, about, log out; and the version comparison. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	/**
	 * Waits until the latest dialog is a different object from before and is showing, then returns
	 * it. Passing the previous dialog keeps a dismissed one from being taken for the new one,
	 * while null accepts the first dialog shown.
	 */
	static Dialog dialogAfter(final Dialog before) {
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void settingsScreen() throws Exception {
		LoginTest.loggedOut();
		LoginTest.logIn(ShopTest.SEEDED, "123456");
		// built as the drawer's llSet builds it; not through MainActivity, whose image cache would
		// make the cache size vary
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Two files of known size, one nested under a subdirectory of the files dir and one in the
		// cache dir, fix the reported cache size; clearing must then leave both directories empty.
		File cached = new File(app.getFilesDir(), "a/b.bin");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[5000]);
		Files.write(new File(app.getCacheDir(), "c.bin").toPath(), new byte[3000]);
		final SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
		assertEquals("当前版本：1.0.0", set.tvVersion.getText().toString());
		assertEquals("6KB", ((TextView) set.findViewById(R.id.tvCachSize)).getText().toString());
		set.findViewById(R.id.llClearCach).performClick();
		assertEquals("0KB", ((TextView) set.findViewById(R.id.tvCachSize)).getText().toString());
		assertEquals(0, app.getFilesDir().list().length + app.getCacheDir().list().length);

		// The expected version is fetched from the server first, so the assertion follows whatever
		// the server reports.
		String version = new JSONObject(StandIn.get("app/version.php")).getString("version");
		set.findViewById(R.id.llVersion).performClick();
		AlertDialog offer = (AlertDialog) dialogAfter(null);
		assertEquals("最新版本：" + version, set.tvVersion.getText().toString());
		assertNotNull(find(decor(offer), "立即更新"));
		tap(decor(offer), "暂不更新");
		assertFalse(offer.isShowing());

		set.findViewById(R.id.llAbout).performClick();
		AlertDialog about = (AlertDialog) dialogAfter(offer);
		assertNotNull(find(decor(about), "关于我们"));
		assertNotNull(find(decor(about), "示例应用工作室"));
		tap(decor(about), "知道了");

		// The session cookies are saved before logging out so they can be put back afterwards; a
		// userinfo status of 0 with them then shows the server itself ended the session, not only
		// the client.
		List<Cookie> session = LoginActivity.client.getCookieStore().getCookies();
		assertEquals(View.VISIBLE, set.findViewById(R.id.tvLoginOut).getVisibility());
		set.findViewById(R.id.tvLoginOut).performClick();
		AlertDialog confirm = (AlertDialog) dialogAfter(about);
		tap(decor(confirm), "立即退出");
		waitFor(() -> set.isFinishing());
		assertFalse(AppUtils.isLogined);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(LoginActivity.client.getCookieStore().getCookies().isEmpty());
		for (Cookie c : session)
			BaseHttpUtils.addHttpCookie(c.getName(), c.getValue());
		assertEquals(0, new JSONObject(StandIn.get("app/user/userinfo.php")).getInt("status"));
	}

	/** AppUtils.checkVersion against a server reporting older, equal and newer versions. */
	@Test
	public void checkVersionComparesPartByPart() throws Exception {
		// A one-element array lets the server's handler lambda read the version set for each case.
		final String[] reported = new String[1];
		// Port 0 lets the OS choose a free port, which is read back through getAddress when
		// building mainUrl.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = new JSONObject().put("version", reported[0]).put("url", "app.apk").toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String host = AppUtils.mainUrl;
		AppUtils.mainUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
			String[][] cases = { { "0.9.9", "1 1.0.0" }, { "1.0.0", "1 1.0.0" }, { "1.0.0.0", "1 1.0.0" }, { "1.0.10", "0 1.0.10" },
					{ "2", "0 2" } };
			for (String[] c : cases) {
				reported[0] = c[0];
				final Message[] got = new Message[1];
				AppUtils.checkVersion(set, new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						// Message.obtain copies the message because the looper recycles the
						// original once handleMessage returns.
						got[0] = Message.obtain(msg);
					}
				});
				waitFor(() -> got[0] != null);
				assertEquals(c[0], c[1], got[0].what + " " + got[0].obj);
			}
		} finally {
			// Restored whatever the outcome, so later tests reach the StandIn server again.
			AppUtils.mainUrl = host;
			server.stop(0);
		}
	}
}
