/*
 * An Application subclass that initialises ImageLoader with AppUtils' display options and keeps a
 * list of activities, so exit() can finish them all at once. onCreate stores the running instance
 * for getInstance, and activities register themselves through addActivity.
 */
package com.garderio.wxjz.utils;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用对象：保存打开过的界面，退出时全部关闭；启动时初始化 ImageLoader
 */
public class ExitApplication extends Application {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		if (instance == null)
			instance = new ExitApplication();
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The isInited check stops a repeated onCreate in the same process from initialising
		// ImageLoader a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
					.defaultDisplayImageOptions(AppUtils.image_display_options).build());
		}
	}

	public void addActivity(Activity activity) {
		// 已关闭的界面不再保存
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing())
				it.remove();
		}
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		// Cleared so that later addActivity calls start from an empty list.
		activityList.clear();
	}
}
