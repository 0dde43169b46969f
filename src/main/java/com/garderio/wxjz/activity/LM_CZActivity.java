/*
 * Shows four paged news lists in a ViewPager with a tab strip. The first three pages load category
 * ids 42, 47 and 48 from enter.php, and the fourth loads from lvyou.php. Each ListDataView calls
 * back into getDataById or getDataByLY with a page number. The HTTP callback passes the JSON text
 * to formateListData, which inflates one row per item and hands the rows and paging counters back
 * through loadDone. The page listener and onClickByTab share currIndex to move the red highlight
 * between tabs, and an optional "index" extra picks the starting page.
 */
package com.garderio.wxjz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.self.ListDataView;
import com.garderio.wxjz.views.self.RecycleImageView;

import calreno.android.base.extend.SelfPageAdapter;
import calreno.android.base.listen.SelfOnPageChangeListener;
import calreno.android.base.utils.BaseHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Four paged lists; page N (0-based) is highlighted through the tab views tvTab(N+1) and
 * llTabLine(N+1).
 */
public class LM_CZActivity extends BaseActivity {
	// 第四个分页（lvyou 接口）
	public ListDataView lyDataContainer;
	// 第一个分页（栏目 42）
	public ListDataView msDataContainer;
	// 第二个分页（栏目 47）
	public ListDataView zsDataContainer;
	// 第三个分页（栏目 48）
	public ListDataView tsDataContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lm_cz);

		initView();

		// Bundle.getInt returns 0 when "index" is absent, so extras without it open the first
		// page; valid pages here are 0 to 3.
		if (getIntent().getExtras() != null) {
			int index = getIntent().getExtras().getInt("index");
			viewpager.setCurrentItem(index);
		}
	}

	public ViewPager viewpager = null;
	/**
	 * 1-based number of the highlighted tab. Starting at 1 treats tab 1 as already selected, so
	 * the first page change greys tvTab1 and hides llTabLine1.
	 */
	int currIndex = 1;

	public void initView() {
		/** 实例各个分页 **/
		msDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getDataById(listDataView, 42, page);
			}
		}, true);
		zsDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getDataById(listDataView, 47, page);
			}
		}, true);
		tsDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getDataById(listDataView, 48, page);
			}
		}, true);
		lyDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getDataByLY(listDataView, page);
			}
		}, true);

        /** 实例viewpager的view **/
		List<View> vList = new ArrayList<View>();
		// Insertion order fixes page order and must match the cases in onClickByTab and the tvTabN
		// ids: page 0 is category 42 and page 3 is the lvyou list.
		vList.add(msDataContainer);
		vList.add(zsDataContainer);
		vList.add(tsDataContainer);
		vList.add(lyDataContainer);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new SelfPageAdapter(context, new Handler(), vList));
		viewpager.setOnPageChangeListener(new SelfOnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				super.onPageSelected(index);

				/** 选中当前菜单 **/
				if (currIndex > 0) {
					// Tab views are found by building their id name at run time, so the layout
					// must define tvTab1 to tvTab4 and llTabLine1 to llTabLine4.
					int textId = getResources().getIdentifier("tvTab" + currIndex, "id", getPackageName());
					int lineId = getResources().getIdentifier("llTabLine" + currIndex, "id", getPackageName());
					TextView tvTab = (TextView) findViewById(textId);
					tvTab.setTextColor(Color.parseColor("#515253"));
					findViewById(lineId).setVisibility(View.INVISIBLE);
				}
				// Example: swiping from the first page to index 2 greys tvTab1, hides llTabLine1,
				// turns tvTab3 red, shows llTabLine3 and sets currIndex to 3.
				int textId = getResources().getIdentifier("tvTab" + (index + 1), "id", getPackageName());
				int lineId = getResources().getIdentifier("llTabLine" + (index + 1), "id", getPackageName());
				TextView tvTab = (TextView) findViewById(textId);
				tvTab.setTextColor(Color.parseColor("#F00D21"));
				findViewById(lineId).setVisibility(View.VISIBLE);
				currIndex = index + 1;
			}
		});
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

	/** 根据异步请求返回相应的数据 **/
	public void getDataById(final ListDataView listDataView, int id, int page) {
		// Requests 10 items of the given category for the given page. On success the raw body goes
		// to formateListData; otherwise res is shown as a long toast and the list gets no loadDone
		// for that page.
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/enter.php?num=" + 10 + "&id=" + id + "&page=" + page, new BaseHttpUtils.HttpBackFun() {
			@Override
			public void excuteResult(boolean success, String res) {
				if (success) {
					formateListData(listDataView, res);
				} else {
					Toast.makeText(context, res, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 根据异步请求返回相应的数据 **/
	public void getDataByLY(final ListDataView listDataView, int page) {
		// Same flow as getDataById, but with no category id; it feeds the fourth page.
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/lvyou.php?num=" + 10 + "&page=" + page, new BaseHttpUtils.HttpBackFun() {
			@Override
			public void excuteResult(boolean success, String res) {
				if (success) {
					formateListData(listDataView, res);
				} else {
					Toast.makeText(context, res, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 格式化列表数据 **/
	public void formateListData(ListDataView listDataView, String jsonSrc) {
		try {
			List<View> vList = new ArrayList<View>();
			JSONObject obj = new JSONObject(jsonSrc);
			// A missing or null list still reaches loadDone with an empty row list, so the view
			// still receives the page counters.
			if (!obj.isNull("list")) {
				JSONArray list = obj.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject ob = list.getJSONObject(i);
					// Final local captured per row, so each row's click listener opens its own
					// item rather than the last one.
					final int id = ob.getInt("id");
					// 1.拿到xml的根布局
					View ll = LayoutInflater.from(context).inflate(R.layout.view_item_news_v, null);
					// 1.1.设置布局参数
					ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
					// 2.找出icon
					RecycleImageView iv = (RecycleImageView) ll.findViewById(R.id.imgIcon);
					// 2.1设置图片的路径
					iv.setImageUrl(AppUtils.mainUrl + ob.getString("litpic"));
					// Each icon is registered with the owning ListDataView in its list of views
					// that need refreshing.
					listDataView.getNeedRefreshViews().add(iv);
					// 3.找出（标题）textView
					TextView tvTitle = (TextView) ll.findViewById(R.id.tvTitle);
					tvTitle.setText(ob.getString("title"));
					// 4.找出（副标题）textView
					TextView tvSubtitle = (TextView) ll.findViewById(R.id.tvSubtitle);
					// The subtitle prefers note and falls back to description, both rendered from
					// HTML; with neither present it is cleared.
					if (!ob.isNull("note"))
						tvSubtitle.setText(Html.fromHtml(ob.getString("note")));
					else if (!ob.isNull("description"))
						tvSubtitle.setText(Html.fromHtml(ob.getString("description")));
					else
						tvSubtitle.setText("");
					// 5.设置监听器，每个item都需要设置监听器
					ll.findViewById(R.id.llItem).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, DetailsNewsActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						}
					});
					vList.add(ll);
				}
			}
			// 列表数据加载完毕
			listDataView.loadDone(obj.getInt("page"), obj.getInt("totalpage"), vList);
		} catch (JSONException e) {
			// A parse error, including a missing page, totalpage, id, litpic or title, only prints
			// the trace, and loadDone is not called for that response.
			e.printStackTrace();
		}
	}
}
