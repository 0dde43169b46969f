package calreno.android.base.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BaseFileUtils {

	/**
	 * Deletes everything inside dir (recursively); dir itself is kept.
	 */
	public static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) deleteFiles(f);
			f.delete();
		}
	}

	/**
	 * Call on the UI thread. Downloads url into the app's files dir as fileName behind a dialog
	 * (title = title, message = progressMessage), then opens it with ACTION_VIEW.
	 */
	public static void downloadFile(final Context context, final String url, final String fileName,
			String progressMessage, String title) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(progressMessage);
		dialog.setCancelable(false);
		dialog.show();
		final Handler handler = new Handler(Looper.getMainLooper());
		final File file = new File(context.getFilesDir(), fileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					file.getParentFile().mkdirs();
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						ok = true;
					} finally {
						in.close();
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (!success) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
							return;
						}
						String type = URLConnection.guessContentTypeFromName(fileName);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							// No viewer for this type (ActivityNotFoundException), or file:// URIs refused.
							Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}
}
