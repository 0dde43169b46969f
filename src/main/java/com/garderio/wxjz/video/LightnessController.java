/*
 * Reads and sets brightness on a 0..255 scale for the current window only, leaving the system
 * setting untouched.
 */
package com.garderio.wxjz.video;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 播放器亮度（0..255），只改当前窗口的亮度
 */
public class LightnessController {

	public static int getLightness(Activity activity, boolean isAuto) {
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		// A negative window value means the window sets no brightness, so the system value is read
		// instead, with 255 if that read fails. For example, a window value of 0.5 gives
		// round(127.5) = 128.
		if (brightness >= 0)
			return Math.round(brightness * 255);
		try {
			return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			return 255;
		}
	}

	public static void setLightness(Activity activity, int value) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps back to the window's 0..1 range: 255 becomes 1.0 and 0 becomes 0.
		lp.screenBrightness = value / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
