/*
 * The home screen shows one of five tab views in a frame and keeps the user-center panel in a
 * right-hand drawer. The drawer cannot be swiped open. Each tab view comes from its class's static
 * init, and changeMenu swaps both the view and the highlighted tab icon, tracked by currMenuIndex.
 * The drawer header is rebuilt from AppUtils.isLogined and AppUtils.currUser on every resume.
 * Returning from LoginActivity therefore shows the new user at once. Most menu entries that need
 * an account send a signed-out user to LoginActivity instead.
 */
package com.garderio.wxjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.MainView_1;
import com.garderio.wxjz.views.MainView_2;
import com.garderio.wxjz.views.MainView_3;
import com.garderio.wxjz.views.MainView_4;
import com.garderio.wxjz.views.MainView_5;
import com.garderio.wxjz.views.MainView_5_old;
import com.nostra13.universalimageloader.core.ImageLoader;

import calreno.android.base.utils.DensityUtils;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends BaseActivity {

	/**
	 * Zero means no tab is highlighted yet, which tells changeMenu there is no previous icon to
	 * restore.
	 */
	int currMenuIndex = 0;// 默认为0 表示当前没有选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		menuDrawer = MenuDrawer.attach(this, Position.RIGHT);
		menuDrawer.setContentView(llContainer);
		menuDrawer.setMenuView(R.layout.view_usercenter);
		// The menu fills the screen width less 30dp. For example, if 30dp converts to 90px on a
		// 1080px-wide screen, the menu is 990px wide.
		menuDrawer.setMenuSize(((int) DensityUtils.getWidthInPx(context))
				- DensityUtils.dip2px(context, 30));
		// With touch disabled the drawer never opens by gesture; only code can open it.
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		menuDrawer.setDropShadowEnabled(false);

		isShowUser = true;// 显示用户登录
		try {
			// The flag is looked up by reflection, so a platform without that field throws, and
			// the exception is swallowed; the screen works without the flag.
			getWindow().addFlags(
					WindowManager.LayoutParams.class.getField(
							"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (Exception e) {
			// Ignore
		}

		// All tab view classes are released before the first changeMenu call builds tab 1,
		// including MainView_5_old, which changeMenu never shows.
		MainView_1.release();
		MainView_2.release();
		MainView_3.release();
		MainView_4.release();
		MainView_5.release();
		MainView_5_old.release();

		isAnimByFinish = false;
		changeMenu(1);

		AppUtils.checkVersion(context, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a login or logout done in another activity shows here when the
		// user comes back.
		refreshUserInfo();
	}

	public void refreshUserInfo() {
		try {
			TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
			if (AppUtils.isLogined) {
				findViewById(R.id.llScores).setVisibility(View.VISIBLE);
				// A missing "uname", "scores" or "face" key, or a null currUser, throws and is
				// caught below. The header may then be left only partly updated.
				tvUserName.setText(AppUtils.currUser.getString("uname"));
				TextView tvScores = (TextView) findViewById(R.id.tvScores);
				// getDouble prints a decimal, so a score of 12 shows as "积分:12.0".
				tvScores.setText("积分:" + AppUtils.currUser.getDouble("scores"));
				ImageView userHeadImg = (ImageView) findViewById(R.id.userHeadImg);
				ImageLoader.getInstance().displayImage(
						AppUtils.mainUrl
								+ AppUtils.currUser.getString("face"),
						userHeadImg);
			} else {
				findViewById(R.id.llScores).setVisibility(View.GONE);
				tvUserName.setText("点击登录");
				((ImageView) findViewById(R.id.userHeadImg))
						.setImageResource(R.drawable.icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 主界面及用户中心的点击事件
	 */
	public void onClickByMain(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.sllMainMenu_1:
			changeMenu(1);
			break;
		case R.id.sllMainMenu_2:
			changeMenu(2);
			break;
		case R.id.sllMainMenu_4:
			changeMenu(4);
			break;
		case R.id.sllMainMenu_3:
			changeMenu(3);
			break;
		case R.id.sllMainMenu_5:

			changeMenu(5);
			break;
		case R.id.userHeadImg:
		case R.id.tvUserName:
			// Avatar and name open profile editing when signed in; otherwise they lead to login,
			// and no hint toast is shown.
			if (AppUtils.isLogined) {
				intent.setClass(context, ModifyUserInfoActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.llMsg:
			if (AppUtils.isLogined) {
				intent.setClass(context, ListMessageActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				Toast.makeText(context, "请您先登录！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tvScores:
		case R.id.llShop:
			intent.setClass(context, ListShopActivity.class);
			startActivity(intent);
			break;
		case R.id.llAbout:
			intent.setClass(context, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.llBuy:
			if (AppUtils.isLogined) {
				intent.setClass(context, ListBuyActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				Toast.makeText(context, "请您先登录！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.llCalender:
			intent.setClass(context, CalenderActivity.class);
			startActivity(intent);
			break;
		case R.id.llWeather:
			intent.setClass(context, BrowerActivity.class);
			intent.putExtra("url",
					"http://samsung.weather.com.cn/mobile/city/101221505.html");
			startActivity(intent);
			break;
		case R.id.llModifyPwd:
			if (AppUtils.isLogined) {
				intent.setClass(context, ModifyPwdActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				Toast.makeText(context, "请您先登录！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.llSet:
			intent.setClass(context, SetActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The index must be 1 to 5 with a matching imgMenu_ view. Any other index resolves id 0,
	 * findViewById returns null, and setImageResource throws. Repeating the current index does
	 * nothing.
	 */
	public void changeMenu(int index) {
		if (index != currMenuIndex) {
			int imgId = getResources().getIdentifier("imgMenu_" + index, "id",
					getPackageName());
			ImageView imageView = (ImageView) findViewById(imgId);
			imageView.setImageResource(R.drawable.main_menu_selected);

			// The old tab gets back its own drawable by name. Switching from 1 to 3, for example,
			// sets imgMenu_3 to the selected image and imgMenu_1 to main_menu_1.
			if (currMenuIndex != 0) {
				int oldImgId = getResources().getIdentifier(
						"imgMenu_" + currMenuIndex, "id", getPackageName());
				ImageView oldImageView = (ImageView) findViewById(oldImgId);
				// 设置原始图片背景
				oldImageView.setImageResource(getResources().getIdentifier(
						"main_menu_" + currMenuIndex, "drawable",
						this.getPackageName()));
			}

			currMenuIndex = index;

			FrameLayout flContainer = (FrameLayout) findViewById(R.id.flContainer);
			// Only one tab view is in the frame at a time; the previous one is removed before the
			// new one is added.
			flContainer.removeAllViews();
			switch (index) {
			case 1:
				flContainer.addView(MainView_1.init(context));
				break;
			case 2:
				flContainer.addView(MainView_2.init(context));
				break;
			case 3:
				flContainer.addView(MainView_3.init(context));
				break;
			case 4:
				flContainer.addView(MainView_4.init(context));
				break;
			case 5:
				flContainer.addView(MainView_5.init(context));
				break;
			}

			// The title is set after the tab's init call, so it reads AppUtils.mainTitle as that
			// init left it.
			setTitle(AppUtils.mainTitle);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only with the drawer closed does it leave the app.
		if (menuDrawer.isMenuVisible()) {
			menuDrawer.closeMenu();
		} else {
			exitApp();
		}
	}
}
