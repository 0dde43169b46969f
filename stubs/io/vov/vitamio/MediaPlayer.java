/*
 * Stand-in for the Vitamio player (io.vov.vitamio.MediaPlayer), whose decoder and renderer are not
 * served here. It decodes, draws and plays nothing. It only moves through the player's states on
 * the main looper: prepareAsync posts onVideoSizeChanged (320x240) and onPrepared; a fixed 60 s
 * duration; while playing the position follows the clock, each second it posts
 * MEDIA_INFO_DOWNLOAD_RATE_CHANGED (rate 0: nothing is downloaded) and a buffering update (100:
 * nothing is left to buffer), and at the end onCompletion. Only the members the app calls exist.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private static final long DURATION = 60000;
	private static final int VIDEO_WIDTH = 320, VIDEO_HEIGHT = 240;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String path;
	private boolean prepared, playing;
	private long position; // position at the last start, pause or seek
	private long startedAt; // uptime of the last start or seek while playing

	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnPreparedListener onPreparedListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;
	private OnInfoListener onInfoListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException {
		if (path == null || path.length() == 0)
			throw new IOException("No data source");
		this.path = path;
	}

	/** Nothing is drawn, so the surface is not used. */
	public void setDisplay(SurfaceHolder holder) {
	}

	public void prepareAsync() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (path == null) {
					if (onErrorListener != null)
						onErrorListener.onError(MediaPlayer.this, 1, 0);
					return;
				}
				prepared = true;
				if (onVideoSizeChangedListener != null)
					onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT);
				if (onPreparedListener != null)
					onPreparedListener.onPrepared(MediaPlayer.this);
			}
		});
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long now = getCurrentPosition();
			if (now >= DURATION) {
				position = DURATION;
				playing = false;
				if (onCompletionListener != null)
					onCompletionListener.onCompletion(MediaPlayer.this);
				return;
			}
			if (onInfoListener != null)
				onInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 0);
			if (onBufferingUpdateListener != null)
				onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
			handler.postDelayed(this, Math.min(1000, DURATION - now));
		}
	};

	public void start() {
		if (!prepared || playing)
			return;
		// After completion playback starts again from the beginning.
		if (position >= DURATION)
			position = 0;
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		handler.post(tick);
	}

	public void pause() {
		if (!playing)
			return;
		position = getCurrentPosition();
		playing = false;
		handler.removeCallbacks(tick);
	}

	public void seekTo(long msec) {
		if (!prepared)
			return;
		position = Math.max(0, Math.min(DURATION, msec));
		startedAt = SystemClock.uptimeMillis();
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getCurrentPosition() {
		if (!playing)
			return position;
		return Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
	}

	public long getDuration() {
		return prepared ? DURATION : 0;
	}

	public int getVideoWidth() {
		return prepared ? VIDEO_WIDTH : 0;
	}

	public int getVideoHeight() {
		return prepared ? VIDEO_HEIGHT : 0;
	}

	/** Nothing is heard, so the volume is not used. */
	public void setVolume(float leftVolume, float rightVolume) {
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		prepared = false;
		playing = false;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		onVideoSizeChangedListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
