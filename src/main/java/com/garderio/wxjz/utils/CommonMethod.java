/*
 * Two stateless helpers for content screens. contentDZ sends a like request for a content id; in
 * the handler's callback it either writes the server's new count into the given TextView or toasts
 * the server's message. shareMsg builds a send intent for text, or for text plus an image file,
 * and opens the system chooser.
 */
package com.garderio.wxjz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import calreno.android.base.utils.BaseHttpUtils;

import java.io.File;

import org.json.JSONObject;

public class CommonMethod {

	//点赞，成功后 countView 显示新的点赞数
	public static void contentDZ(Handler handler, final Context context, final TextView countView, int id) {
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/digg.php?flag=good&id=" + id, new BaseHttpUtils.HttpBackFun() {
			@Override
			public void excuteResult(boolean success, String result) {
				if (success) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only status 2 counts as success, with the new total in "num"; any other
						// status carries a "msg" to show.
						if (jsonObject.getInt("status") == 2) {
							countView.setText(jsonObject.getString("num"));
						} else {
							Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	//分享，imgPath 为 null 时只分享文字
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
}
