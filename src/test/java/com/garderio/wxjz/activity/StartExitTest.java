/*
 * Covers two MainActivity start behaviours against the StandIn server. On start it must offer the
 * server's newer version and, when accepted, download the file and open it. Back presses must exit
 * only when two come close together, finishing other activities as well. The first test derives
 * the file name and contents from the server's version response; the second runs on the main
 * looper's simulated clock, so no real time passes.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.dialog;
import static com.garderio.wxjz.StandIn.find;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.garderio.wxjz.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start offers the server's newer version and downloads it; back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class StartExitTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Test
	public void startOffersTheNewerVersionAndDownloadsIt() throws Exception {
		JSONObject version = new JSONObject(StandIn.get("app/version.php"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> find(dialog(), "立即更新") != null);
		View offer = dialog();
		assertNotNull(find(offer, "最新版本：" + version.getString("version")));
		assertNotNull(find(offer, "暂不更新"));
		tap(offer, "立即更新");
		// Opening the downloaded file is the last step of the update, so a started activity marks
		// the end of the download.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		String url = version.getString("url");
		// The file is named after the last path segment of the version url and stored in the files
		// dir. Its contents must equal what the server returns for that url, with the leading
		// slash dropped for StandIn.get.
		File apk = new File(main.getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(apk), open.getAction() + " " + open.getData());
		assertEquals(StandIn.get(url.substring(1)), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void backTwiceExitsAndASingleBackResets() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second live activity shows the exit finishes more than MainActivity.
		AboutUsActivity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		main.onBackPressed();
		assertEquals("再按一次退出掌上新闻", ShadowToast.getTextOfLatestToast());
		// A press 800 ms after the first must not exit, while the next press 400 ms later must
		// exit both activities; the test depends on those two gaps falling on either side of the
		// exit window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		main.onBackPressed();
		assertTrue(main.isFinishing() && other.isFinishing());
	}
}
