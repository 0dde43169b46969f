/*
 * A SurfaceView that owns one Vitamio MediaPlayer at a time and sizes itself to the video's aspect
 * ratio. Callers set the path, call playVideo, attach listeners through getmMediaPlayer, and feed
 * the decoded size into setVideoWidth and setVideoHeight, which request a new measure. playVideo
 * and the surface callbacks together attach the display to the player, whichever of them happens
 * first.
 */
package com.garderio.wxjz.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * 视频画面：持有播放器，按视频宽高比在给定范围内显示
 */
public class FullScreenVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private String path;
	private MediaPlayer mMediaPlayer;
	private boolean isSurfaceCreated;
	private int videoWidth;
	private int videoHeight;

	public FullScreenVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 异步准备，返回时 getmMediaPlayer() 已可设置监听
	 */
	public void playVideo() {
		// Releasing the old player and resetting the size means a repeat call starts fresh. The
		// view measures with default sizes until the new dimensions arrive.
		releaseMediaPlayer();
		doCleanUp();
		mMediaPlayer = new MediaPlayer(getContext());
		try {
			mMediaPlayer.setDataSource(path);
			// 画面未创建时在 surfaceCreated 中绑定
			if (isSurfaceCreated)
				mMediaPlayer.setDisplay(getHolder());
			// Exceptions from setDataSource or prepareAsync are only printed; the new player stays
			// in mMediaPlayer either way.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public int getDuration() {
		// Narrowed to int, and 0 when there is no player.
		return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getDuration();
	}

	public int getCurrentPosition() {
		return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getCurrentPosition();
	}

	public void seekTo(int ms) {
		if (mMediaPlayer != null)
			mMediaPlayer.seekTo(ms);
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
		requestLayout();
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Starts from the space the parent allows, then shrinks one side to keep the ratio.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// Compares the two ratios by cross-multiplying. For example, a 1600x900 video in a
			// 1080x1920 space gives 1600*1920 > 1080*900, so height becomes 1080*900/1600 = 607.
			if (videoWidth * height > width * videoHeight)
				height = width * videoHeight / videoWidth;
			else
				width = height * videoWidth / videoHeight;
		}
		setMeasuredDimension(width, height);
	}

	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void doCleanUp() {
		videoWidth = 0;
		videoHeight = 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceCreated = true;
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaching means the player holds no destroyed surface; surfaceCreated attaches the new
		// one.
		isSurfaceCreated = false;
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(null);
	}
}
