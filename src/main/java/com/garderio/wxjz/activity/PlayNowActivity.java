/*
 * Plays a video stream whose URL ("path") and program id come from the launching intent, and lists
 * that program's schedule from the server. A new player is built whenever a surface exists, either
 * from surfaceCreated or from onResume. It is released in onPause, onDestroy and finish. After
 * preparing, playback starts muted and without a display. The first download-rate info while
 * playing reattaches the surface, hides the waiting panel and unmutes. The full-screen button and
 * the back key switch orientation, and onConfigurationChanged hides the header and info list in
 * landscape.
 */
package com.garderio.wxjz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;

import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.utils.BaseHttpUtils.HttpBackFun;
import calreno.android.base.utils.DensityUtils;
import calreno.android.base.view.SelfTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayNowActivity extends BaseActivity implements
		OnBufferingUpdateListener, OnPreparedListener, OnVideoSizeChangedListener, Callback {
	private String path;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	/**
	 * Sent to the schedule request. The value 24 also shows the GIF view and sets music volume to
	 * maximum.
	 */
	private int id;
	/**
	 * Reset by every playVideo call, so the reattach-and-unmute step runs once per player.
	 */
	boolean isSetHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_now);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		path = getIntent().getExtras().getString("path");
		id = getIntent().getExtras().getInt("id");
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Unmuted on entry; onPrepared mutes it, and the download-rate handler or releaseMediaPlayer
		// unmutes it.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		if (id == 24) {
			findViewById(R.id.gifImageView).setVisibility(View.VISIBLE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
		} else {
			findViewById(R.id.gifImageView).setVisibility(View.GONE);
		}
		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.setKeepScreenOn(true);
		getProgramInfo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SelfTextView tvFullScreen = (SelfTextView) findViewById(R.id.stvFullScreen);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideHead();
			findViewById(R.id.llInfoContainer).setVisibility(View.GONE);
			tvFullScreen.setBackgroundResource(R.drawable.video_exit_full_screen);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showHead();
			findViewById(R.id.llInfoContainer).setVisibility(View.VISIBLE);
			tvFullScreen.setBackgroundResource(R.drawable.video_full_screen);
		}
		tvFullScreen.initStye();
		super.onConfigurationChanged(newConfig);
	}

	/** 页面按钮点击事件 */
	public void onClickByPlayNow(View v) {
		switch (v.getId()) {
		case R.id.stvFullScreen:
			// Sensor and unspecified orientations count as portrait, so the first tap always goes
			// to landscape.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR
					|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back returns to portrait instead of leaving the screen.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	private void playVideo() {
		try {
			isSetHolder = false;
			findViewById(R.id.llWaitingPanel).setVisibility(View.VISIBLE);
			// A new player is built on each call. Callers make sure the previous one was released
			// first, through onPause or a destroyed surface.
			mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnInfoListener(new OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, final int what,
						final int extra) {
					System.out.println("what:"+what);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// 播放中首次收到下载速率信息时绑定画面并隐藏等待面板
							if (what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED && mMediaPlayer != null
									&& mMediaPlayer.isPlaying()
									&& !isSetHolder) {
								mMediaPlayer.setDisplay(holder);
								isSetHolder = true;
								// The panel check makes the unmute and volume copy happen only
								// while the panel is still shown.
								if (findViewById(R.id.llWaitingPanel).getVisibility() == View.VISIBLE) {
									audioManager
											.setStreamMute(
													AudioManager.STREAM_MUSIC,
													false);
									findViewById(R.id.llWaitingPanel)
											.setVisibility(View.GONE);
									// The player's left and right volume are set to the current
									// music stream volume.
									mMediaPlayer
											.setVolume(
													audioManager
															.getStreamVolume(AudioManager.STREAM_MUSIC),
													audioManager
															.getStreamVolume(AudioManager.STREAM_MUSIC));
								}
							}
						}
					});
					return false;
				}
			});
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		System.out.println("onPrepared");
		// Playback starts with no display and the stream muted; the download-rate handler in
		// playVideo re-attaches the holder and unmutes.
		mMediaPlayer.setDisplay(null);
		mMediaPlayer.start();
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}

	private boolean surfaceIsCreated;

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Cleared here so that onResume waits for surfaceCreated instead of playing into a surface
		// that is gone.
		surfaceIsCreated = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playVideo();
		// The flag is set only after playVideo, so this callback and onResume do not both start a
		// player for the same surface.
		surfaceIsCreated = true;
	}

	@Override
	public void finish() {
		super.finish();
		// The player is released at once on finish, without waiting for onPause.
		releaseMediaPlayer();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the surface does not exist (on the first onResume, or after it was destroyed),
		// playback starts from surfaceCreated instead.
		if (surfaceIsCreated) {
			playVideo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
	}

	private void releaseMediaPlayer() {
		// The null check makes the repeated calls from finish, onPause and onDestroy harmless. The
		// stream is unmuted only when a player actually existed.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	/**
	 * The program id goes in the query string. On success the JSON schedule is shown; on failure
	 * the error text appears as a toast.
	 */
	public void getProgramInfo() {
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/jmd.php?id="
				+ id, new HttpBackFun() {

			@Override
			public void excuteResult(boolean isSuccess, String value) {
				if (isSuccess) {
					formateDataToShow(value);
				} else {
					Toast.makeText(context, value, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private AudioManager audioManager;

	/** 格式化节目信息 */
	@SuppressLint("SimpleDateFormat")
	public void formateDataToShow(String jsonData) {
		try {
			JSONObject jBody = new JSONObject(jsonData);
			if (!jBody.isNull("typename")) {
				TextView tvPlayTitle = (TextView) findViewById(R.id.tvPlayTitle);
				tvPlayTitle.setText("正在播放：" + jBody.getString("typename"));
				JSONArray nextArray = jBody.getJSONArray("body");
				LinearLayout llNextContainer = (LinearLayout) this
						.findViewById(R.id.llNextContainer);
				// Schedule times are compared by time of day only, against the current clock
				// formatted the same way.
				SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm:ss");
				String currTimeStr = sFormat.format(new Date());
				String lastTitle = null;
				boolean isToNow = false;
				for (int i = 0; i < nextArray.length(); i++) {
					JSONObject nextObj = nextArray.getJSONObject(i);
					String sourceTime = nextObj.getString("time");
					// Entries whose time contains "N" skip the comparison and are always listed
					// with their raw time.
					if (!sourceTime.contains("N")) {
						// Only the first eight characters (HH:mm:ss) are kept, for both comparison
						// and display.
						sourceTime = sourceTime.substring(0, 8);
						// Until the first entry at or after now, earlier entries are skipped and
						// the title of the last one is kept as the program now playing. For
						// example, at 10:30:00 with entries 09:00 A, 10:00 B and 11:00 C, the
						// header shows B and only C is listed. After that point every entry is
						// listed, even an earlier one.
						if (sFormat.parse(sourceTime).before(
								sFormat.parse(currTimeStr)) && !isToNow) {
							lastTitle = nextObj.getString("title");
							continue;
						}else{
							isToNow=true;
						}
					}
					TextView textView = new TextView(context);
					textView.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
									context, 45)));
					textView.setGravity(Gravity.CENTER);
					textView.setText(sourceTime + "\t《" + nextObj.getString("title")+"》");
					llNextContainer.addView(textView);
				}
				// If no entry started before now, the header keeps the typename.
				if (lastTitle != null)
					tvPlayTitle.setText("正在播放：" + lastTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
