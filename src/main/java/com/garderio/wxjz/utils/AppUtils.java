/*
 * Holds shared static state for the app (the site base URL, the login flag, the current user's
 * JSON, the title and the image display options) plus helpers that screens call. checkVersion and
 * openAttach do their network work away from the caller's thread and hand results back through the
 * caller's Handler. checkVersion reports by message code and, for a newer version, also shows an
 * update dialog. openAttach uses guessMimeType when it builds the viewing intent. mainUrl is
 * public and assignable, so other code can point every request elsewhere at run time.
 */
package com.garderio.wxjz.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import calreno.android.base.utils.BaseFileUtils;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.view.SelfAlertView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AppUtils {
	/**
	 * 网站地址：系统属性 wxjz.host，未设置时为默认地址
	 */
	public static String mainUrl = System.getProperty("wxjz.host", "http://203.0.113.10/");
	public static boolean isLogined = false;
	public static JSONObject currUser = null;
	public static String mainTitle = "掌上新闻";
	/**
	 * Memory and disk caching; ExitApplication installs these as ImageLoader's defaults.
	 */
	public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * 返回输入框的内容；为空时提示 msg 并返回 null
	 */
	public static String checkNull(View view, String msg, Context context) {
		// A view that is not a TextView, or a TextView with empty text, falls through to the
		// toast. Text made only of spaces counts as filled.
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			if (text.length() != 0)
				return text;
		}
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		return null;
	}

	/**
	 * Cancelable, so Back can dismiss it; the caller keeps the returned dialog and must dismiss
	 * it.
	 */
	public static ProgressDialog showWaiting(String message, Context context) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(message);
		pd.setCancelable(true);
		pd.show();
		return pd;
	}

	/**
	 * 检查新版本：what 0 有新版本（obj 为新版本号），what 1 已是最新（obj 为当前版本号）
	 */
	public static void checkVersion(final Context context, final Handler handler) {
		BaseHttpUtils.excuteHttpGet(handler, mainUrl + "app/version.php", new BaseHttpUtils.HttpBackFun() {
			@Override
			public void excuteResult(boolean success, String result) {
				// On failure, result holds an error message rather than a body, so it is shown as
				// it is.
				if (!success) {
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String version = jsonObject.getString("version");
					String currVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					// An equal or older server version sends code 1 with the installed versionName
					// and stops without a dialog.
					if (!isNewer(version, currVersion)) {
						handler.sendMessage(handler.obtainMessage(1, currVersion));
						return;
					}
					// Code 0 goes out before the dialog is built, so the handler hears of the new
					// version even if reading "url" then throws and the exception is only printed.
					handler.sendMessage(handler.obtainMessage(0, version));
					String url = jsonObject.getString("url");
					// A relative url is resolved against mainUrl, so "apk/a.apk" becomes mainUrl +
					// "apk/a.apk". The file name is whatever follows the last slash.
					if (url.indexOf("://") < 0)
						url = mainUrl + url;
					final String downloadUrl = url;
					final String fileName = url.substring(url.lastIndexOf('/') + 1);
					LinkedHashMap<String, View.OnClickListener> btns = new LinkedHashMap<String, View.OnClickListener>();
					btns.put("立即更新", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							BaseFileUtils.downloadFile(context, downloadUrl, fileName, "正在下载新版本……", fileName);
						}
					});
					// LinkedHashMap keeps the two buttons in the order they are put; the second
					// carries no listener of its own.
					btns.put("暂不更新", null);
					SelfAlertView.showAlertView(context, R.drawable.icon, "发现新版本", "最新版本：" + version, btns);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 逐段比较以点分隔的版本号
	private static boolean isNewer(String version, String currVersion) {
		String[] a = version.split("\\."), b = currVersion.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i].replaceAll("\\D", "") : "";
			String y = i < b.length ? b[i].replaceAll("\\D", "") : "";
			long nx = x.length() == 0 ? 0 : Long.parseLong(x), ny = y.length() == 0 ? 0 : Long.parseLong(y);
			if (nx != ny)
				return nx > ny;
		}
		return false;
	}

	/**
	 * Flat pairs: an extension at an even index, its MIME type at the next index. This table is
	 * checked before the platform's MimeTypeMap.
	 */
	private static final String[] MIME_TYPES = { "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
			"gif", "image/gif", "bmp", "image/bmp", "mp4", "video/mp4", "3gp", "video/3gpp", "mp3", "audio/mpeg",
			"amr", "audio/amr", "pdf", "application/pdf", "doc", "application/msword", "xls", "application/vnd.ms-excel",
			"txt", "text/plain" };

	/**
	 * 按文件扩展名取 MIME 类型，未知时为 application/octet-stream
	 */
	public static String guessMimeType(String path) {
		// With no dot, lastIndexOf gives -1 and the whole path becomes the extension. Lower-casing
		// lets "RED.PNG" match "png".
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		for (int i = 0; i < MIME_TYPES.length; i += 2) {
			if (MIME_TYPES[i].equals(ext))
				return MIME_TYPES[i + 1];
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "application/octet-stream";
	}

	public static void clearText(View view) {
		if (view instanceof TextView)
			((TextView) view).setText("");
	}

	/**
	 * 下载附件并用系统程序打开。在 JavaBridge 线程调用，界面操作都经 handler 执行
	 */
	public static void openAttach(final Activity activity, final Handler handler, final String url, final String fileName) {
		// The download runs on a new thread, so the caller returns at once. The file goes into the
		// app's private files directory under fileName and overwrites any earlier copy.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = new File(activity.getFilesDir(), fileName);
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int len; (len = in.read(buffer)) != -1;)
						out.write(buffer, 0, len);
					out.close();
					in.close();
					// The viewer starts only after both streams are closed, and it is posted to
					// the handler's thread. A missing viewer app is caught and shown as a toast.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file), guessMimeType(fileName));
								activity.startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(activity, "无法打开该附件！", Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (Exception e) {
					// A failure opening the URL, reading or writing ends here; a partly written
					// file can remain in the files directory.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "附件下载失败！", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
