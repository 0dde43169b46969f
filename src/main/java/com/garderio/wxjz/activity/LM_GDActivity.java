/*
 * Shows four article pages in a ViewPager, each a WebView filled with one article (ids 18, 17, 16
 * and 19) fetched from view.php as soon as initView runs. The HTTP callback hands the JSON to
 * formateNewsDetails. That method builds the title, subtitle and body HTML, restyles it in
 * filterHtml using fontSize, and loads it with the server address as base URL. The tab highlight
 * is tracked in currIndex, which the page listener and onClickByTab share, and it starts on the
 * first tab.
 */
package com.garderio.wxjz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.extend.SelfPageAdapter;
import calreno.android.base.listen.SelfOnPageChangeListener;
import calreno.android.base.utils.BaseHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @desc 用 WebView 分页显示文章详情：
 *       1、请求文章数据，拼出 html。
 *       2、过滤 html（加基准地址、统一字号和宽度）。
 *       3、过滤后的数据通过 loadData 载入界面。
 */
public class LM_GDActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lm_gd);

		initView();
	}

	public ViewPager viewpager = null;
	/**
	 * 1-based highlighted tab. Starting at 1 means the first page change greys tab 1.
	 */
	int currIndex = 1;
	/**
	 * Base font size in px used by filterHtml: body elements get 18, the title 20 and the subtitle
	 * 16.
	 */
	int fontSize = 18;

	public void initView() {
		/** 实例各个分页 **/
		// 第一个分页
		WebView wv_1 = new WebView(context);
		// 载入文章详情html
		getNewsDetails(wv_1, 18);
		// 第二个分页
		WebView wv_2 = new WebView(context);
		// Requests start here, before the pager exists; each response fills its own WebView
		// whenever it arrives.
		getNewsDetails(wv_2, 17);
		// 第三个分页
		WebView wv_3 = new WebView(context);
		getNewsDetails(wv_3, 16);
		// 第四个分页
		WebView wv_4 = new WebView(context);
		getNewsDetails(wv_4, 19);

		/** 实例viewpager的view **/
		List<View> vList = new ArrayList<View>();
		// List order fixes page order and must match the cases in onClickByTab and the tvTabN ids.
		vList.add(wv_1);
		vList.add(wv_2);
		vList.add(wv_3);
		vList.add(wv_4);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new SelfPageAdapter(context, new Handler(), vList));
		viewpager.setOnPageChangeListener(new SelfOnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				super.onPageSelected(index);

				/** 选中当前菜单 **/
				if (currIndex > 0) {
					int textId = getResources().getIdentifier("tvTab" + currIndex, "id", getPackageName());
					int lineId = getResources().getIdentifier("llTabLine" + currIndex, "id", getPackageName());
					TextView tvTab = (TextView) findViewById(textId);
					tvTab.setTextColor(Color.parseColor("#515253"));
					findViewById(lineId).setVisibility(View.INVISIBLE);
				}
				// Example: selecting index 3 while tab 1 is highlighted greys tvTab1, turns tvTab4
				// red, shows llTabLine4 and sets currIndex to 4.
				int textId = getResources().getIdentifier("tvTab" + (index + 1), "id", getPackageName());
				int lineId = getResources().getIdentifier("llTabLine" + (index + 1), "id", getPackageName());
				TextView tvTab = (TextView) findViewById(textId);
				tvTab.setTextColor(Color.parseColor("#F00D21"));
				findViewById(lineId).setVisibility(View.VISIBLE);
				currIndex = index + 1;
			}
		});

		/** 默认选中第一个分页 **/
		onClickByTab(findViewById(R.id.llTab1));
	}

	/** 选择tab **/
	public void onClickByTab(View view) {
		switch (view.getId()) {
		case R.id.llTab1:
			viewpager.setCurrentItem(0);
			break;
		case R.id.llTab2:
			viewpager.setCurrentItem(1);
			break;
		case R.id.llTab3:
			viewpager.setCurrentItem(2);
			break;
		case R.id.llTab4:
			viewpager.setCurrentItem(3);
			break;
		}
	}

	// 1、请求文章详情并载入 WebView
	public void getNewsDetails(final WebView webView, int id) {
		// On failure res is shown as a long toast and that page's WebView stays empty.
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/view.php?id=" + id, new BaseHttpUtils.HttpBackFun() {
			@Override
			public void excuteResult(boolean success, String res) {
				if (success) {
					formateNewsDetails(webView, res);
				} else {
					Toast.makeText(context, res, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 2、拼出文章 html，过滤后载入
	public void formateNewsDetails(WebView webView, String jsonSrc) {
		try {
			JSONObject obj = new JSONObject(jsonSrc);
			// Only the article object is used. Title, pubdate, click and body must all be present,
			// or the catch below skips the whole page.
			obj = obj.getJSONObject("article"); // 详情新闻部分数据

			// 标题居中
			String newsTitle = "<div id='title' align='center'>" + "<b>" + obj.getString("title") + "</b>" + "</div>";
			// 发布时间与阅读数
			String subNewsTitle = "<div id='subtitle' align='center'>发布时间：" + obj.getString("pubdate") + " 阅读：" + obj.getString("click") + "</div>";

			// The title and subtitle divs carry the ids that filterHtml checks to give them their
			// own sizes.
			StringBuilder sb = new StringBuilder(newsTitle).append(subNewsTitle).append(obj.getString("body")); // 完整版

			// 3、过滤html
			sb = new StringBuilder(filterHtml(sb.toString())); // 过滤
			// 4、过滤后的数据通过loadDataWithBaseURL载入界面
			webView.loadDataWithBaseURL(AppUtils.mainUrl, sb.toString(), "text/html; charset=utf-8", "utf-8", null);

			// 长按页面禁止弹出复制等提示框
			webView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Returning true consumes the long press, so the WebView's own copy and
					// selection popup does not appear.
					return true;
				}
			});

			// 页面载入完毕后隐藏等待提示
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
					// hideWaiting comes from the base activity and runs for each of the four pages
					// as that page finishes loading.
					hideWaiting();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 3、过滤html
	public String filterHtml(String html) {
		String path = AppUtils.mainUrl; // 作为 <base href> 的地址
		// Jsoup.parse wraps the fragment in html, head and body, so a head element exists to
		// receive the base tag.
		Document dom = Jsoup.parse(html);
		// The element list is collected before the loop, so the base element appended below is not
		// restyled.
		Elements es = dom.getAllElements();
		for (int i = 0; i < es.size(); i++) {
			Element element = es.get(i);
			/** 为相对路径添加基准地址 **/
			if ("head".equals(element.tagName())) {
				element.appendElement("base").attr("href", path);
			}
			// The html and head elements keep their attributes; every other element is restyled
			// according to its id.
			if (!"html".equals(element.tagName().toLowerCase()) && !"head".equals(element.tagName().toLowerCase())) {
				if (element.id().equals("subtitle")) {
					element.attr("style", "font-size:" + (fontSize - 2) + "px;color:#cccccc;padding-left:10px;padding-right:10px;");
				} else if (element.id().equals("title")) {
					element.attr("style", "font-size:" + (fontSize + 2) + "px;padding:10px;");
				} else {
					// Inline style and height are removed before the font size is set, so the
					// article's own sizing is dropped and width 100% fits the screen.
					element.removeAttr("style");
					element.removeAttr("height");
					element.attr("style", "font-size:" + fontSize + "px;");
					// 适应手机屏幕宽度
					element.attr("width", "100%");
				}
			}
		}
		return dom.html();
	}
}
