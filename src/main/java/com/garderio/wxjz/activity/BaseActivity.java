/*
 * Base screen that every activity here extends. onCreate registers the activity with
 * ExitApplication, inflates the header and waiting overlay, and builds a vertical root container.
 * setContentView then wraps the caller's layout so it sits 50 dp below the header, with the
 * overlay on top. Subclasses must call super.onCreate before setTitle or setContentView, because
 * both use context and headView, which are set there. onStart shows the header once and applies
 * isShowLeft and isShowUser on every start, so set those flags before the screen starts.
 */
package com.garderio.wxjz.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.utils.ExitApplication;

import calreno.android.base.utils.BaseAppUtils;
import calreno.android.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * 基类Activity
 * 
 */
public class BaseActivity extends Activity {
	public Context context;
	public Handler handler;
	public boolean isInited = false;
	public FrameLayout flContent;
	/**
	 * Views forced visible and redrawn on every onStart.
	 */
	public List<View> needRefreshViews;
	public MenuDrawer menuDrawer;
	public View headView;
	public View waitingView; // 等待层
	public boolean isAnimByFinish = true; // 结束时是否需要动画
	public boolean isShowUser = false;
	public boolean isShowLeft = true;
	/**
	 * Root of the window; floatStatusBar inserts its strip at index 0, and setContentView appends
	 * the content frame after it.
	 */
	public LinearLayout llContainer;

	protected int statusBgColor = Color.parseColor("#FFFFFF");
	public int statusTopMargin = 0;
	
