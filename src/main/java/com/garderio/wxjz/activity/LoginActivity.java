/*
 * Handles sign-in: the two fields are checked, then the user id and password are posted to the
 * login endpoint through the shared static HTTP client. A success status triggers a second request
 * for the user profile, and only that request's callback finishes the activity. The "remember me"
 * checkbox and the SharedPreferences file "loginInfo" connect onCreate and the login success path.
 * checkIsSave restores saved credentials and assigns memoryUserInfo. saveData later writes through
 * memoryUserInfo, so checkIsSave must run first.
 */
package com.garderio.wxjz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Static and shared by every instance, so the cookie store read after a successful login is
	 * the one this client filled while posting the form.
	 */
	static final DefaultHttpClient client = new DefaultHttpClient();
	CheckBox cb;
	public SharedPreferences memoryUserInfo;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		cb = (CheckBox) findViewById(R.id.cbIsSave);
		checkIsSave();

		headView.findViewById(R.id.stvUserCenter).setVisibility(View.GONE);
	}

	public void onClickByLogin(View v) {
		switch (v.getId()) {
		case R.id.stvLogin:
			userLogin();
			break;
		case R.id.stvRegister:
			Intent intent = new Intent(context, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void userLogin() {
		try {
			// A null result from checkNull ends the attempt with no request sent; the password is
			// only checked once the login name passed.
			Object username = AppUtils.checkNull(findViewById(R.id.etMobile),
					"请输入登录名！", context);
			if (username != null) {
				Object password = AppUtils.checkNull(
						findViewById(R.id.etPassword), "请输入登录密码！", context);
				if (password != null) {
					// pd is assigned before the request starts, because both response callbacks
					// dismiss it.
					pd = AppUtils.showWaiting("正在登录中，请稍后…", this);
					MultipartEntity reqEntity = new MultipartEntity();
					reqEntity.addPart("userid",
							new StringBody(username.toString()));
					reqEntity.addPart("pwd",
							new StringBody(password.toString()));
					BaseHttpUtils.excuteHttpPost(client, handler, context,
							AppUtils.mainUrl + "app/login.php", reqEntity,
							new BaseHttpUtils.HttpBackFun() {

								@Override
								public void excuteResult(boolean isSuccess,
										String backStr) {
									if (isSuccess) {
										try {
											JSONObject jObject = new JSONObject(
													backStr);
											// Only status 6 counts as a successful login; any
											// other status shows the server's "msg" text and falls
											// through to dismiss the dialog.
											if (jObject.getInt("status") == 6) {
												AppUtils.isLogined = true;
												saveData();
												// Each cookie the login set is copied into
												// BaseHttpUtils before the user info request, which
												// is issued without this client.
												List<Cookie> cookies = client
														.getCookieStore()
														.getCookies();
												for (Cookie cookie : cookies) {
													BaseHttpUtils
															.addHttpCookie(
																	cookie.getName(),
																	cookie.getValue());
												}
												// the waiting dialog is closed once the user info request answers
												getUserInfo();
												return;
											} else {
												Toast.makeText(context,
														jObject.getString("msg"),
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (Exception e) {
											// A response that is not JSON, or lacks "status" or
											// "msg", lands here and clears the logged-in flag.
											AppUtils.isLogined = false;
											Toast.makeText(context,
													"发生未知错误，请稍后重试！",
													Toast.LENGTH_LONG).show();
										}
									} else {
										AppUtils.isLogined = false;
										Toast.makeText(context, backStr,
												Toast.LENGTH_LONG).show();
									}
									// Reached on every path except the success branch, which
									// returns early and leaves the dialog open.
									pd.dismiss();
								}
							});

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only after a successful login, so pd is always showing here. On success the returned
	 * JSON becomes AppUtils.currUser and the activity finishes; any failure clears
	 * AppUtils.isLogined again, even though the login itself succeeded.
	 */
	public void getUserInfo() {
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/user/userinfo.php",
				new BaseHttpUtils.HttpBackFun() {

					@Override
					public void excuteResult(boolean isSuccess, String backStr) {
						pd.dismiss();
						if (isSuccess) {
							try {
								AppUtils.currUser = new JSONObject(backStr);
								finish();
								Toast.makeText(context, "登录成功！",
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
								AppUtils.isLogined = false;
								Toast.makeText(context, "发生未知错误，请稍后重试！",
										Toast.LENGTH_LONG).show();
							}
						} else {
							AppUtils.isLogined = false;
							Toast.makeText(context, backStr, Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	public void checkIsSave() {
		EditText username = (EditText) findViewById(R.id.etMobile);
		EditText password = (EditText) findViewById(R.id.etPassword);
		// 将SharedPreferences对象返回
		memoryUserInfo = context.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// 判断mycheckbox状态
		Boolean ischecked = memoryUserInfo.getBoolean("isChecked", false);
		// Saved credentials are filled in only when the stored flag is true; stored values are
		// ignored otherwise.
		if (ischecked) {
			username.setText(memoryUserInfo.getString("username", null));
			password.setText(memoryUserInfo.getString("password", null));
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
	}

	/**
	 * Called on the login success path after checkIsSave has assigned memoryUserInfo.
	 */
	public void saveData() {
		SharedPreferences.Editor editor = memoryUserInfo.edit();
		// 判断复选框状态
		if (cb.isChecked()) {
			EditText username = (EditText) findViewById(R.id.etMobile);
			EditText password = (EditText) findViewById(R.id.etPassword);
			// 将用户名和密码以及checkbox的状态用sharedpreferences保存。
			editor.putString("username", username.getText().toString());
			editor.putString("password", password.getText().toString());
			editor.putBoolean("isChecked", true);
			editor.commit();
		} else {
			// Only the flag is cleared; any earlier username and password stay in the file but
			// checkIsSave ignores them while the flag is false.
			editor.putBoolean("isChecked", false);
			editor.commit();
		}

	}

}
