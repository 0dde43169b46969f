/*
 * Checks AppUtils.checkNull: an empty field or a null field returns null and toasts the given
 * message, while a filled field returns its text with no toast.
 */
package com.garderio.wxjz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	@Test
	public void checkNullGivesTheTextOrShowsTheMessage() {
		Context context = RuntimeEnvironment.getApplication();
		EditText field = new EditText(context);
		assertNull(AppUtils.checkNull(field, "请输入登录名！", context));
		assertEquals("请输入登录名！", ShadowToast.getTextOfLatestToast());
		assertNull(AppUtils.checkNull(null, "两次密码输入不一致，请重新输入！", context));
		assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		field.setText("13800138000");
		assertEquals("13800138000", AppUtils.checkNull(field, "请输入登录名！", context));
		// Only the two failures showed a toast, which shows the filled field added none.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
