/*
 * Two-tab news screen: a ViewPager holds two paging ListDataView lists, one for picture items and
 * one for video items laid out in a two-column grid. Each list calls back through its
 * LoadDataDelegate with a page number; the get methods request that page, and the formate methods
 * turn the JSON reply into item views and pass them to loadDone along with the page and total page
 * count. Tapping a tab header moves the pager, and the page-change listener recolors the tab
 * titles and underlines using currIndex. A single instance is cached by init until release.
 */
package com.garderio.wxjz.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.activity.DetailsNewsActivity;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.self.ListDataView;
import com.garderio.wxjz.views.self.RecycleImageView;

import calreno.android.base.extend.SelfPageAdapter;
import calreno.android.base.listen.SelfOnPageChangeListener;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻界面
 *
 */
public class MainView_5_old extends FrameLayout implements View.OnClickListener {

	private static MainView_5_old view;
	/**
	 * Builds the view only on the first call; later calls return the same instance and ignore ctx.
	 */
	public static MainView_5_old init(Context ctx){
		if(view==null)
			view = new MainView_5_old(ctx);
		return view;
	}

	public static void release(){
		view = null;
	}
	
	Handler handler = new Handler();
	/**
	 * One-based number of the highlighted tab, used to build resource names like tvTab1; it starts
	 * at 1, so the first page change resets the first tab.
	 */
	int currIndex = 1;
	ViewPager viewpager = null;
	ListDataView twContainer = null;
	ListDataView spContainer = null;

	private MainView_5_old(Context ctx){
		super(ctx);
		this.setId(R.layout.view_menu_5);
		LayoutInflater inflate = LayoutInflater.from(ctx);
		inflate.inflate(R.layout.view_menu_5, this);
		this.initView();
	}
	
	public void initView(){
		findViewById(R.id.llTab1).setOnClickListener(this);
		findViewById(R.id.llTab2).setOnClickListener(this);
		
		// Each delegate ignores its listDataView argument and loads through the matching field, so
		// the picture list always gets its pages from getTWNewsData.
		twContainer = new ListDataView(getContext(), new ListDataView.LoadDataDelegate() {
			public void loadData(int pageNum, ListDataView listDataView) {
				getTWNewsData(pageNum);
			}
		}, true);
		spContainer = new ListDataView(getContext(), new ListDataView.LoadDataDelegate() {
			public void loadData(int pageNum, ListDataView listDataView) {
				getSPNewsData(pageNum);
			}
		}, true);
		
		// The video list uses two columns with row and column margins of 5, plus 5 dp of padding,
		// converted to pixels, on each side.
		spContainer.getSclDataContainer().setColumnCount(2);
		spContainer.getSclDataContainer().setRowMargin(5);
		spContainer.getSclDataContainer().setColumnMargin(5);
		spContainer.getSclDataContainer().setPadding(
				DensityUtils.dip2px(getContext(), 5), 
				DensityUtils.dip2px(getContext(), 5), 
				DensityUtils.dip2px(getContext(), 5), 
				DensityUtils.dip2px(getContext(), 5));

		// Order matters: position 0 is the picture list and position 1 the video list, matching
		// the tab clicks in onClick and the tab numbers index+1.
		List<View> listViews = new ArrayList<View>();
		listViews.add(twContainer);
		listViews.add(spContainer);
		
		viewpager = (ViewPager)this.findViewById(R.id.viewpagerImageShow);
		SelfPageAdapter myPagerAdapter = new SelfPageAdapter(this.getContext(),new Handler(), listViews);
		viewpager.setAdapter(myPagerAdapter);
		viewpager.setOnPageChangeListener(new SelfOnPageChangeListener() {
			public void onPageSelected(int index) {
				super.onPageSelected(index);
				// Unhighlights the previous tab by looking its views up by name: with currIndex 1
				// this resolves ids named tvTab1 and llTabLine1, greys the text and hides the
				// line.
				if(currIndex>0){
					int tvTabId = getContext().getResources().getIdentifier("tvTab"+currIndex, "id", getContext().getPackageName());
					int llTabId = getContext().getResources().getIdentifier("llTabLine"+currIndex, "id", getContext().getPackageName());
					TextView tv = (TextView)findViewById(tvTabId);
					tv.setTextColor(Color.parseColor("#515253"));
					findViewById(llTabId).setVisibility(INVISIBLE);
				}
				
				// Highlights the new tab: selecting pager index 1 looks up tvTab2 and llTabLine2,
				// sets the highlight color and shows the line, then currIndex becomes 2 for the
				// next change.
				int tvTabId = getContext().getResources().getIdentifier("tvTab"+(index+1), "id", getContext().getPackageName());
				int llTabId = getContext().getResources().getIdentifier("llTabLine"+(index+1), "id", getContext().getPackageName());
				TextView tv = (TextView)findViewById(tvTabId);
				tv.setTextColor(Color.parseColor("#F00D21"));
				findViewById(llTabId).setVisibility(VISIBLE);
				currIndex = index+1;
			}
		});
	}
	
