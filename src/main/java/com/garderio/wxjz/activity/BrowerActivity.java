package com.garderio.wxjz.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.JavaScriptInterface;

/**
 * 内置浏览器，打开 url 参数指定的网页
 */
public class BrowerActivity extends BaseActivity {
	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);
		setTitle("浏览");
		webView = (WebView) findViewById(R.id.wvBrower);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(this, webView), "app");
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// 标题取网页标题
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}
		});
		webView.loadUrl(getUrl());
	}

	/** 要打开的网址，子类可重写 **/
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onBackPressed() {
		// 先在网页历史中后退
		if (webView.canGoBack())
			webView.goBack();
		else
			finish();
	}
}
