package com.garderio.wxjz.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garderio.wxjz.R;

import calreno.android.base.utils.BaseAppUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitle("关于我们");
		((TextView) findViewById(R.id.tvAboutName)).setText(BaseAppUtils.getApplicationName(context));
		try {
			((TextView) findViewById(R.id.tvAboutVersion)).setText("版本：" + getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
