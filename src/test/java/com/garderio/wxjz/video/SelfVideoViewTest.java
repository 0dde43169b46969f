/*
 * Drives SelfVideoView's touch handling by sending synthetic down, move and up events to its
 * full-screen video view. Before each test a fresh plain Activity hosts a player that is playing a
 * local url, and the player is destroyed after each test. A horizontal drag seeks and shows the
 * target time, clamped to the start and to the duration. A vertical drag on the right half changes
 * music volume, and one on the left half changes window brightness, each clamped at 0 and 100 %
 * with a percentage label.
 */
package com.garderio.wxjz.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garderio.wxjz.R;

import io.vov.vitamio.MediaPlayer;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The player's drag gestures: seeking by a horizontal drag, volume and brightness by a vertical one. */
@RunWith(RobolectricTestRunner.class)
public class SelfVideoViewTest {
	private Activity activity;
	private SelfVideoView player;
	private AudioManager audio;

	@Before
	public void play() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = new SelfVideoView(activity);
		activity.setContentView(player);
		audio = activity.getSystemService(AudioManager.class);
		player.setVideoUrl("http://127.0.0.1/v.mp4");
		// Idling the main looper lets the player start before the playing check.
		player.playVideo();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.getmVideo().isPlaying());
	}

	@After
	public void stop() {
		player.destroy();
	}

	@Test
	public void horizontalDragSeeksWithinTheVideo() {
		FullScreenVideoView video = player.getmVideo();
		// Paused by the user, a download rate change leaves it paused (and the clock out of it).
		player.findViewById(R.id.play_btn).performClick();
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video.getmMediaPlayer(), "onInfoListener");
		info.onInfo(video.getmMediaPlayer(), MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.isPlaying());
		// Starting at 250 ms makes a 5 s scrub land exactly on 5250.
		video.seekTo(250);
		TimeZone zone = TimeZone.getDefault();
		// The try/finally puts the old zone back even if the assertion fails, since
		// TimeZone.setDefault changes the whole JVM.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30")); // times show the same in any zone
		try {
			// Past 30 px the drag scrubs, one second per further 10 px: five steps, 5 s.
			drag(100, 100, 133, 100, 144, 100, 155, 100, 166, 100, 177, 100);
			assertEquals("00:05", text(R.id.tvFastValue));
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(5250, video.getCurrentPosition());
		assertNull(player.getmBottomView().getAnimation()); // a drag is no tap: the bars stay
		// Below zero it seeks to the start.
		float[] back = new float[22];
		for (int i = 0; i < 11; i++) {
			back[2 * i] = 300 - 33 - 11 * i;
			back[2 * i + 1] = 100;
		}
		drag(300, 100, back);
		assertEquals(0, video.getCurrentPosition());
		// Past the end the bar stops at 100 %: the end of the video.
		float[] on = new float[160];
		for (int i = 0; i < 80; i++) {
			on[2 * i] = 33 + 11 * i;
			on[2 * i + 1] = 100;
		}
		drag(0, 100, on);
		assertEquals(video.getDuration(), video.getCurrentPosition());
	}

	@Test
	public void verticalDragChangesVolumeOnTheRightAndBrightnessOnTheLeft() {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Three quarters and one quarter of the window width put the drags in the right and left
		// halves.
		float right = player.getWindowWidth() * 3 / 4, left = player.getWindowWidth() / 4;
		// One below maximum, a 120 px upward drag must reach the maximum and stop there; from
		// volume 1, a downward drag must stop at 0.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		drag(right, 300, right, 240, right, 180);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("100%", text(R.id.tvSoundValue));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		drag(right, 100, right, 160, right, 220);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("0%", text(R.id.tvSoundValue));

		// Brightness follows the same pattern on the left, clamped to 1 and 0, and the brightness
		// panel must be hidden once the finger lifts.
		brightness(0.9f);
		drag(left, 300, left, 240, left, 180);
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("100%", text(R.id.tvLightnessValue));
		brightness(0.05f);
		drag(left, 100, left, 160);
		assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("0%", text(R.id.tvLightnessValue));
		assertEquals(View.GONE, player.findViewById(R.id.lightnessContainer).getVisibility());
	}

	private void brightness(float value) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = value;
		activity.getWindow().setAttributes(lp);
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** Down at (x, y), moves through the points, up at the last one. */
	private void drag(float x, float y, float... points) {
		View video = player.findViewById(R.id.fullScreenVideoView);
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < points.length; i += 2)
			video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
				points[points.length - 2], points[points.length - 1], 0));
	}
}
