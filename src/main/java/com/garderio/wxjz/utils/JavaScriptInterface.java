/*
 * Exposes native phone features to the JavaScript page running in the given WebView: user info,
 * toasts, media playback, browser, SMS, calls, video and date picking. Page calls reach the
 * activity either directly or through runOnUiThread and the shared handler. The activity and
 * WebView passed to the constructor are kept for every call. Results go back to the page either as
 * return values or by loading a javascript: URL that names a page callback.
 */
package com.garderio.wxjz.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.garderio.wxjz.R;

import calreno.android.base.utils.BaseFileUtils;
import calreno.android.base.view.SelfAlertView;
import calreno.android.base.view.SelfDateTimeView;
import calreno.android.base.view.SelfOptionMenuView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class JavaScriptInterface {
	Activity activity = null;
	/**
	 * Created with the object, so posted runnables run on the looper of the thread that built this
	 * interface.
	 */
	Handler handler = new Handler();
	WebView webView = null;

	public JavaScriptInterface(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * 获取当前登录人的信息
	 */
	@JavascriptInterface
	public String getCurrUserInfo() {
		// The page receives the string form of AppUtils.currUser, not a structured object.
		return AppUtils.currUser.toString();
	}

	@JavascriptInterface
	public void openAttach(final String url, final String fileName) {
		// The page passes a relative path; AppUtils.mainUrl is prefixed, so "/f/a.pdf" becomes
		// mainUrl + "/f/a.pdf".
		AppUtils.openAttach(activity, handler, AppUtils.mainUrl + url,
							fileName);
	}

	public static ProgressDialog pd = null;

	@JavascriptInterface
	public void toast(String message) {
		// A null or empty message shows nothing.
		if (message != null && message.length() != 0)
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void playMedia(String url) {
		// Each call creates its own player, which is released either when playback completes or
		// when setup fails.
		MediaPlayer _mp = new MediaPlayer();
		try {
			_mp.setDataSource(activity, Uri.parse(AppUtils.mainUrl
					+ url));
			// Synchronous prepare, so this bridge call blocks until the remote source is ready or
			// throws.
			_mp.prepare();
			_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			_mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the completion listener never fires, so the player is released here
			// instead.
			_mp.release();
		}
	}

	@JavascriptInterface
	public void clearHistory() {
		// Page calls arrive on the bridge thread; the WebView is used on its own thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.clearHistory();
			}
		});
	}

	@JavascriptInterface
	public void openSysBrower(String url) {
		// Any app that handles ACTION_VIEW for this URI can open it; the URL is used as given,
		// without mainUrl.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void zoom() {
		// Zoom settings are only switched on here and stay on for the WebView afterwards.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setLoadWithOverviewMode(true);
			}
		});
	}

	@JavascriptInterface
	public void sendMessage(String number) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + number));
		activity.startActivity(intent);
	}

	/**
	 * Holds the most recent video URL; the menu listeners read this field when clicked, so a later
	 * startVideo call changes what an earlier, still open menu plays or downloads.
	 */
	String videoUrl = "";

	@JavascriptInterface
	public void startVideo(String url, boolean isAppendMainUrl,
			final String fileName) {
		if (isAppendMainUrl) {
			// For example, url "/v/1.mp4" with the flag true gives mainUrl + "/v/1.mp4".
			videoUrl = AppUtils.mainUrl + url;
		} else {
			videoUrl = url;
		}
		// LinkedHashMap keeps insertion order, so the options show in the order they are put.
		LinkedHashMap<String, View.OnClickListener> menu = new LinkedHashMap<String, View.OnClickListener>();
		menu.put("立即播放", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(JavaScriptInterface.this.videoUrl);
				it.setDataAndType(uri, "video/*");
				activity.startActivity(it);
			}
		});
		menu.put("下载视频", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BaseFileUtils.downloadFile(activity,
						JavaScriptInterface.this.videoUrl, fileName,
						"正在下载视频中" + "……", fileName);
			}
		});
		SelfOptionMenuView.showMenu(activity, menu, "选择操作");
	}

	/**
	 * 拨打电话
	 * 
	 * @param number 电话号码
	 */
	@JavascriptInterface
	public void callPhone(final String number, final String name) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, View.OnClickListener> menu = new LinkedHashMap<String, View.OnClickListener>();
				menu.put("立即拨打", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse("tel:" + number));
						activity.startActivity(intent);
					}
				});
				menu.put("进入拨号盘", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + number));
						activity.startActivity(intent);
					}
				});
				// The cancel entry has a null listener, so choosing it runs no action of its own.
				menu.put("取消", null);
				// The title combines the given name with a fixed label, and the number is shown as
				// the message.
				SelfAlertView.showAlertView(webView.getContext(),
						R.drawable.ic_launcher, "拨打" + name + "的号码", number, menu);
			}
		});
	}

	/**
	 * 显示日期选择控件
	 */
	@JavascriptInterface
	public void showDatePicker(final String callback) {
		SelfDateTimeView.selectDate(activity, R.drawable.ic_launcher, "选择日期",
				new SelfDateTimeView.OnDateTimeConfirm() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void selectedDateTime(final Calendar calendar) {
						// The chosen date is sent back to the page through the shared handler
						// rather than from the picker callback directly.
						handler.post(new Runnable() {
							@Override
							public void run() {
								DateFormat fr = new SimpleDateFormat(
										"yyyy-MM-dd");
								// With callback "setDate" this loads
								// javascript:setDate('yyyy-MM-dd'), with the date filled in;
								// callback must name a global page function.
								webView.loadUrl("javascript:"
										+ callback
										+ "('"
										+ fr.format(calendar.getTime())
										+ "');");
							}
						});
					}
				});
	}
}
