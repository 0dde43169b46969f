/*
 * Changes the password: the old password, new password and confirmation are checked in order, and
 * the two new entries must match before anything is sent. All three values are posted as a
 * multipart form, and the response's "msg" is always shown. Status 10 also closes the screen.
 */
package com.garderio.wxjz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {

	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);

		setTitle("修改登录密码");

	}

	public void onClickByPwd(View v) {

		// Every click routed here starts a password change, whatever view it came from.
		modifyUserInfo();

	}

	public void modifyUserInfo() {
		try {
			Object oldPwd = AppUtils.checkNull(findViewById(R.id.etOldPwd),
					"请输入原密码！", context);
			if (oldPwd != null) {
				Object newPwd = AppUtils.checkNull(findViewById(R.id.etNewPwd),
						"请输入新密码！", context);
				if (newPwd != null) {
					Object reNewPwd = AppUtils.checkNull(
							findViewById(R.id.etReNewPwd), "请输入确认密码！", context);
					if (reNewPwd != null) {
						// Plain string comparison, so entries differing only in case or trailing
						// spaces do not match. checkNull is then called with a null view and the
						// mismatch text, its result is ignored, and no request is sent.
						if (!newPwd.toString().equals(reNewPwd.toString())) {
							AppUtils.checkNull(null, "两次密码输入不一致，请重新输入！",
									context);
						} else {
							pd = AppUtils.showWaiting("正在修改中，请稍后…", this);
							MultipartEntity reqEntity = new MultipartEntity();
							reqEntity.addPart("opwd",
									new StringBody(oldPwd.toString()));
							reqEntity.addPart("pwd",
									new StringBody(newPwd.toString()));
							// The confirmation is sent as well, even though it already equals the
							// new password at this point.
							reqEntity.addPart("pwdc",
									new StringBody(reNewPwd.toString()));
							BaseHttpUtils.excuteHttpPost(handler, context,
									AppUtils.mainUrl + "/app/user/edit_info.php?dopost=pass", reqEntity,
									new BaseHttpUtils.HttpBackFun() {

										@Override
										public void excuteResult(
												boolean isSuccess, String backStr) {
											// The dialog is dismissed first, so it closes on every
											// outcome, including unparseable responses.
											pd.dismiss();
											if (isSuccess) {
												try {
													System.out.println(backStr);
													JSONObject jObject = new JSONObject(
															backStr);
													// Only status 10 closes the screen. Any other status
													// keeps the form open, with the server's message
													// shown.
													if (jObject.getInt("status") == 10) {
														finish();
													}
													Toast.makeText(
															context,
															jObject.getString("msg"),
															Toast.LENGTH_LONG)
															.show();
												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(context,
															"发生未知错误，请稍后重试！",
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												Toast.makeText(context,
														backStr,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