	public void getTWNewsData(int pageIndex){
		// Requests six items for the given page; on failure the message is toasted and loadDone is
		// still called, with -1, -1 and null.
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/picture.php?num=6&page="+pageIndex, new BaseHttpUtils.HttpBackFun() {
			public void excuteResult(boolean isOK, String str) {
				if(isOK)
					formateTWNewsData(str);
				else{
					Toast.makeText(getContext(),str, Toast.LENGTH_LONG).show();
					twContainer.loadDone(-1,-1,null);
				}
			}
		});
	}

	/**
	 * Each element must carry id, litpic, title and description, or getInt/getString throws and
	 * the whole page is dropped: the catch prints the trace and loadDone is not called. A missing
	 * or null "list" still reaches loadDone, with an empty view list and the reply's page and
	 * totalpage.
	 */
	public void formateTWNewsData(final String jsonData){
		try {
			List<View> list = new ArrayList<View>();
			JSONObject data = new JSONObject(jsonData);
			if(!data.isNull("list")){
				JSONArray jsonArray = data.getJSONArray("list");
				for(int i=0;i<jsonArray.length();i++){
					final JSONObject tempObj = jsonArray.getJSONObject(i);
					final int id = tempObj.getInt("id");
					View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_news_v, null);
					view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					RecycleImageView imgIcon = (RecycleImageView)view.findViewById(R.id.imgIcon);
					// The image address is litpic appended to AppUtils.mainUrl, and the image view
					// is added to the picture list's getNeedRefreshViews.
					imgIcon.setImageUrl(AppUtils.mainUrl+tempObj.getString("litpic"));
					this.twContainer.getNeedRefreshViews().add(imgIcon);
					TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
					tvTitle.setText(tempObj.getString("title"));
					
					TextView tvSubtitle = (TextView)view.findViewById(R.id.tvSubtitle);
					tvSubtitle.setText(tempObj.getString("description"));
					// Captures this item's id so a tap opens DetailsNewsActivity for that item.
					view.findViewById(R.id.llItem).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(getContext(),DetailsNewsActivity.class);
							i.putExtra("id", id);
							getContext().startActivity(i);
						}
					});
					list.add(view);
				}
			}
			this.twContainer.loadDone(data.getInt("page"), data.getInt("totalpage"),list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getSPNewsData(int pageIndex){
		// Same flow as getTWNewsData, but with ten items per page from the video endpoint, feeding
		// spContainer.
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/video.php?num=10&page="+pageIndex, new BaseHttpUtils.HttpBackFun() {
			public void excuteResult(boolean isOK, String str) {
				if(isOK)
					formateSPNewsData(str);
				else{
					Toast.makeText(getContext(),str, Toast.LENGTH_LONG).show();
					spContainer.loadDone(-1,-1,null);
				}
			}
		});
	}

	/**
	 * Like formateTWNewsData, but each element must also carry goodpost and comment for the two
	 * counters, and the description line is hidden after being filled.
	 */
	public void formateSPNewsData(final String jsonData){
		try {
			List<View> list = new ArrayList<View>();
			JSONObject data = new JSONObject(jsonData);
			if(!data.isNull("list")){
				JSONArray jsonArray = data.getJSONArray("list");
				for(int i=0;i<jsonArray.length();i++){
					final JSONObject tempObj = jsonArray.getJSONObject(i);
					View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_news_hv, null);
					view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					final int id = tempObj.getInt("id");
						RecycleImageView imgIcon = (RecycleImageView)view.findViewById(R.id.imgIcon);
						imgIcon.setImageUrl(AppUtils.mainUrl+tempObj.getString("litpic"));
						this.spContainer.getNeedRefreshViews().add(imgIcon);
						TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
						tvTitle.setText(tempObj.getString("title"));
						TextView tvSubtitle = (TextView)view.findViewById(R.id.tvSubtitle);
						tvSubtitle.setText(tempObj.getString("description"));
						tvSubtitle.setVisibility(GONE);
						TextView tvLoveCount = (TextView)view.findViewById(R.id.tvLoveCount);
						tvLoveCount.setText(tempObj.getString("goodpost"));
						TextView tvTalkCount = (TextView)view.findViewById(R.id.tvTalkCount);
						tvTalkCount.setText(tempObj.getString("comment"));
						view.findViewById(R.id.sllItem).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(getContext(),DetailsNewsActivity.class);
								i.putExtra("id", id);
								getContext().startActivity(i);
							}
						});
					list.add(view);
				}
			}
			this.spContainer.loadDone(data.getInt("page"), data.getInt("totalpage"),list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llTab1:
			// Only moves the pager; the tab highlighting is done by the page-change listener.
			viewpager.setCurrentItem(0);
			break;
		case R.id.llTab2:
			viewpager.setCurrentItem(1);
			break;
		}
	}
}
