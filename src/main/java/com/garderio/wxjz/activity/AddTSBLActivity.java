/*
 * Lets the user write a text entry, attach pictures from the gallery or from CameraActivity plus a
 * recorded video, then posts everything as one multipart form. Each attachment becomes a row in
 * the layout's llContainer, tagged with its file path. submitData reads those tags back, so the
 * rows are the only record of what gets uploaded. The "id" extra chooses the title and is also
 * sent with the form. videoPath is kept in a field and saved across recreation, because the
 * capture result is read from that field and not from the returned intent.
 */
package com.garderio.wxjz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import calreno.adnroid.base.activity.CameraActivity;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.view.SelfOptionMenuView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 添加投诉
 * 
 */
public class AddTSBLActivity extends BaseActivity {
	String id;
	public SharedPreferences	memoryUserInfo;
	/**
	 * Target file of the current video capture; it is set before the capture app starts and read
	 * back when that app returns.
	 */
	String videoPath=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_ts_bl);
		memoryUserInfo = context.getSharedPreferences("mediaInfo", 0);
		// The starting intent must carry a string extra "id", or this line throws. Only "10" picks
		// the first title; any other value picks the second.
		id=getIntent().getExtras().getString("id");
		if (savedInstanceState != null)
			videoPath = savedInstanceState.getString("videoPath");
		if(id.equals("10"))
			setTitle("我的爆料");
		else
			setTitle("我的投诉");
	}

	public void onClickByAdd(View view) {
		switch (view.getId()) {
		case R.id.stvSubmit: // 提交
			submitData(id);
			break;
		case R.id.sllImage:
			// LinkedHashMap keeps insertion order, so the menu lists the album entry before the
			// camera entry.
			final LinkedHashMap<String, View.OnClickListener> menus = new LinkedHashMap<String, View.OnClickListener>();
			menus.put("相册", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent picture = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, ALBUMN);
				}
			});
			menus.put("相机", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					 Intent intent = new Intent(context, CameraActivity.class);
	                    // Timestamped path under the app's files directory; CameraActivity hands
	                    // it back under the same "imgPath" key, which onActivityResult reads.
	                    intent.putExtra("imgPath", getFilesDir() + "/Images/" + System.currentTimeMillis() + ".png");
	                    startActivityForResult(intent, CAMERA);
				}
			});
			SelfOptionMenuView.showMenu(context, menus,"上传图片"); 
			
			break;
		// Each tap makes a new timestamped path, so an earlier recording is never overwritten.
		case R.id.sllVideo: // 上传视频
			// 获取路径
			videoPath="mnt/sdcard/WXJZ/Video/"+System.currentTimeMillis() + ".mp4";
			Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");  
			File fileVideo = new File(videoPath);  
		    // The capture app writes to this path, so the folder is created first.
		    if (!fileVideo.getParentFile().exists()) {  
				fileVideo.getParentFile().mkdirs();  
		    }
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileVideo));  
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);//视频录制的质量
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);//限制视频的时长
			// 10*1024*1024 = 10485760 bytes, a 10 MB cap, alongside the 10 second limit above.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10*1024*1024);  
			startActivityForResult(intent, VIDEO);  
			break;
		default:
			break;
		}
	}

	/**
	 * 添加投诉
	 */
	public void submitData(String id) {
		try {
			// A null result means the content field failed the check; returning here happens
			// before the dialog is shown, so nothing needs dismissing.
			Object content = AppUtils.checkNull(findViewById(R.id.etContent),
					"请输入投诉的内容！", context);
			if (content == null) {
				return;
			}
			final ProgressDialog pd = AppUtils.showWaiting("正在提交中，请稍后…",
					AddTSBLActivity.this);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("id", new StringBody(id)); // 投诉或报料
			reqEntity.addPart("title", new StringBody(content.toString(), Charset.forName("UTF-8")));
			
			// Looked up from the layout, not the base class field of the same name, because the
			// attachment rows are added there.
			LinearLayout llContainer = (LinearLayout) findViewById(R.id.llContainer);
			// Rows without a tag are skipped. A tag containing ".mp4" goes under video[] and any
			// other tag under litpic[]; for example "/files/Images/1.png" is sent as a picture.
			for (int i = 0; i < llContainer.getChildCount(); i++) { //添加图片
				View view = llContainer.getChildAt(i);
				if (view.getTag() == null)
					continue;
				//非视频文件作为图片上传
				if (!view.getTag().toString().contains(".mp4"))
					reqEntity.addPart(
							"litpic[]",
							new FileBody(new File(view.getTag().toString()),
									AppUtils.guessMimeType(view.getTag().toString())));
				else
					reqEntity.addPart(
							"video[]",
							new FileBody(new File(view.getTag().toString()),
									AppUtils.guessMimeType(view.getTag().toString())));
			}
			BaseHttpUtils.excuteHttpPost(handler, context,
					AppUtils.mainUrl + "/app/my_complaint.php?dopost=save", reqEntity,
					new BaseHttpUtils.HttpBackFun() {
						@Override
						public void excuteResult(boolean result, String data) {
							pd.dismiss();
							if (result) {
								try {
									JSONObject jsonObject = new JSONObject(data);
									// Only status 13 closes the screen, but the server's msg is
									// shown for every reply that parses.
									if (jsonObject.getInt("status") == 13) {
										finish();
									}
									Toast.makeText(context,
											jsonObject.getString("msg"),
											Toast.LENGTH_LONG).show();

								} catch (Exception e) {
									// A reply that fails to parse, like a failed request below,
									// clears AppUtils.isLogined.
									AppUtils.isLogined = false;
									Toast.makeText(context, "发生未知错误，请稍后重试！",
											Toast.LENGTH_LONG).show();
								}
							} else {
								AppUtils.isLogined = false;
								Toast.makeText(context, data,
										Toast.LENGTH_LONG).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 操作成功返回
		if (RESULT_OK == resultCode) {
			// Only RESULT_OK is handled, so a cancelled capture or pick adds no row.
			if (requestCode == CAMERA) {
				String filePath = data.getExtras().getString("imgPath");
				addPictureOrVideoLabel(filePath);

			} else if (requestCode == ALBUMN) {
				// The gallery returns a content URI; the DATA column of its first row gives the
				// file path the upload needs.
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.MediaColumns.DATA };
				Cursor c = this.getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String returnImagePath = c.getString(columnIndex);
				c.close();
				addPictureOrVideoLabel(returnImagePath);
			}else if (requestCode == VIDEO) {
				// A null path still reaches addPictureOrVideoLabel, which ignores it.
				if(videoPath==null)
					Toast.makeText(context, "录像！", Toast.LENGTH_LONG).show();
				addPictureOrVideoLabel(videoPath);
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may record long enough for this screen to be recreated.
		outState.putString("videoPath", videoPath);
	}

	/**
	 * 添加图片或者视频标签
	 */
	public void addPictureOrVideoLabel(final String filePath) {
		// A null path adds nothing. The same path added twice yields two rows, and both are
		// uploaded.
		if (filePath != null) {
			File file = new File(filePath);
			final LinearLayout llContainer = (LinearLayout) findViewById(R.id.llContainer);
			final View view = LayoutInflater.from(context).inflate(
					R.layout.view_item_image, null);
			view.setTag(filePath);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(file.getName());
			if (!filePath.contains(".mp4")) {
				ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
				ImageLoader.getInstance().displayImage("file://" + filePath,
						imgIcon);
			}
			view.findViewById(R.id.tvDelete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removing the row is enough to drop the file from the next submit,
							// because submitData only reads existing rows.
							llContainer.removeView(view);
						}
					});
			llContainer.addView(view);

		}
	}
}
