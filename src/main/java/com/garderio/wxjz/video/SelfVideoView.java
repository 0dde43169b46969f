/*
 * A video player view that lays out its own controls and drives a FullScreenVideoView through the
 * MediaPlayer that view exposes. A caller sets the URL and optional resume time, then calls
 * playVideo, which starts loading and installs the player listeners. When the player is prepared,
 * a Timer starts; every 500 ms it posts to a Handler that refreshes the time label and seek bar. A
 * touch listener on the video turns vertical drags into volume or brightness steps and horizontal
 * drags into a seek preview. The preview target is held in currChangedDuration and applied when
 * the finger lifts. destroy calls release and then cancels the timer.
 */
package com.garderio.wxjz.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garderio.wxjz.R;

import io.vov.vitamio.MediaPlayer;

import calreno.android.base.utils.DensityUtils;
import calreno.android.base.view.SelfTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class SelfVideoView extends FrameLayout implements View.OnClickListener {

	private String videoUrl = "";
	private FullScreenVideoView mVideo;

	/**
	 * Set true once onPrepared runs, and reset to false by the error listener.
	 */
	private boolean isLoadedVideo;//视频是否已经加载 
	private boolean isStartedPlay; //视频是否开始播放
	/**
	 * Run from the completion listener, after the finished state has been shown.
	 */
	private Runnable nextRunnable;
	private View.OnClickListener topBtnOnClick;

	public boolean isLoadedVideo() {
		return isLoadedVideo;
	}

	public void setLoadedVideo(boolean isLoadedVideo) {
		this.isLoadedVideo = isLoadedVideo;
	}

	public boolean isStartedPlay() {
		return isStartedPlay;
	}

	public void setStartedPlay(boolean isStartedPlay) {
		this.isStartedPlay = isStartedPlay;
	}


	public Runnable getNextRunnable() {
		return nextRunnable;
	}

	public void setNextRunnable(Runnable nextRunnable) {
		this.nextRunnable = nextRunnable;
	}

	public View.OnClickListener getTopBtnOnClick() {
		return topBtnOnClick;
	}

	public void setTopBtnOnClick(View.OnClickListener topBtnOnClick) {
		this.topBtnOnClick = topBtnOnClick;
	}
	private View mBottomView;
	private View mTopView;
	private SeekBar mSeekBar;
	private ImageView mPlay;
	private TextView mPlayTime;
	private AudioManager mAudioManager;
	private float windowWidth;
	private float windowHeight;
	private int playTime;

	public SelfVideoView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item_video_player, this);
		initView();
	}

	public SelfVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item_video_player, this);
		initView();
	}


	/**
	 * Only the button's background changes here; the rotation itself is left to the caller.
	 */
	public void setOrientation(int orientation) {
		SelfTextView tvFullScreen = (SelfTextView) findViewById(R.id.stvFullScreen);
		// Only landscape and portrait change the button; any other value keeps it as it is.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tvFullScreen.setBackgroundResource(R.drawable.video_exit_full_screen);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			tvFullScreen.setBackgroundResource(R.drawable.video_full_screen);
		}
		tvFullScreen.initStye();
	}

	public void setTitle(String title) {
		TextView tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);
		// A null title hides the whole top bar. An empty string still shows the bar, with blank
		// text.
		if (title != null) {
			tvVideoTitle.setText(title);
			findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.top_layout).setVisibility(View.GONE);
		}
	}

	public void setLockedScreen(boolean isLocked) {

	}

	public void initView() {
		try {
			mVideo = (FullScreenVideoView) findViewById(R.id.fullScreenVideoView);
			mPlayTime = (TextView) findViewById(R.id.play_time);
			mPlay = (ImageView) findViewById(R.id.play_btn);
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);

			mBottomView = findViewById(R.id.bottom_layout);
			mTopView = findViewById(R.id.top_layout);

			findViewById(R.id.stvFullScreen).setOnClickListener(this);
			findViewById(R.id.llPlay).setOnClickListener(this);

			mAudioManager = (AudioManager) getContext().getSystemService(
					Context.AUDIO_SERVICE);

			// Only windowWidth is read in this class: the drag handler uses half of it to choose
			// between volume on the right and brightness on the left.
			windowWidth = DensityUtils.getWidthInPx(getContext());
			windowHeight = DensityUtils.getHeightInPx(getContext());

			mPlay.setOnClickListener(this);
			mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

			// A zero step leaves the stream volume as it is and only fills the sound label with
			// the current percentage.
			volumeChange(0);
		} catch (Exception e) {

		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is a 0–100 percentage of the duration in milliseconds. For example,
			// progress 40 on a 120000 ms video seeks to 40 * 120000 / 100 = 48000 ms. The multiply
			// comes before the divide so that integer division does not round the result to zero.
			int time = mSeekBar.getProgress() * mVideo.getDuration() / 100;
			mVideo.seekTo(time);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	Timer timer = null;
	Handler handler = new Handler();

	/**
	 * Holds the seek-preview target in ms while a horizontal drag is running. Zero means no
	 * preview has started.
	 */
	int currChangedDuration = 0;

	private void backward(int span) {
		// The first step of a drag seeds the target from the live position. For example, at 30000
		// ms one forward step gives 31000.
		if (currChangedDuration == 0)
			currChangedDuration = mVideo.getCurrentPosition();
		currChangedDuration = currChangedDuration - span;
		// A negative target still moves the stored value, but the seek bar and labels are left
		// unchanged.
		if (currChangedDuration >= 0) {
			mSeekBar.setProgress(currChangedDuration * 100
					/ mVideo.getDuration());
			mPlayTime.setText(formatTime(currChangedDuration) + "/"
					+ formatTime(mVideo.getDuration()));
			TextView tvFastValue = (TextView) findViewById(R.id.tvFastValue);
			tvFastValue.setText(formatTime(currChangedDuration));
		}
	}

	private void forward(int span) {
		if (currChangedDuration == 0)
			currChangedDuration = mVideo.getCurrentPosition();
		currChangedDuration = currChangedDuration + span;
		if (currChangedDuration >= 0) {
			mSeekBar.setProgress(currChangedDuration * 100
					/ mVideo.getDuration());
			mPlayTime.setText(formatTime(currChangedDuration) + "/"
					+ formatTime(mVideo.getDuration()));
			TextView tvFastValue = (TextView) findViewById(R.id.tvFastValue);
			tvFastValue.setText(formatTime(currChangedDuration));
		}
	}

	private void volumeChange(float span) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Steps are whole volume units on STREAM_MUSIC, clamped to 0..max. For example, current 7,
		// span +1 and max 15 give 8, shown as 8 * 100 / 15 = 53%.
		int volume = (int) Math.floor(current + span);
		if (volume < 0)
			volume = 0;
		if (volume > max)
			volume = max;

		// Flags 0 changes the volume without the system volume panel or sound.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				0);
		int transformatVolume = volume * 100 / max;
		TextView tvSoundValue = (TextView) findViewById(R.id.tvSoundValue);
		tvSoundValue.setText(transformatVolume + "%");
	}

	private void lightChange(int span, boolean isAuto) {
		// Brightness is read and written on a 0–255 scale and clamped to that range. For example,
		// 200 + 20 = 220 is shown as (int)(220 / 255 * 100) = 86%. The cast requires the view's
		// context to be an Activity.
		int transformatLight = LightnessController.getLightness(
				(Activity) getContext(), isAuto) + span;
		if (transformatLight < 0)
			transformatLight = 0;
		if (transformatLight > 255)
			transformatLight = 255;

		LightnessController.setLightness((Activity) getContext(),
				transformatLight);

		TextView tvLightnessValue = (TextView) findViewById(R.id.tvLightnessValue);
		tvLightnessValue.setText(((int) ((float) transformatLight / 255 * 100)) + "%");
	}

	/**
	 * Set by any drag that turns into a gesture. ACTION_UP reads it to tell a drag from a tap,
	 * which toggles the controls.
	 */
	private boolean isTouchMoved = false;

	/**
	 * startX and startY move forward after each applied step, so every step is measured from the
	 * last one. initX and initY stay at the ACTION_DOWN point and classify the gesture by its
	 * total drift.
	 */
	private float startX;
	private float startY;
	private float initX;
	private float initY;

	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The listener is attached to the video only inside playVideo, so gestures work only
			// after playback has been started.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				startY = event.getRawY();
				initX = event.getRawX();
				initY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a finished horizontal drag commits the previewed target to the player and
				// then clears it for the next drag.
				if (isTouchMoved) {
					if (findViewById(R.id.fastContainer).getVisibility() == View.VISIBLE) {
						// A target below zero was not shown; it seeks to the start.
						mVideo.seekTo(Math.max(0, currChangedDuration));
						currChangedDuration = 0;
					}
				}
				findViewById(R.id.soundContainer).setVisibility(View.GONE);
				findViewById(R.id.lightnessContainer).setVisibility(View.GONE);
				findViewById(R.id.fastContainer).setVisibility(View.GONE);

				if (!isTouchMoved) {
					showOrHide(false);
				}
				isTouchMoved  = false ;

				break;
			case MotionEvent.ACTION_MOVE:
				int spanX = (int) (event.getRawX() - startX), spanY = (int) (event
						.getRawY() - startY);
				boolean soundIsShowing = (findViewById(R.id.soundContainer).getVisibility() == View.VISIBLE), lightnessIsShowing = (findViewById(R.id.lightnessContainer)
						.getVisibility() == View.VISIBLE), fastIsShowing = (findViewById(R.id.fastContainer).getVisibility() == View.VISIBLE);
				// A vertical gesture starts when total drift is under 20 px across and over 50 px
				// down or up, and no seek preview is showing. Once a volume or brightness panel is
				// visible, that gesture continues whatever the drift.
				if ((Math.abs(event.getRawX() - initX) < 20 && Math.abs(event
						.getRawY() - initY) > 50 && !fastIsShowing)
						|| soundIsShowing || lightnessIsShowing) {
					isTouchMoved = true;
					// Each step needs more than 50 px since the last step. Resetting startY
					// afterwards makes a 160 px drag apply three steps.
					if (Math.abs(spanY) > 50) {
						findViewById(R.id.fastContainer).setVisibility(View.GONE);
						// Raw X is in screen pixels, which is why it is compared with the screen
						// width read in initView.
						if (event.getRawX() > windowWidth / 2) {
							if (spanY < 0) {
								volumeChange(1);
								// 音量加
								startY = event.getRawY();
							} else {
								// 音量减
								volumeChange(-1);
								startY = event.getRawY();
							}

							findViewById(R.id.soundContainer).setVisibility(
									View.VISIBLE);
						} else {
							if (spanY < 0) {
								// 亮度加
								lightChange(20, true);
								startY = event.getRawY();
							} else {
								// 亮度减
								lightChange(-20, true);
								startY = event.getRawY();
							}

							findViewById(R.id.lightnessContainer).setVisibility(
									View.VISIBLE);
						}
					}

				}
				// A horizontal seek gesture needs over 30 px of total sideways drift and under 20
				// px vertical, with no volume or brightness panel showing. Once the seek preview
				// is showing, the gesture keeps going.
				if ((Math.abs(event.getRawX() - initX) > 30
						&& Math.abs(event.getRawY() - initY) < 20
						&& !soundIsShowing && !lightnessIsShowing)
						|| fastIsShowing) {
					isTouchMoved = true;
					findViewById(R.id.soundContainer).setVisibility(View.GONE);
					findViewById(R.id.lightnessContainer).setVisibility(View.GONE);
					findViewById(R.id.fastContainer).setVisibility(View.VISIBLE);

					if (spanX > 0) {
						// Every sideways move of more than 10 px shifts the target by one second.
						// The icon still follows the drag direction on smaller moves.
						if(Math.abs(spanX)>10){
							forward(1000); // 快进1秒

							startX = event.getRawX();
						}

						((ImageView) findViewById(R.id.imgVideoFastIcon))
								.setImageResource(R.drawable.video_fast_forward);
					} else {
						if(Math.abs(spanX)>10){
							backward(1000); // 后退1秒
							startX = event.getRawX();
						}

						((ImageView) findViewById(R.id.imgVideoFastIcon))
								.setImageResource(R.drawable.video_fast_back);
					}
				}
				break;
			}

			// Returning true consumes every touch event, so the video view gets none of them
			// itself.
			return true;
		}
	};

	public void stop() {
		// Pausing also shows the completion overlay, which holds the llPlay button that resumes
		// playback.
		findViewById(R.id.llCompletiong).setVisibility(View.VISIBLE);
		mVideo.getmMediaPlayer().pause();
		mPlay.setImageResource(R.drawable.video_btn_down);
		endBuffering();
	}

	public void start() {
		findViewById(R.id.llCompletiong).setVisibility(View.GONE);
		mVideo.getmMediaPlayer().start();
		mPlay.setImageResource(R.drawable.video_btn_on);
	}

	/**
	 * Keeps the screen on until release. The listeners below react to the player started here.
	 */
	public void playVideo() {
		((Activity) getContext()).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isStartedPlay =true;
		mVideo.setPath(videoUrl);
		mVideo.requestFocus();
		startBuffering();
		mVideo.playVideo();
		// The listeners are set after mVideo.playVideo(). All of their UI work runs on the view's
		// Handler, because player callbacks may come from another thread.
		mVideo.getmMediaPlayer().setOnPreparedListener(
				new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						findViewById(R.id.llCompletiong).setVisibility(View.GONE);
						mPlay.setImageResource(R.drawable.video_btn_on);
						// The null check keeps a second prepare from stacking another 500 ms
						// timer. The timer is cancelled only in destroy.
						if (timer == null) {
							timer = new Timer();
							timer.schedule(new TimerTask() {

										@Override
										public void run() {
											handler.post(new Runnable() {

												@Override
												public void run() {
													try {
														// Updates pause while the seek preview is showing,
														// so that ticks do not overwrite the previewed time
														// and bar position.
														if (mVideo != null
																&& mVideo.isPlaying() && findViewById(R.id.fastContainer).getVisibility()!=View.VISIBLE) {
															mPlayTime
																	.setText(formatTime(mVideo
																			.getCurrentPosition())
																			+ "/"
																			+ formatTime(mVideo
																					.getDuration()));
															int progress = mVideo
																	.getCurrentPosition()
																	* 100
																	/ mVideo.getDuration();
															mSeekBar.setProgress(progress);
														}
													} catch (Exception e) {
													}

												}
											});
										}
									},
									0,
									500);

						}
						findViewById(R.id.llWaiting).setVisibility(View.GONE);
						mVideo.setVideoWidth(mp.getVideoWidth());
						mVideo.setVideoHeight(mp.getVideoHeight());
						mPlayTime.setText("00:00"+ "/" + formatTime(mVideo.getDuration()));
						isLoadedVideo = true;
						// A nonzero playTime is a resume position in ms, applied before playback
						// starts. Zero starts playback from the beginning.
						if (SelfVideoView.this.playTime != 0) {
							mVideo.getmMediaPlayer().seekTo(SelfVideoView.this.playTime);
						}

						mVideo.getmMediaPlayer().start();
					}
				});
		mVideo.getmMediaPlayer().setOnBufferingUpdateListener(
				new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp,
												  final int percent) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// The buffered percentage fills the secondary track of the same
								// 0–100 seek bar.
								mSeekBar.setSecondaryProgress(percent);
							}
						});
					}
				});
		mVideo.getmMediaPlayer().setOnInfoListener(
				new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp,
										  final int whatInfo, int extra) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								switch (whatInfo) {
									case MediaPlayer.MEDIA_INFO_BUFFERING_START:
										SelfVideoView.this.startBuffering();
										break;
									// This case has no break. After calling start while playing,
									// it falls into default and also hides the waiting indicator,
									// as every other code except BUFFERING_START does.
									case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
										if (mVideo.isPlaying())
											SelfVideoView.this.start();
									default:
										SelfVideoView.this.endBuffering();
								}
							}
						});

						// Returning false reports the info event as not handled.
						return false;
					}
				});

		mVideo.getmMediaPlayer().setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mPlay.setImageResource(R.drawable.video_btn_down);
						findViewById(R.id.llCompletiong).setVisibility(View.VISIBLE);
						// Clearing this lets callers tell a finished video from one still playing
						// before nextRunnable runs.
						isStartedPlay =false;
						if(nextRunnable!=null){
							nextRunnable.run();
						}
					}

				});

		mVideo.getmMediaPlayer().setOnErrorListener(
				new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						((TextView) findViewById(R.id.tvWaintingMsg))
								.setText("获取视频失败，请稍后重试！");
						// Passing true always runs the hide animation, whatever the controls'
						// current visibility.
						showOrHide(true);
						isLoadedVideo = false;
						// Returning true marks the error as handled by this listener.
						return true;
					}
				});

		mVideo.setOnTouchListener(mTouchListener);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		// The time in ms is formatted as a UTC date so no local offset shifts it. For example,
		// 125000 ms gives "02:05". Hours are not part of the pattern, so 3725000 ms also reads
		// "02:05".
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_btn:
				if (mVideo.isPlaying()) {
					stop();
				} else {
					start();
				}
				break;
			case R.id.stvFullScreen:
				if(topBtnOnClick != null)
				topBtnOnClick.onClick(v);
				break;
			case R.id.llPlay:
				// Progress 100 means the last tick or drag reached the end. The player rewinds to
				// 0 and the labels reset before play resumes.
				if(mSeekBar.getProgress()==100) {
					mVideo.getmMediaPlayer().seekTo(0);
					mPlayTime.setText("00:00" + "/" + formatTime(mVideo.getDuration()));
					mSeekBar.setProgress(0);
				}
				start();
				break;
		}

	}

	private void showOrHide(boolean isHide) {
		// When called with isHide false this acts as a toggle; with true it always hides. Each
		// view is set to GONE only when its leave animation ends, so it stays visible while
		// animating out.
		if (mBottomView.getVisibility() == View.VISIBLE || isHide) {
			mBottomView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {

				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mTopView.setVisibility(View.GONE);
				}
			});
			mTopView.startAnimation(animation);

			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.option_leave_from_bottom);
			animation.setAnimationListener(new AnimationImp() {

				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}
			});

			mBottomView.startAnimation(animation);
		} else {
			// The bottom view is made visible before its entry animation starts, so the animation
			// has something to draw.
			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.option_entry_from_top);
			mTopView.startAnimation(animation);
			mTopView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(animation);
		}

	}

	public void startBuffering() {
		findViewById(R.id.llCompletiong).setVisibility(View.GONE);
		findViewById(R.id.llWaiting).setVisibility(View.VISIBLE);
	}

	public void endBuffering() {
		findViewById(R.id.llWaiting).setVisibility(View.GONE);
	}

	public void destroy() {
		// release runs first because it uses mVideo, which is nulled on the next line.
		this.release();
		mVideo = null;
		mAudioManager = null;
		
		if(timer!=null){
			timer.cancel();
		}
		timer = null;
		System.gc();
	}

	public FullScreenVideoView getmVideo() {
		return mVideo;
	}

	public void setmVideo(FullScreenVideoView mVideo) {
		this.mVideo = mVideo;
	}

	public View getmBottomView() {
		return mBottomView;
	}

	public void setmBottomView(View mBottomView) {
		this.mBottomView = mBottomView;
	}

	public SeekBar getmSeekBar() {
		return mSeekBar;
	}

	public void setmSeekBar(SeekBar mSeekBar) {
		this.mSeekBar = mSeekBar;
	}

	public ImageView getmPlay() {
		return mPlay;
	}

	public void setmPlay(ImageView mPlay) {
		this.mPlay = mPlay;
	}

	public TextView getmPlayTime() {
		return mPlayTime;
	}

	public void setmPlayTime(TextView mPlayTime) {
		this.mPlayTime = mPlayTime;
	}

	public AudioManager getmAudioManager() {
		return mAudioManager;
	}

	public void setmAudioManager(AudioManager mAudioManager) {
		this.mAudioManager = mAudioManager;
	}

	public float getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(float windowWidth) {
		this.windowWidth = windowWidth;
	}

	public float getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(float windowHeight) {
		this.windowHeight = windowHeight;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		// Every path set here is printed to standard output.
		System.out.println("视频路径：" + videoUrl);
		this.videoUrl = videoUrl;
	}

	/**
	 * An empty listener, so the hide animations override only onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * 调用内部播放器的释放方法
	 */
	public void release(){
		((Activity) getContext()).getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Requires a non-null mVideo, so calling this after destroy fails. The context cast again
		// requires an Activity.
		mVideo.releaseMediaPlayer();
		mVideo.doCleanUp();
	}
}
