/*
 * Shared helpers for the Robolectric tests. host() launches StandInServer as a separate JVM once
 * per test JVM, sends its output to a log file, and polls the log for the port the server
 * announces. That port goes into wxjz.host, and a flag property stops later calls from starting
 * another server. The same log carries the SMS codes the server writes, which smsCode reads so
 * newUser can register through real HTTP requests. fetch and get send BaseHttpUtils' cookies so
 * the server sees the app's session. find, tap and texts walk the shown view tree, and waitFor
 * idles the main looper so answers from worker threads get delivered.
 */
package com.garderio.wxjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the server stand-in (stubs/server) once per test JVM as a process of its own, points
 * the app at it through the system property wxjz.host, and waits for the app's requests. Also
 * holds the helpers the tests share: fresh users, GETs with the app's session, texts to find and
 * tap, the activities a tap starts.
 */
public final class StandIn {
	/**
	 * Can be overridden with -Dserver.log; every read of the log goes through log().
	 */
	private static final File LOG = new File(System.getProperty("server.log", "target/standin.log"));

	private StandIn() {
	}

	/**
	 * The stand-in's base URL, starting it on the first call. The build sets wxjz.host to its
	 * reserved port before any app class loads, so no request can go elsewhere.
	 */
	public static synchronized String host() {
		// System properties are shared across the whole JVM, unlike a static field, which each
		// class loader keeps separately.
		if (System.getProperty("standin.started") != null)
			return System.getProperty("wxjz.host");
		try {
			// Runs the java binary of the current JVM with server.classpath. The port argument
			// defaults to 0, which lets the server choose; server.data is passed as it is.
			ProcessBuilder builder = new ProcessBuilder(
					new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("server.classpath"), "StandInServer",
					System.getProperty("standin.port", "0"), System.getProperty("server.data"));
			builder.redirectErrorStream(true).redirectOutput(LOG);
			final Process process = builder.start();
			// Kills the server process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Rereads the whole log every 50 ms for up to 20 s and takes the port from the first
			// "listening on" line.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				Matcher m = Pattern.compile("StandInServer listening on (\\d+)").matcher(log());
				if (m.find()) {
					System.setProperty("wxjz.host", "http://127.0.0.1:" + m.group(1) + "/");
					System.setProperty("standin.started", "true");
					return System.getProperty("wxjz.host");
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Reached only after the timeout, with the log so far in the message.
		throw new IllegalStateException("the server stand-in did not start: " + log());
	}

	/** Runs the steps with the app's requests sent where nothing listens, so that they fail. */
	public static void offline(Runnable steps) {
		// Only mainUrl is redirected, not wxjz.host, and it is restored in finally even if the
		// steps throw.
		String url = AppUtils.mainUrl;
		try (ServerSocket closed = new ServerSocket(0)) {
			AppUtils.mainUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		try {
			steps.run();
		} finally {
			AppUtils.mainUrl = url;
		}
	}

	public static String log() {
		try {
			// A missing or unreadable log reads as empty, so callers just find no match.
			return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The last SMS code the stand-in logged for the mobile. */
	public static String smsCode(String mobile) {
		Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(log());
		String code = null;
		// Keeps the last match, so the newest code sent to the same mobile wins.
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** A mobile 139xxxxxxxx, most likely not registered yet. */
	public static String newMobile() {
		// %08d pads with zeros, so the result always has 11 digits.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** Registers a fresh user on the stand-in, the way RegisterActivity does; returns its mobile. */
	public static String newUser(String pwd) throws Exception {
		String mobile = newMobile();
		get("app/mcode.php?mobile=" + mobile);
		// Reading the code works because the mcode request above made the server log it. A status
		// other than 10 fails the calling test.
		assertEquals(10, new JSONObject(get("app/reg.php?agree=1&userid=" + mobile + "&pwd=" + pwd + "&pwdc=" + pwd
				+ "&vdcode=" + smsCode(mobile))).getInt("status"));
		return mobile;
	}

	/** GETs a path of the stand-in with the app's session cookie (BaseHttpUtils'), as the app would. */
	public static byte[] fetch(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(host() + path).openConnection();
			// Reads BaseHttpUtils' private static cookies map by reflection and sends each pair as
			// its own Cookie header.
			Map<String, String> cookies = ReflectionHelpers.getStaticField(BaseHttpUtils.class, "cookies");
			for (Map.Entry<String, String> e : cookies.entrySet())
				c.addRequestProperty("Cookie", e.getKey() + "=" + e.getValue());
			return c.getInputStream().readAllBytes();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String get(String path) {
		return new String(fetch(path), StandardCharsets.UTF_8);
	}

	/** Clicks the view and returns the intent it started. */
	public static Intent started(View view) {
		// Drains earlier started intents so the one returned belongs to this click; it returns
		// null if the click starts nothing.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		view.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the activity the last startActivity asked for, from its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the last started activity is some other class; the built activity receives the
		// same intent the app created.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	public static View decor(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/** The latest dialog's window, once the main looper has run (menus are shown through a post). */
	public static View dialog() {
		// Idling first lets dialogs shown through a post appear before the latest dialog is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return decor(ShadowDialog.getLatestDialog());
	}

	/** The first shown TextView under root with exactly this text, or null. */
	public static TextView find(View root, String text) {
		// Hidden subtrees are skipped along with their children; the search is depth-first in
		// child order.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Taps the text: the nearest clickable view holding it. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		// Climbs parents until one has a click listener; a text that is not found leaves v null
		// and ends the test with an exception.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The texts of the shown TextViews under root, in tree order. */
	public static java.util.List<String> texts(View root) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE)
			return out;
		if (root instanceof TextView)
			out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** Runs the main looper until the condition holds (requests answer on worker threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// Checks every 20 ms for up to 15 s. An exception from the condition, such as a value not
		// filled yet, counts as not ready.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(20);
			} catch (Exception e) {
				// not yet
			}
		}
		fail("timed out waiting");
	}
}
