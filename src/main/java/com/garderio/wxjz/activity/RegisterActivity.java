/*
 * Registration screen: the agreement checkbox enables or disables the register button, and the
 * get-code button requests an SMS code for the entered mobile number, then locks itself for a
 * 60-second countdown. The register button checks the mobile and password and posts the form. Both
 * buttons route through onClickByRegister, which dispatches on the clicked view's id, so the
 * countdown disables its button by changing that id. Server replies arrive through BaseHttpUtils
 * callbacks on handler, where the waiting dialog is dismissed and the JSON status decides the next
 * step.
 */
package com.garderio.wxjz.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseAppUtils;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.view.SelfTextView;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {

	/**
	 * Seconds left in the code countdown; written by the timer thread and read by the runnables it
	 * posts to handler.
	 */
	int secondCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		final CheckBox cbIsAgree = (CheckBox) findViewById(R.id.cbIsAgree);
		cbIsAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean check) {
				// The register button is looked up on every change; checked makes it clickable
				// with the normal border, unchecked makes it unclickable with the disabled border,
				// and initStye is called after the background changes.
				SelfTextView selfTextView = (SelfTextView) findViewById(R.id.stvRegister);
				if (check) {
					selfTextView.setBackgroundResource(R.drawable.border_login);
					selfTextView.setClickable(true);
				}else{
					selfTextView.setBackgroundResource(R.drawable.border_login_enable);
					selfTextView.setClickable(false);
				}
				selfTextView.initStye();
			}
		});
		// Runs after the listener is attached, so if the box starts checked, clearing it goes
		// through the unchecked branch and disables register.
		cbIsAgree.setChecked(false);
	}
	/**
	 * 监听注册事件
	 */
	public void onClickByRegister(View v) {
		// Dispatch is by view id; during the countdown the get-code button carries id -1 and
		// matches no case.
		switch (v.getId()) {
		case R.id.stvRegister:
			register();
			break;
		case R.id.stvGetCode:
			getPhoneCode();
			break;
		default:
			break;
		}
	}
	public void getPhoneCode() {
		// 检查用户名是否为空
		Object mobile = AppUtils.checkNull(findViewById(R.id.etMobile),
				"请先输入手机号码！", context);
		// A null result from checkNull means no number was entered, so no request is sent.
		if (mobile != null) {
			final ProgressDialog pd = AppUtils.showWaiting("发送验证码中，请稍后…", context);
			BaseHttpUtils.excuteHttpGet(
					handler,
					AppUtils.mainUrl + "app/mcode.php?mobile=" + mobile.toString(),
					new BaseHttpUtils.HttpBackFun() {
						@Override
						public void excuteResult(boolean success, String result) {
							try {
								pd.dismiss();
								if (success) {
									JSONObject jsonObject = new JSONObject(result);
									// Status 0 means the code was sent and starts the countdown;
									// any other status shows the server's msg.
									if(jsonObject.getInt("status") == 0){
										startTimer();
									}else{
										Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(context, result,
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	public void startTimer() {
		secondCount = 60;

		final SelfTextView tvSendSMSCode = (SelfTextView) findViewById(R.id.stvGetCode);
		// With id -1 the button no longer matches R.id.stvGetCode in onClickByRegister, so taps do
		// nothing until the id is restored when the count reaches zero.
		tvSendSMSCode.setId(-1);// 停止注册事件
		tvSendSMSCode.setBackgroundResource(R.drawable.border_register_enable);
		tvSendSMSCode.setTextColor(Color.parseColor("#cccccc"));
		tvSendSMSCode.setText(new StringBuilder().append(secondCount)
				.append("秒后重新获取").toString());
		tvSendSMSCode.setClickable(false);
		tvSendSMSCode.initStye();

		// Background countdown starting from 60: each pass sleeps one second, decrements, and
		// posts a text update to handler. After 60 passes the count is 0, the posted runnable
		// restores the button, and the loop breaks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
						secondCount--;
						handler.post(new Runnable() {
							public void run() {
								tvSendSMSCode.setText(new StringBuilder()
										.append(secondCount).append("秒后重新获取")
										.toString());
								if (secondCount == 0) {
									tvSendSMSCode.setText("获取验证码");
									tvSendSMSCode.setId(R.id.stvGetCode);
									tvSendSMSCode.setBackgroundResource(R.drawable.border_register);
									tvSendSMSCode.setTextColor(Color.WHITE);
									tvSendSMSCode.setClickable(true);
									tvSendSMSCode.initStye();
								}
							}
						});

						if (secondCount == 0) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/***
	 * 注册操作
	 */
	public void register() {
		try {
			// 检查用户名是否为空
			Object userId = AppUtils.checkNull(findViewById(R.id.etMobile),
					"请输入手机号码！", context);
			if (userId != null) {
				// 检查密码是否为空
				Object pwd = AppUtils.checkNull(findViewById(R.id.etPassword),
						"请输入登录密码！", context);
				if (pwd != null) {
					// 密码长度检查
					if (pwd.toString().length() < 6) {
						AppUtils.checkNull(null, "密码长度必须大于6位！", context);
						return;
					}
					// 等待
					final ProgressDialog pd = AppUtils.showWaiting(
							"正在注册中，请稍后…", this);
					// 注册请求
					MultipartEntity reqEntity = new MultipartEntity();
					// pwd and pwdc both carry the same entered password; only tj_name is given an
					// explicit UTF-8 charset.
					reqEntity.addPart("userid", new StringBody(
							userId.toString()));
					reqEntity
							.addPart("pwd", new StringBody(pwd.toString()));
					reqEntity.addPart("pwdc", new StringBody(
							pwd.toString()));
					reqEntity.addPart("vdcode",
							new StringBody(BaseAppUtils.getEditeValue(findViewById(R.id.etCode))));
					reqEntity.addPart("agree", new StringBody("1"));
					reqEntity.addPart("tj_name",
							new StringBody(BaseAppUtils.getEditeValue(findViewById(R.id.etTjName)), Charset.forName("UTF-8")));
					BaseHttpUtils.excuteHttpPost(
							handler,
							context,
							AppUtils.mainUrl + "app/reg.php",
							reqEntity,
							new BaseHttpUtils.HttpBackFun() {
								@Override
								public void excuteResult(boolean success,
										String result) {
									try {
										pd.dismiss();
										if (success) {
											JSONObject jsonObject = new JSONObject(
													result);
											// Status 10 closes the screen; the server's msg is
											// shown whatever the status.
											if (jsonObject.getInt("status") == 10) {
												finish();
											}
											Toast.makeText(context,
													jsonObject.getString("msg"), Toast.LENGTH_LONG)
													.show();
										} else {
											Toast.makeText(context, result,
													Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
