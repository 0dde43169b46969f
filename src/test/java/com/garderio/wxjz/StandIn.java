package com.garderio.wxjz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the server stand-in (stubs/server) once per test JVM as a process of its own, points
 * the app at it through the system property wxjz.host, and waits for the app's requests.
 */
public final class StandIn {
	private static final File LOG = new File(System.getProperty("server.log", "target/standin.log"));

	private StandIn() {
	}

	/**
	 * The stand-in's base URL, starting it on the first call. The build sets wxjz.host to its
	 * reserved port before any app class loads, so no request can go elsewhere.
	 */
	public static synchronized String host() {
		if (System.getProperty("standin.started") != null)
			return System.getProperty("wxjz.host");
		try {
			ProcessBuilder builder = new ProcessBuilder(
					new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("server.classpath"), "StandInServer",
					System.getProperty("standin.port", "0"), System.getProperty("server.data"));
			builder.redirectErrorStream(true).redirectOutput(LOG);
			final Process process = builder.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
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
		throw new IllegalStateException("the server stand-in did not start: " + log());
	}

	public static String log() {
		try {
			return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The last SMS code the stand-in logged for the mobile. */
	public static String smsCode(String mobile) {
		Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(log());
		String code = null;
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** GETs a path of the stand-in, as the app would. */
	public static String get(String path) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(host() + path).openConnection();
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the shown TextViews under root, in tree order. */
	public static java.util.List<String> texts(android.view.View root) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		if (root.getVisibility() != android.view.View.VISIBLE)
			return out;
		if (root instanceof android.widget.TextView)
			out.add(((android.widget.TextView) root).getText().toString());
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((android.view.ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** Runs the main looper until the condition holds (requests answer on worker threads). */
	public static void waitFor(Callable<Boolean> condition) {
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
