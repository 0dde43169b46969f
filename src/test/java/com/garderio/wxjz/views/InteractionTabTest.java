/*
 * Drives MainActivity's interaction tab under Robolectric and checks each screen it opens against
 * JSON read back through StandIn.get, so expected titles, hosts and complaint lists come from the
 * data the screens load. Every test starts logged out through LoginTest.loggedOut. Step order
 * matters in the long test: the login guard is checked first, then a new user logs in, and the
 * shake reward and complaint submission only run after that. The complaint part writes a picture
 * where the camera intent asks for it, then checks that the uploaded bytes come back unchanged.
 */
package com.garderio.wxjz.views;

import static com.garderio.wxjz.StandIn.dialog;
import static com.garderio.wxjz.StandIn.fetch;
import static com.garderio.wxjz.StandIn.started;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.texts;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.activity.AddTSBLActivity;
import com.garderio.wxjz.activity.DetailsNewsActivity;
import com.garderio.wxjz.activity.LM_GDActivity;
import com.garderio.wxjz.activity.LM_ShakeActivity;
import com.garderio.wxjz.activity.LM_TSBLActivity;
import com.garderio.wxjz.activity.LM_ZCRActivity;
import com.garderio.wxjz.activity.LoginActivity;
import com.garderio.wxjz.activity.LoginTest;
import com.garderio.wxjz.activity.MainActivity;
import com.garderio.wxjz.utils.AppUtils;

