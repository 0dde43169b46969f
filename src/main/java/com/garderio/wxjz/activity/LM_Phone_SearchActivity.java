package com.garderio.wxjz.activity;

import android.os.Bundle;

import com.garderio.wxjz.utils.AppUtils;

/**
 * 电话查询（网页，条目通过 app.callPhone 拨号）
 */
public class LM_Phone_SearchActivity extends BrowerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("电话查询");
	}

	@Override
	protected String getUrl() {
		return AppUtils.mainUrl + "app/phone.php";
	}
}