	//投诉或报料 , 图片、摄像、录音 requestCode
    public static final int CAMERA = 1;  //获取图片
    public static final int ALBUMN = 2;  //访问相册
    /**
     * Request codes shared with subclasses' onActivityResult; they must stay distinct.
     */
    public static final int VIDEO = 3;  //摄像
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 增加进数组
		ExitApplication.getInstance().addActivity(this);
		// Enter animation; finish plays the mirrored pair when isAnimByFinish is set.
		overridePendingTransition(R.anim.activity_right_to_center,
				R.anim.activity_center_to_left);
		needRefreshViews = new ArrayList<View>();
		context = this;
		handler = new Handler();
		headView = LayoutInflater.from(context).inflate(
				R.layout.tool_head, null);
		headView.setVisibility(View.GONE);
		waitingView = LayoutInflater.from(context).inflate(
				R.layout.tool_waiting, null);
		// The overlay starts hidden until showWaiting is called.
		hideWaiting();
		llContainer = new LinearLayout(context);
		llContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		llContainer.setOrientation(LinearLayout.VERTICAL);
		// This runs after headView exists, because setTitle writes into it.
		setTitle(AppUtils.mainTitle);
	}

	/**
	 * 浮层
	 */
	public LinearLayout vStatusBar;

	public void floatStatusBar(int color) {
		try {
			// 只在KitKat版本上适用
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Runs only on KitKat or later; on older versions, or if anything here throws, no
				// strip is added and the bars stay as they are.
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				vStatusBar = new LinearLayout(context);
				vStatusBar
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								DensityUtils.statusBarHeight(context)));
				vStatusBar.setBackgroundColor(color);
				// Inserted at index 0 so the strip, one status bar tall, sits above the content
				// frame; call this after onCreate, which creates llContainer.
				llContainer.addView(vStatusBar, 0);
			}

		} catch (Exception e) {
		}
	}

	public void onClickByBase(View v) {
		switch (v.getId()) {
		case R.id.tvLeft:
			// The left header button acts as back, except on MainActivity, where it goes through
			// the double-press exit.
			if (getClass() == MainActivity.class)
				exitApp();
			else
				finish();
			break;
		case R.id.stvUserCenter:
			// 打开左边栏
			if (menuDrawer != null)
				menuDrawer.openMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// 主layout
		// 内容填充充：设置为底部和头部的弹性layout
		FrameLayout frameLayout = new FrameLayout(context);
		// Height 0 with weight 1 lets this frame take all the vertical space left after any status
		// bar strip.
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
		frameLayout.setLayoutParams(contentLayoutParams);
		flContent = new FrameLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The 50 dp top margin leaves room for the header, which shares this frame; hideHead and
		// showHead later change this margin.
		layoutParams
				.setMargins(0, DensityUtils.dip2px(context, 50), 0, 0); // 为头部留出高度
		flContent.setLayoutParams(layoutParams);
		final View view = LayoutInflater.from(context).inflate(layoutResID,
				null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		flContent.addView(view);
		frameLayout.addView(headView);
		frameLayout.addView(flContent);
		// Added after the content so the overlay draws above it.
		flContent.addView(waitingView);
		llContainer.addView(frameLayout);
		super.setContentView(llContainer);
	}

	// 加入对setContentView重载
	@Override
	public void setContentView(View view) {
		// 主layout
		// 内容填充充：设置为底部和头部的弹性layout
		FrameLayout frameLayout = new FrameLayout(context);
		// Same wrapping as the layout-resource overload, for a view built in code.
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
		frameLayout.setLayoutParams(contentLayoutParams);
		flContent = new FrameLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams
				.setMargins(0, DensityUtils.dip2px(context, 50), 0, 0); // 为头部留出高度
		flContent.setLayoutParams(layoutParams);

		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		flContent.addView(view);

		frameLayout.addView(headView);
		frameLayout.addView(flContent);
		flContent.addView(waitingView);
		llContainer.addView(frameLayout);
		super.setContentView(llContainer);
	}

	/**
	 * 隐藏状态栏(头部标题)
	 */
	public void hideHead() {
		// Goes fullscreen and drops the 50 dp margin so content fills the space the header used;
		// the strip is hidden too.
		full(true);
		// 设置外边距
		BaseAppUtils.setMargins(flContent, 0, 0, 0, 0);
		headView.setVisibility(View.GONE);
		if (vStatusBar != null)
			vStatusBar.setVisibility(View.GONE);

	}

	// 显示状态栏
	public void showHead() {
		full(false);
		// 设置外边距
		BaseAppUtils.setMargins(flContent, 0, DensityUtils.dip2px(context, 50),
				0, 0);
		headView.setVisibility(View.VISIBLE);
		if (vStatusBar != null)
			vStatusBar.setVisibility(View.GONE);
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS
	 * through the flag calls; failures are ignored.
	 */
	private void full(boolean enable) {
		try {
			if (enable) { // 隐藏状态栏

				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {

				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 只做一次初始化工作
		if (!isInited) {
			// 头部
			isInited = true;
			// isInited limits this to the first start, raising the header above the content frame
			// it shares.
			headView.setVisibility(View.VISIBLE);
			headView.bringToFront();
		}

		// Checked again on every start, so a flag changed later applies at the next onStart.
		if (isShowLeft)
			headView.findViewById(R.id.tvLeft).setVisibility(View.VISIBLE);
		else
			headView.findViewById(R.id.tvLeft).setVisibility(View.GONE);
		if (isShowUser)
			headView.findViewById(R.id.stvUserCenter).setVisibility(
					View.VISIBLE);
		else
			headView.findViewById(R.id.stvUserCenter).setVisibility(View.GONE);
		// 刷新
		for (View view : needRefreshViews) {
			view.setVisibility(View.VISIBLE);
			view.refreshDrawableState();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tvTitle = (TextView) headView.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
	}

	public void showWaiting() {
		waitingView.bringToFront();
		waitingView.setVisibility(View.VISIBLE);
	}

	public void hideWaiting() {
		waitingView.setVisibility(View.GONE);
	}

	// 结束Activity时显示动画
	@Override
	public void finish() {
		super.finish();
		if (isAnimByFinish) {
			// 以此动画退出
			overridePendingTransition(R.anim.activity_left_to_center,
					R.anim.activity_center_to_right);
		}
	}

	boolean isCanExit = false;

	/**
	 * Double press to exit: the first call shows a toast and sets isCanExit for 800 ms. For
	 * example, calls at 0 ms and 500 ms exit, while calls at 0 ms and 900 ms only show the toast
	 * twice.
	 */
	public void exitApp() {
		if (isCanExit) {
			ExitApplication.getInstance().exit();
		} else {
			Toast.makeText(
					this,
					"再按一次退出" + BaseAppUtils.getApplicationName(context),
					Toast.LENGTH_LONG).show();
			isCanExit = true;
			handler.postDelayed(new Runnable() { // 延迟后重置退出状态
						@Override
						public void run() {
							isCanExit = false;
						}
					}, 800);
		}
	}

}
