/*
 * Builds a home screen with three data sections: top-line news, video news and a project list,
 * plus an auto-advancing image slider at the top. It is a single shared instance, created by init
 * and dropped by release. Each section owns a ListDataView whose delegate forwards a page number
 * to a get*Data method; that method issues an HTTP GET, and the matching formate*Data method
 * parses the JSON reply and hands the built rows back through loadDone. On page 1, the leading
 * entries of a section fill a ViewPager or header instead of list rows. Every image view created
 * is also appended to needRefreshViews, which the bounded scroll view is given.
 */
package com.garderio.wxjz.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.activity.DetailsNewsActivity;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.self.ListDataView;
import com.garderio.wxjz.views.self.RecycleImageView;

import calreno.android.base.extend.FixedSpeedScroller;
import calreno.android.base.extend.SelfPageAdapter;
import calreno.android.base.listen.MyAnimationListener;
import calreno.android.base.listen.SelfOnPageChangeListener;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.utils.DensityUtils;
import calreno.android.base.view.SelfBoundScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainView_1 extends FrameLayout {

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the view; it is
	 * passed to every HTTP request.
	 */
	Handler handler = new Handler();
	/**
	 * Index of the top slider dot currently drawn as selected; onPageSelected reads it to unmark
	 * the old dot, then stores the new position.
	 */
	int currSlideSelectedIndex = 0;
	/**
	 * Same role as currSlideSelectedIndex, but for the dots under the top-line news pager.
	 */
	int currSlideSelectedIndexNews = 0;
	/**
	 * Shared by all sections and never cleared; each RecycleImageView built here is appended, one
	 * per slide, header or list row.
	 */
	private List<View> needRefreshViews;
	private ListDataView topLineDataContainer;
	private ListDataView videoDataContainer;
	private ListDataView projectDataContainer;
	/**
	 * Holds the single instance returned by init until release sets it back to null.
	 */
	private static MainView_1 view;
	
	/**
	 * Returns the cached instance if one exists, so a later context argument is ignored until
	 * release has been called.
	 */
	public static MainView_1 init(Context context){
		if (view==null) {
			view=new MainView_1(context);
		}
		return view;
	}
	
	/**
	 * After this, the next init builds a fresh view, inflates the layout and reissues the slider
	 * request.
	 */
	public static void release(){
		view=null;
	}

	/**
	 * The layout must be inflated before initData runs, because initData looks up its containers
	 * and buttons with findViewById.
	 */
	private MainView_1(Context context) {
		super(context);

		setId(R.layout.view_menu_1);
		needRefreshViews = new ArrayList<View>();
		LayoutInflater.from(context).inflate(R.layout.view_menu_1, this);
		initData();
	}
	
	/**
	 * Wires the three list containers into their frames, binds the load-more buttons, configures
	 * the scroll view and then requests slider data. A second call would add another set of
	 * containers to the same frames.
	 */
	public void initData(){

		// The delegate is how the container asks this view for a page: the page number it passes
		// goes straight to getTopLineData.
		topLineDataContainer = new ListDataView(getContext(), new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getTopLineData(page);
			}
		}, false);
		topLineDataContainer.getSclDataContainer().setColumnCount(1);
		topLineDataContainer.getSclDataContainer().setRowMargin(5);
		// Only the top-line container turns this off; the video and project containers keep their
		// default.
		topLineDataContainer.setDoLoadMore(false);
		FrameLayout flContainer = (FrameLayout) findViewById(R.id.flContainer);
		flContainer.addView(topLineDataContainer);

		videoDataContainer = new ListDataView(getContext(), new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getVideoData(page);
			}
		}, false);
		// Video rows are laid out two per row with a 5 margin both ways; the other two sections
		// use a single column.
		videoDataContainer.getSclDataContainer().setColumnCount(2);
		videoDataContainer.getSclDataContainer().setRowMargin(5);
		videoDataContainer.getSclDataContainer().setColumnMargin(5);
		FrameLayout flVideoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
		flVideoContainer.addView(videoDataContainer);

		projectDataContainer = new ListDataView(getContext(), new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				getProjectData(page);
			}
		}, false);
		projectDataContainer.getSclDataContainer().setColumnCount(1);
		projectDataContainer.getSclDataContainer().setRowMargin(5);
		FrameLayout flProjectContainer = (FrameLayout) findViewById(R.id.flProjectContainer);
		flProjectContainer.addView(projectDataContainer);
		
		// Each load-more button only calls nextPage on its container; formate*Data hides the
		// button once the reply's page equals totalpage.
		findViewById(R.id.llVideoNewsLoadMove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoDataContainer.nextPage();
			}
		});
		
		findViewById(R.id.llTopNewsLoadMove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topLineDataContainer.nextPage();
			}
		});
		
		findViewById(R.id.llWGJZLoadMove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				projectDataContainer.nextPage();
			}
		});
		
		// The image list is handed over while still empty; the image views are appended later, as
		// each reply is parsed.
		SelfBoundScrollView selfBoundScrollView=(SelfBoundScrollView) findViewById(R.id.selfBoundScrollView);
		selfBoundScrollView.setRefreshViewsStateOnScroll(needRefreshViews);
		selfBoundScrollView.setPullBottom(false);
		selfBoundScrollView.setPullTop(false);

		// Called last, after the containers and scroll view are set up.
		getSlideData();
	}
	
	public void getSlideData(){
		// Asks for five slider entries. On failure, the server's message is shown in a toast and
		// the slider stays empty.
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/index.php?flag=f&num=5" ,new BaseHttpUtils.HttpBackFun() {
			public void excuteResult(boolean flag, String message) {
				if (flag) {
					formateSlideData(message);
				}else{
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Expects a JSON array whose entries each have title and litpic. Each entry adds exactly one
	 * page image and one dot, so the dot index, the title index and the pager position always
	 * match. Any parse error is caught below, leaving the dots built so far.
	 */
	public void formateSlideData(String jsonData){

		try {
			final List<View> imgViews=new ArrayList<View>();
			final List<String> titles=new ArrayList<String>();
			JSONArray jsonArray=new JSONArray(jsonData);
			
			LinearLayout llDots=(LinearLayout) findViewById(R.id.llDots);
			// Clearing the old dots lets a repeated reply rebuild the row instead of appending to
			// it.
			llDots.removeAllViews();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				titles.add(jsonObject.getString("title"));
				
				RecycleImageView imgView=new RecycleImageView(getContext());
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgView.setImageUrl(AppUtils.mainUrl+jsonObject.getString("litpic"));
				imgViews.add(imgView);
				needRefreshViews.add(imgView);
				
				ImageView imgDot=new ImageView(getContext());
				imgDot.setImageResource(R.drawable.dot_none);
				
				LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.setMargins(0, 0, DensityUtils.dip2px(getContext(), 5), 0);
				imgDot.setLayoutParams(llp);
				
				// The first entry starts selected: its dot is highlighted and its title is shown
				// before any page change fires.
				if (i==0) {
					imgDot.setImageResource(R.drawable.dot_selected);
					currSlideSelectedIndex=i;
					TextView tvSlideTitle=(TextView) findViewById(R.id.tvSlideTitle);
					tvSlideTitle.setText(titles.get(0));
				}
				
				llDots.addView(imgDot);
				
			}
			
			final ViewPager viewpager=(ViewPager) findViewById(R.id.viewpagerImageShow);
			viewpager.setAdapter(new SelfPageAdapter(getContext(), new Handler(), imgViews));
			// Swaps the highlight from the old dot to the new one and shows the title at the same
			// index in titles.
			viewpager.setOnPageChangeListener(new SelfOnPageChangeListener(){
				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
					LinearLayout llDots=(LinearLayout) findViewById(R.id.llDots);
					
					((ImageView)llDots.getChildAt(position)).setImageResource(R.drawable.dot_selected);
					((ImageView)llDots.getChildAt(currSlideSelectedIndex)).setImageResource(R.drawable.dot_none);
					currSlideSelectedIndex=position;
					
					TextView tvSlideTitle=(TextView) findViewById(R.id.tvSlideTitle);
					tvSlideTitle.setText(titles.get(position));
				}
			});
			
			// Replaces the ViewPager's private scroller with a FixedSpeedScroller using an
			// accelerating curve. getDeclaredField only searches the runtime class itself, and any
			// failure is swallowed, so the default scroller then stays in place.
			try {
				  Field mScroller = viewpager.getClass().getDeclaredField("mScroller");
				  mScroller.setAccessible(true);
				  FixedSpeedScroller scroll=new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
				  mScroller.set(viewpager, scroll);
			} catch (Exception e) {
			}
			
			// Animating alpha from 1.0 to 1.0 changes nothing on screen; the repeat callback of
			// this endless animation serves as a 6-second timer that advances the pager.
			Animation anim=new AlphaAnimation(1.0f, 1.0f);
			anim.setDuration(6000);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setAnimationListener(new MyAnimationListener(){
				@Override
				public void onAnimationRepeat(Animation animation) {
					super.onAnimationRepeat(animation);
					// Wraps to the first page at the end: with a count of 5 and the current item
					// at 4, idx becomes 5, which is not less than 5, so it goes to 0.
					int idx=viewpager.getCurrentItem()+1;
					if (idx>=viewpager.getAdapter().getCount()) {
						idx=0;
					}
					viewpager.setCurrentItem(idx,true);
				}
			});
			viewpager.startAnimation(anim);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 头条新闻
	 * @param page 页码
	 */
	public void getTopLineData(int page){
		// Only the first page shows the waiting panel; formateTodayNewsData hides it again in its
		// finally block.
		if (page==1) {
			showWaiting();
		}
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/list.php?id=20&num=8&page="+page ,new BaseHttpUtils.HttpBackFun() {
			public void excuteResult(boolean flag, String message) {
				if (flag) {
					formateTodayNewsData(message);
				}else{
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
					hideWaiting();
					// Page and total of -1 with null views report the failure to the container.
					topLineDataContainer.loadDone(-1,-1, null);
				}
			}
		});
	}

	public void showWaiting(){
		findViewById(R.id.llWaitingPanel).setVisibility(View.VISIBLE);
	}
	
	public void hideWaiting(){
		findViewById(R.id.llWaitingPanel).setVisibility(View.GONE);
	}
	
	/**
	 * Expects an object with list, page and totalpage. On page 1, the first three entries become
	 * pager slides and the rest become rows; later pages turn every entry into a row. For example,
	 * a page-1 reply with 8 entries gives 3 slides and 5 rows.
	 */
	public void formateTodayNewsData(String jsonData){
		try {
			int startIndex=0;
			List<View> views=new ArrayList<View>();
			JSONObject data=new JSONObject(jsonData);

			// A null list skips both the pager and the rows, but page and totalpage are still read
			// below, and loadDone receives an empty view list.
			if (!data.isNull("list")) {
				
				JSONArray jsonArray=data.getJSONArray("list");
				
				if (data.getInt("page")==1) {

					LinearLayout llDotsNews=(LinearLayout) findViewById(R.id.llDotsNews);
					llDotsNews.removeAllViews();
					
					final List<String> titles=new ArrayList<String>();
					final List<View> imgViews=new ArrayList<View>();
					
					// Reads exactly indexes 0 to 2. With fewer than three entries, getJSONObject
					// throws, control jumps to the catch, and loadDone is not reached.
					for (int i = 0; i < 3; i++) {
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						titles.add(jsonObject.getString("title"));
						final int id=jsonObject.getInt("id");

						RecycleImageView imgView=new RecycleImageView(getContext());
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imgView.setImageUrl(AppUtils.mainUrl+jsonObject.getString("litpic"));
						imgViews.add(imgView);
						needRefreshViews.add(imgView);
						imgView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getContext(),DetailsNewsActivity.class);
								intent.putExtra("id", id);
								getContext().startActivity(intent);
							}
						});
						
						ImageView imgDot=new ImageView(getContext());
						imgDot.setImageResource(R.drawable.dot_none);
						
						LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						llp.setMargins(0, 0, DensityUtils.dip2px(getContext(), 5), 0);
						imgDot.setLayoutParams(llp);
						
						if (i==0) {
							imgDot.setImageResource(R.drawable.dot_selected);
							currSlideSelectedIndexNews=i;
							TextView tvSlideTitle=(TextView) findViewById(R.id.tvSlideTitleNews);
							tvSlideTitle.setText(titles.get(0));
						}
						
						llDotsNews.addView(imgDot);
						
					}
					
					// Rows start after the three entries already used as slides.
					startIndex=3;

					final ViewPager viewpager=(ViewPager) findViewById(R.id.viewpagerNews);
					viewpager.setAdapter(new SelfPageAdapter(getContext(), new Handler(), imgViews));
					viewpager.setOnPageChangeListener(new SelfOnPageChangeListener(){
						@Override
						public void onPageSelected(int position) {
							super.onPageSelected(position);
							LinearLayout llDots=(LinearLayout) findViewById(R.id.llDotsNews);
							
							((ImageView)llDots.getChildAt(position)).setImageResource(R.drawable.dot_selected);
							((ImageView)llDots.getChildAt(currSlideSelectedIndexNews)).setImageResource(R.drawable.dot_none);
							currSlideSelectedIndexNews=position;
							
							TextView tvSlideTitle=(TextView) findViewById(R.id.tvSlideTitleNews);
							tvSlideTitle.setText(titles.get(position));
						}
					});
					
					try {
						  Field mScroller = viewpager.getClass().getDeclaredField("mScroller");
						  mScroller.setAccessible(true);
						  FixedSpeedScroller scroll=new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
						  mScroller.set(viewpager, scroll);
					} catch (Exception e) {
					}
					
					Animation anim=new AlphaAnimation(1.0f, 1.0f);
					// This pager advances every 5 seconds, while the top slider uses 6.
					anim.setDuration(5000);
					anim.setRepeatCount(Animation.INFINITE);
					anim.setAnimationListener(new MyAnimationListener(){
						@Override
						public void onAnimationRepeat(Animation animation) {
							super.onAnimationRepeat(animation);
							int idx=viewpager.getCurrentItem()+1;
							if (idx>=viewpager.getAdapter().getCount()) {
								idx=0;
							}
							viewpager.setCurrentItem(idx,true);
						}
					});
					viewpager.startAnimation(anim);
					
				}
				
				// Each row opens DetailsNewsActivity with its entry's id, captured in a final
				// local for the click listener.
				for (int i = startIndex; i < jsonArray.length(); i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					final int id=jsonObject.getInt("id");
					View view=LayoutInflater.from(getContext()).inflate(R.layout.view_item_news_v, null);
					view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
					
					RecycleImageView imgIcon=(RecycleImageView) view.findViewById(R.id.imgIcon);
					imgIcon.setImageUrl(AppUtils.mainUrl+jsonObject.getString("litpic"));
					needRefreshViews.add(imgIcon);
					
					TextView tvTitle=(TextView) view.findViewById(R.id.tvTitle);
					tvTitle.setText(jsonObject.getString("title"));

					TextView tvSubtitle=(TextView) view.findViewById(R.id.tvSubtitle);
					tvSubtitle.setText(jsonObject.getString("description"));
					
					view.findViewById(R.id.llItem).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getContext(),DetailsNewsActivity.class);
							intent.putExtra("id", id);
							getContext().startActivity(intent);
						}
					});
					
					views.add(view);
				}
			}

			// On the last page (for example, page 3 of totalpage 3), the load-more button is
			// hidden for good.
			if (data.getInt("page")==data.getInt("totalpage")) {
				findViewById(R.id.llTopNewsLoadMove).setVisibility(View.GONE);
			}
			
			topLineDataContainer.loadDone(data.getInt("page"),data.getInt("totalpage"), views);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			hideWaiting();
		}
	}

	/**
	 * 视频新闻
	 * @param page 页码
	 */
	public void getVideoData(int page){
		// On failure, a toast shows the message and loadDone(-1, -1, null) reports it; the waiting
		// panel is neither shown nor hidden here.
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/demand.php?num=10&id=33&num=7&page="+page ,new BaseHttpUtils.HttpBackFun() {
			public void excuteResult(boolean flag, String message) {
				if (flag) {
					formateVideoNewsData(message);
				}else{
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
					videoDataContainer.loadDone(-1,-1, null);
				}
			}
		});
	}
	
	/**
	 * Page 1 puts its first entry into the fixed header (image, title, description) and the rest
	 * into grid rows; later pages turn every entry into a grid row.
	 */
	public void formateVideoNewsData(String jsonData){
		try {
			int startIndex=0;
			JSONObject data=new JSONObject(jsonData);
			JSONArray jsonArray=data.getJSONArray("list");
			if (data.getInt("page")==1) {
				
				final JSONObject jsonObject=jsonArray.getJSONObject(0);
				final int id=jsonObject.getInt("id");
				// This lookup runs on the whole view hierarchy, so it returns the first view found
				// with the imgIcon id.
				RecycleImageView firstIcon=(RecycleImageView) findViewById(R.id.imgIcon);
				firstIcon.setImageUrl(AppUtils.mainUrl+jsonObject.getString("litpic"));
				needRefreshViews.add(firstIcon);
				firstIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getContext(),DetailsNewsActivity.class);
						intent.putExtra("id", id);
						getContext().startActivity(intent);
					}
				});
				
				TextView tvFastTitle=(TextView) findViewById(R.id.tvFastTitle);
				tvFastTitle.setText(jsonObject.getString("title"));

				TextView tvFastContent=(TextView) findViewById(R.id.tvFastContent);
				tvFastContent.setText(jsonObject.getString("description"));
				
				// Grid rows start at index 1 on page 1, so the header entry is not repeated as a
				// row.
				startIndex=1;
			}
			
			List<View> views=new ArrayList<View>();
			for (int i = startIndex; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				final int id=jsonObject.getInt("id");
				View view=LayoutInflater.from(getContext()).inflate(R.layout.view_item_news_hv, null);
				view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				// Grid rows in this section hide their bottom action area.
				view.findViewById(R.id.llBottomAction).setVisibility(View.GONE);
				
				RecycleImageView imgIcon=(RecycleImageView) view.findViewById(R.id.imgIcon);
				imgIcon.setImageUrl(AppUtils.mainUrl+jsonObject.getString("litpic"));
				needRefreshViews.add(imgIcon);
				
				TextView tvTitle=(TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText(jsonObject.getString("title"));
				
				view.findViewById(R.id.sllItem).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getContext(),DetailsNewsActivity.class);
						intent.putExtra("id", id);
						getContext().startActivity(intent);
					}
				});
				views.add(view);
			}

			if (data.getInt("page")==data.getInt("totalpage")) {
				findViewById(R.id.llVideoNewsLoadMove).setVisibility(View.GONE);
			}
			
			videoDataContainer.loadDone(data.getInt("page"),data.getInt("totalpage"), views);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			hideWaiting();
		}
	}

	/**
	 * 重点工程
	 * @param page 页码
	 */
	public void getProjectData(int page){
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/list.php?id=58&num=5&page="+page ,new BaseHttpUtils.HttpBackFun() {
			public void excuteResult(boolean flag, String message) {
				if (flag) {
					formateKeyProjectData(message);
				}else{
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
					projectDataContainer.loadDone(-1,-1, null);
				}
			}
		});
	}
	
	/**
	 * Page 1 shows its first entry as the only page of a ViewPager and the rest as rows; later
	 * pages turn every entry into a row.
	 */
	public void formateKeyProjectData(String jsonData){
		try {
			int startIndex=0;
			JSONObject data=new JSONObject(jsonData);
			JSONArray jsonArray=data.getJSONArray("list");
			
			if (data.getInt("page")==1) {
				List<View> imgViews=new ArrayList<View>();
				// Runs once, for index 0 only, and adds no dots, so the title set here never
				// changes with paging.
				for (int i = 0; i < 1; i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					
					final int id=jsonObject.getInt("id");

					RecycleImageView imgView=new RecycleImageView(getContext());
					imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgView.setImageUrl(AppUtils.mainUrl+jsonObject.getString("litpic"));
					imgViews.add(imgView);
					needRefreshViews.add(imgView);
					imgView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getContext(),DetailsNewsActivity.class);
							intent.putExtra("id", id);
							getContext().startActivity(intent);
						}
					});
					
					TextView tvSlideTitle=(TextView) findViewById(R.id.tvSlideTitleWgsj);
					tvSlideTitle.setText(jsonObject.getString("title"));
				}

				final ViewPager viewpager=(ViewPager) findViewById(R.id.viewpagerWgsj);
				viewpager.setAdapter(new SelfPageAdapter(getContext(), new Handler(), imgViews));
				// This pager gets no page-change listener, custom scroller or timer, as it holds a
				// single image.
				startIndex=1;
			}
			
			List<View> views=new ArrayList<View>();
			for (int i = startIndex; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				final int id=jsonObject.getInt("id");
				View view=LayoutInflater.from(getContext()).inflate(R.layout.view_item_news_v_1, null);
				view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				RecycleImageView imgIcon=(RecycleImageView) view.findViewById(R.id.imgIcon);
				imgIcon.setImageUrl(AppUtils.mainUrl+jsonObject.getString("litpic"));
				needRefreshViews.add(imgIcon);
				
				TextView tvTitle=(TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText(jsonObject.getString("title"));
				
				view.findViewById(R.id.sllItem).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getContext(),DetailsNewsActivity.class);
						intent.putExtra("id", id);
						getContext().startActivity(intent);
					}
				});
				views.add(view);
			}

			// Hides the load-more button on the last page, in the same way as the other two
			// sections.
			if (data.getInt("page")==data.getInt("totalpage")) {
				findViewById(R.id.llWGJZLoadMove).setVisibility(View.GONE);
			}
			
			projectDataContainer.loadDone(data.getInt("page"),data.getInt("totalpage"), views);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			hideWaiting();
		}
	}

}
