package com.garderio.wxjz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.self.ListDataView;

import calreno.android.base.extend.SelfPageAdapter;
import calreno.android.base.listen.SelfOnPageChangeListener;
import calreno.android.base.utils.BaseHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的投诉（栏目 9）、我的爆料（栏目 10）
 */
public class LM_TSBLActivity extends BaseActivity {
	public ListDataView tsDataContainer;
	public ListDataView blDataContainer;
	public ViewPager viewpager = null;
	// 当前选中的tab（从1开始）
	int currIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lm_tsbl);
		initView();
		if (getIntent().getExtras() != null) {
			int index = getIntent().getExtras().getInt("index");
			viewpager.setCurrentItem(index);
		}
	}

	public void initView() {
		tsDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getDataById(listDataView, "9", page);
			}
		}, true);
		blDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getDataById(listDataView, "10", page);
			}
		}, true);
		List<View> vList = new ArrayList<View>();
		vList.add(tsDataContainer);
		vList.add(blDataContainer);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new SelfPageAdapter(context, new Handler(), vList));
		viewpager.setOnPageChangeListener(new SelfOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				super.onPageSelected(index);
				int textId = getResources().getIdentifier("tvTab" + currIndex, "id", getPackageName());
				int lineId = getResources().getIdentifier("llTabLine" + currIndex, "id", getPackageName());
				((TextView) findViewById(textId)).setTextColor(Color.parseColor("#515253"));
				findViewById(lineId).setVisibility(View.INVISIBLE);
				textId = getResources().getIdentifier("tvTab" + (index + 1), "id", getPackageName());
				lineId = getResources().getIdentifier("llTabLine" + (index + 1), "id", getPackageName());
				((TextView) findViewById(textId)).setTextColor(Color.parseColor("#F00D21"));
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
		}
	}

	/** 提交投诉或爆料 **/
	public void onClickBySubmit(View view) {
		Intent intent = new Intent(context, AddTSBLActivity.class);
		intent.putExtra("id", currIndex == 2 ? "10" : "9");
		startActivity(intent);
	}

	// 从提交页返回时刷新列表
	@Override
	protected void onRestart() {
		super.onRestart();
		tsDataContainer.loadData(1);
		blDataContainer.loadData(1);
	}

	public void getDataById(final ListDataView listDataView, String id, int page) {
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/my_complaint.php?id=" + id + "&num=10&page=" + page, new BaseHttpUtils.HttpBackFun() {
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

	public void formateListData(ListDataView listDataView, String jsonSrc) {
		try {
			List<View> vList = new ArrayList<View>();
			JSONObject obj = new JSONObject(jsonSrc);
			if (!obj.isNull("list")) {
				JSONArray list = obj.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject ob = list.getJSONObject(i);
					View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_message, null);
					itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					((TextView) itemView.findViewById(R.id.tvTitle)).setText(ob.getString("title"));
					((TextView) itemView.findViewById(R.id.tvState)).setText(ob.getString("time"));
					vList.add(itemView);
				}
			}
			listDataView.loadDone(obj.getInt("page"), obj.getInt("totalpage"), vList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
