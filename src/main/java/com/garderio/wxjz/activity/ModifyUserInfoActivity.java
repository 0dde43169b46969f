/*
 * Lets the signed-in user change nickname, sex, birthday and avatar, starting from the values in
 * AppUtils.currUser. Tapping the avatar offers gallery or camera. onActivityResult sends either
 * picture through a square crop, saves the cropped bitmap to a file and keeps its path in
 * currImagePath. modifyUserInfo checks the fields and posts them as a multipart form. If the
 * server reports success, getUserInfo reloads the profile into AppUtils.currUser and closes the
 * screen. The progress dialog pd is shared by both requests and stays open from the first request
 * until the second one answers.
 */
package com.garderio.wxjz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import calreno.adnroid.base.activity.CameraActivity;
import calreno.android.base.utils.BaseAppUtils;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.utils.BaseHttpUtils.HttpBackFun;
import calreno.android.base.view.SelfDateTimeView;
import calreno.android.base.view.SelfDateTimeView.OnDateTimeConfirm;
import calreno.android.base.view.SelfOptionMenuView;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity {
	/**
	 * Stays null until a crop finishes; while null, no "face" part is sent, so the server receives
	 * no new avatar.
	 */
	private String currImagePath; // 当前的选择的图片路径

	private ImageView userHeadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_userinfo);
		setTitle("修改个人信息");
		initView();
	}

	/** 页面按钮点击事件 */
	public void onClickByModify(View v) {
		switch (v.getId()) {
		case R.id.stvSubmit:
			modifyUserInfo();
			break;
		case R.id.userHeadImg:
			LinkedHashMap<String, OnClickListener> menus = new LinkedHashMap<String, OnClickListener>();
			menus.put("相册", new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent picture = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, ALBUMN);

				}
			});
			menus.put("相机", new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							 CameraActivity.class);
					// This path is only a request; onActivityResult reads the real path back from
					// the result's "imgPath" extra.
					intent.putExtra("imgPath", "mnt/sdcard/WXJZ/"
							+ System.currentTimeMillis() + ".png");
					startActivityForResult(intent, CAMERA);
				}
			});
			SelfOptionMenuView.showMenu(context, menus, "选择图片");
			break;
		}
	}

	/** 初始化页面布局 */

	public void initView() {
		try {
			EditText etName = (EditText) findViewById(R.id.etName);
			etName.setText(AppUtils.currUser.getString("uname"));
			userHeadImg = (ImageView) findViewById(R.id.userHeadImg);
			ImageLoader.getInstance().displayImage(
					AppUtils.mainUrl + AppUtils.currUser.getString("face"),
					userHeadImg);
			System.out.println(AppUtils.currUser);
			final EditText etBirthDay = (EditText) findViewById(R.id.etBirthDay);
			etBirthDay.setText(AppUtils.currUser.getString("birthday"));
			// Gaining focus opens a date picker instead of the keyboard. Focus is cleared at once,
			// so each later tap focuses the field again and reopens the picker.
			etBirthDay.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						etBirthDay.clearFocus();
						SelfDateTimeView.selectDate(context, "选择日期",
								new OnDateTimeConfirm() {

									@Override
									public void selectedDateTime(Calendar date) {
										// A chosen date becomes text such as "1990-05-03", which
										// modifyUserInfo later sends unchanged as "birthday".
										SimpleDateFormat sFormat = new SimpleDateFormat(
												"yyyy-MM-dd");
										etBirthDay.setText(sFormat.format(date
												.getTime()));
									}
								});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 修改用户信息
	public void modifyUserInfo() {
		try {
			// If either check returns null, the method stops before the waiting dialog appears or
			// any request is built.
			Object oName = AppUtils.checkNull(findViewById(R.id.etName),
					"请输入您的昵称！", context);
			if (oName == null) {
				return;
			}
			Object oBirthDay = AppUtils.checkNull(
					findViewById(R.id.etBirthDay), "请选择您的生日！", context);
			if (oBirthDay == null) {
				return;
			}
			// Dismissed in getUserInfo once the refreshed user data arrives, or here when the edit
			// fails.
			pd = AppUtils.showWaiting("正在修改中，请稍后…", this);
			MultipartEntity reqEntity = new MultipartEntity();
			if (currImagePath != null) {
				reqEntity.addPart("face",
						new FileBody(new File(currImagePath),
								AppUtils.guessMimeType(currImagePath)));
			}
			reqEntity.addPart("uname", new StringBody(oName.toString(), Charset.forName("UTF-8")));
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			// Any state other than rbMan checked, including no selection, sends the female value.
			if (radioGroup.getCheckedRadioButtonId() == R.id.rbMan) {
				reqEntity.addPart("sex", new StringBody("男", Charset.forName("UTF-8")));
			} else {
				reqEntity.addPart("sex", new StringBody("女", Charset.forName("UTF-8")));

			}
			reqEntity.addPart("birthday", new StringBody(oBirthDay.toString()));
			BaseHttpUtils.excuteHttpPost(handler, context,
					AppUtils.mainUrl + "/app/user/edit_info.php?dopost=info",
					reqEntity, new HttpBackFun() {

						@Override
						public void excuteResult(boolean isSuccess, String value) {
							if (isSuccess) {
								try {
									JSONObject status = new JSONObject(value);
									// Any status other than 1 shows the server's "msg" text and
									// leaves the form open for another try.
									if (status.getInt("status") == 1) {
										getUserInfo();
									} else {
										pd.dismiss();
										Toast.makeText(context,
												status.getString("msg"),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									// Covers a reply that is not JSON or has no "status" field.
									e.printStackTrace();
									pd.dismiss();
									Toast.makeText(context, "发生未知错误，请稍后重试！",
											Toast.LENGTH_LONG).show();
								}
							} else {
								pd.dismiss();
								Toast.makeText(context, value,
										Toast.LENGTH_LONG).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assigned only in modifyUserInfo; getUserInfo dismisses it without a check, so it must run
	 * after modifyUserInfo has set it.
	 */
	ProgressDialog pd;

	/**
	 * Fetches the updated profile and replaces the shared user object. On success it closes this
	 * screen; on network failure it only shows the error text.
	 */
	public void getUserInfo() {
		BaseHttpUtils.excuteHttpGet(handler,
				AppUtils.mainUrl + "app/user/userinfo.php", new HttpBackFun() {

			@Override
			public void excuteResult(boolean isSuccess, String value) {
				pd.dismiss();
				if (isSuccess) {
					try {
						// currUser is replaced before finish, so screens that read it afterwards
						// see the edited values. If parsing fails, currUser is unchanged, the
						// screen stays open and no message is shown.
						AppUtils.currUser = new JSONObject(value);
						finish();
						Toast.makeText(context, "修改成功！", Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, value, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 处理选取图片 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, photo or crop changes nothing, and currImagePath keeps any earlier
		// crop.
		if (resultCode == Activity.RESULT_OK) {
			// Result of the crop started below; the code must match the one passed to
			// startActivityForResult there. Pick and camera both lead here through the crop.
			if (requestCode == 0x00010004) {// 裁剪完成 获取图片
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Each crop gets a new timestamped file, so currImagePath always points at the
					// latest crop.
					currImagePath = "mnt/sdcard/WXJZ/"
							+ System.currentTimeMillis() + ".png";
					// The "data" bitmap is present because the crop request below asks for
					// return-data.
					Bitmap photo = extras.getParcelable("data");
					BaseAppUtils.saveBitmapToPath(photo, currImagePath);
					ImageLoader.getInstance().displayImage(
							"file://" + currImagePath, userHeadImg);
				}

			} else {
				String imgPath = null;
				if (requestCode == CAMERA) {// 相机获取图片
					imgPath = data.getExtras().getString("imgPath");
				} else if (requestCode == ALBUMN) {// 相册获取图片
					Uri selectedImage = data.getData();
					// The gallery returns a content URI. Querying its DATA column turns it into a
					// file path that the crop intent can use; the first row is assumed to exist.
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					imgPath = c.getString(columnIndex);
					c.close();
				} else {
					// Results with any other request code are ignored, and no crop is started.
					return;
				}

				// 启动图片裁剪
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(imgPath)),
						"image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 输出是X方向的比例
				intent.putExtra("aspectY", 1);
				// With aspect 1:1 and output 300 by 300, the saved avatar is a 300-pixel square.
				intent.putExtra("outputX", 300);// 输出X方向的像素
				intent.putExtra("outputY", 300);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 0x00010004);
			}
		}
	}
}