import calreno.adnroid.base.activity.CameraActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The interaction tab's articles, hosts, login guard, shake for points and complaints with a picture. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTabTest {
	/**
	 * Bytes written as the camera's picture; the final assertion fetches the uploaded file and
	 * compares it with this array byte for byte.
	 */
	static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
	}

	/** Exit keeps the process, so a new MainActivity must be able to show the tab again. */
	@Test
	public void tabOpensAgainInANewMainActivity() {
		// Running the same steps twice in one test process is what exposes state kept between
		// activities; a single round would pass even if the tab could show only once.
		for (int i = 0; i < 2; i++) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.sllMainMenu_5).performClick();
			assertTrue(texts(main.findViewById(R.id.flContainer)).contains("投诉爆料"));
		}
	}

	@Test
	public void interactionTabOpensItsScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sllMainMenu_5).performClick();

		// logged out, shake and complaints send to the login screen
		assertEquals(LoginActivity.class.getName(), started(main.findViewById(R.id.sllLM5)).getComponent().getClassName());
		// The toast is read right after the sllLM5 click, before sllLM4 can raise another, because
		// only the latest toast can be read.
		assertEquals("请你先登录！", ShadowToast.getTextOfLatestToast());
		// This intent is kept: once the logged-out checks are done it carries the login, so the
		// same guard leads on to shake once a user exists.
		Intent login = started(main.findViewById(R.id.sllLM4));
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		main.findViewById(R.id.sllLM2).performClick();
		assertEquals("敬请期待！", ShadowToast.getTextOfLatestToast());

		LM_GDActivity gd = Robolectric.buildActivity(LM_GDActivity.class, started(main.findViewById(R.id.sllLM1))).setup().get();
		List<View> pages = ReflectionHelpers.getField(gd.viewpager.getAdapter(), "list");
		// Pager page i must show article id articles[i] in this fixed order; for example, page 0
		// waits for the title of article 18 followed by a closing bold tag.
		int[] articles = { 18, 17, 16, 19 };
		for (int i = 0; i < 4; i++) {
			String title = new JSONObject(StandIn.get("app/view.php?id=" + articles[i])).getJSONObject("article").getString("title");
			WebView page = (WebView) pages.get(i);
			// The pages load asynchronously, so each one is polled until its last
			// loadDataWithBaseURL call carries the title.
			waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains(">" + title + "</b>"));
		}

		Intent hosts = started(main.findViewById(R.id.sllLM3));
		LM_ZCRActivity zcr = Robolectric.buildActivity(LM_ZCRActivity.class, hosts).setup().get();
		// The first host on page 1 (ten per page) is the name expected both in the list and later
		// in the details page.
		String host = new JSONObject(StandIn.get("app/host.php?num=10&page=1")).getJSONArray("list").getJSONObject(0).getString("title");
		waitFor(() -> texts(zcr.zcrDataContainer).contains("姓名：" + host));
		// a host opens in the details, its name the title
		Intent hostDetails = started(zcr.zcrDataContainer.getSclDataContainer().findViewById(R.id.llItem));
		WebView hostPage = Robolectric.buildActivity(DetailsNewsActivity.class, hostDetails).setup().get().findViewById(R.id.webview);
		waitFor(() -> shadowOf(hostPage).getLastLoadDataWithBaseURL().data.contains(host));

		// A new user with password 123456 logs in through the intent saved from the guard; scores
		// are read afterwards so the shake reward can be checked as a difference.
		LoginTest.logIn(login, StandIn.newUser("123456"), "123456");
		double before = AppUtils.currUser.getDouble("scores");

		// shake: two strong readings in a row ask the server once
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before LM_ShakeActivity is built so the activity finds a
		// sensor when it registers during setup.
		shadowOf(sensors).addSensor(accelerometer);
		Intent shakeIntent = started(main.findViewById(R.id.sllLM4));
		assertEquals(LM_ShakeActivity.class.getName(), shakeIntent.getComponent().getClassName());
		LM_ShakeActivity shake = Robolectric.buildActivity(LM_ShakeActivity.class, shakeIntent).setup().get();
		TextView result = (TextView) shake.findViewById(R.id.tvResult);
		// Only x changes sign between the two readings, 25 then -25, while y and z stay at 3 and
		// 9.8.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 25, 3, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -25, 3, 9.8f }).build());
		waitFor(() -> result.getText().length() > 0);
		Thread.sleep(500); // a second request, if any, would answer meanwhile
		// Idling the main looper delivers anything a second response posted, so a double award
		// would show up in the score check below.
		shadowOf(Looper.getMainLooper()).idle();
		// The whole text must be the win message, and its digits are the points: if it names 5,
		// scores must have grown by exactly 5.
		Matcher won = Pattern.compile("恭喜您获得(\\d+)积分！").matcher(result.getText());
		assertTrue(won.matches());
		assertEquals(result.getText().toString(), ShadowToast.getTextOfLatestToast());
		// A second request would add its points again and break this sum; the 0.001 tolerance is
		// for comparing doubles.
		assertEquals(before + Integer.parseInt(won.group(1)), AppUtils.currUser.getDouble("scores"), 0.001);

		// complaints and tips
		Intent tsblIntent = started(main.findViewById(R.id.sllLM5));
		ActivityController<LM_TSBLActivity> tsblCtl = Robolectric.buildActivity(LM_TSBLActivity.class, tsblIntent).setup();
		LM_TSBLActivity tsbl = tsblCtl.get();
		tsbl.findViewById(R.id.llTab2).performClick();
		// Tab 2 submits with id 10 and tab 1 with id 9; id 9's list is the one read back at the
		// end.
		assertEquals("10", started(tsbl.findViewById(R.id.stvSubmit)).getStringExtra("id"));
		tsbl.findViewById(R.id.llTab1).performClick();
		Intent addIntent = started(tsbl.findViewById(R.id.stvSubmit));
		assertEquals(AddTSBLActivity.class.getName(), addIntent.getComponent().getClassName());
		assertEquals("9", addIntent.getStringExtra("id"));
		// Pausing and stopping the list screen lets restart().resume() run again later, which is
		// when the new complaint has to appear.
		tsblCtl.pause().stop();

		ActivityController<AddTSBLActivity> addCtl = Robolectric.buildActivity(AddTSBLActivity.class, addIntent).setup();
		addCtl.get().findViewById(R.id.stvSubmit).performClick();
		// Empty content stops the submission at the content check, before any upload.
		assertEquals("请输入投诉的内容！", ShadowToast.getTextOfLatestToast());
		// the screen recreated while the camera records (sllVideo set the path) still takes the video
		ReflectionHelpers.setField(addCtl.get(), "videoPath", "mnt/sdcard/WXJZ/Video/1.mp4");
		// recreate() builds a new activity, so the VIDEO result below only finds the path if the
		// screen keeps it across recreation.
		AddTSBLActivity add = addCtl.recreate().get();
		shadowOf(add).callOnActivityResult(AddTSBLActivity.VIDEO, Activity.RESULT_OK, new Intent());
		ViewGroup files = add.findViewById(R.id.llContainer);
		// The video is expected as the last child of llContainer, tagged with its path; deleting
		// it leaves only the picture, which the litpic count of 1 at the end relies on.
		View video = files.getChildAt(files.getChildCount() - 1);
		assertEquals("mnt/sdcard/WXJZ/Video/1.mp4", video.getTag());
		video.findViewById(R.id.tvDelete).performClick();
		// nanoTime % 100000 gives a suffix from 0 to 99999, for example 42817, so each run's
		// complaint title differs from earlier ones in the same data.
		String text = "小区路灯不亮了" + System.nanoTime() % 100000;
		((EditText) add.findViewById(R.id.etContent)).setText(text);
		add.findViewById(R.id.sllImage).performClick();
		tap(dialog(), "相机");
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// The picture goes where the camera intent's imgPath points, and its folder is created
		// first.
		File picture = new File(camera.getStringExtra("imgPath"));
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), PNG);
		// receiveResult answers the exact intent started for result, so the screen matches the
		// result to its request.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("imgPath", picture.getPath()));
		add.findViewById(R.id.stvSubmit).performClick();
		// Submission is asynchronous; the screen finishes once the upload is accepted.
		waitFor(() -> add.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		tsblCtl.restart().resume();
		waitFor(() -> texts(tsbl.tsDataContainer).contains(text));
		// The newest complaint is expected first in id 9's list; the first character of its litpic
		// path is dropped before the fetch.
		JSONArray mine = new JSONObject(StandIn.get("app/my_complaint.php?id=9&num=10&page=1")).getJSONArray("list");
		JSONObject sent = mine.getJSONObject(0);
		assertEquals(text, sent.getString("title"));
		assertEquals(1, sent.getJSONArray("litpic").length());
		assertTrue(java.util.Arrays.equals(PNG, fetch(sent.getJSONArray("litpic").getString(0).substring(1))));
	}
}
