/*
 * Edits a new user's profile on ModifyUserInfoActivity, opened from the avatar on the main screen,
 * and checks what the server stores. The test sets a nickname, picks a birthday in the date
 * dialog, selects the second sex option and hands in a made-up bitmap as the new avatar. One save
 * is made offline to see its dialog close, then a real save finishes the screen. The user object
 * in AppUtils, the avatar bytes served back and the main screen's name after a resume must all
 * match what was entered.
 */
package com.garderio.wxjz.activity;

import static com.garderio.wxjz.StandIn.dialog;
import static com.garderio.wxjz.StandIn.next;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.utils.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nickname, birthday picker, sex and avatar, saved on the server; the user centre follows. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoTest {
	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		LoginTest.loggedOut();
	}

	@Test
	public void editProfile() throws Exception {
		String mobile = StandIn.newUser("abc123");
		LoginTest.logIn(mobile, "abc123");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.userHeadImg).performClick();
		final ModifyUserInfoActivity screen = next(main, ModifyUserInfoActivity.class);
		EditText etName = (EditText) screen.findViewById(R.id.etName);
		// A new account's nickname starts out as its mobile number.
		assertEquals(mobile, etName.getText().toString());
		// The part of the mobile from index 7 on keeps the nickname different for each new
		// account.
		String name = "新昵称" + mobile.substring(7);
		etName.setText(name);

		// focus on the birthday opens the date picker; confirming writes the date
		EditText birthday = (EditText) screen.findViewById(R.id.etBirthDay);
		birthday.requestFocus();
		// Idling the main looper runs the focus handling, which shows the date dialog that is then
		// found among the shown dialogs.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof DatePickerDialog).findFirst().get();
		// DatePicker months count from 0, so month 4 is May and the field must read 1990-05-07.
		picker.updateDate(1990, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-05-07", birthday.getText().toString());

		((RadioGroup) screen.findViewById(R.id.radioGroup)).getChildAt(1).performClick();

		// the album is asked for a picture; the crop it leads to hands back the bitmap
		screen.findViewById(R.id.userHeadImg).performClick();
		tap(dialog(), "相册");
		// Choosing the album starts a pick for result with request code 2.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(2, pick.requestCode);
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		// The result comes back with the request code shown, RESULT_OK and a 300 by 300 solid
		// bitmap under the data extra. The screen writes this bitmap to the file whose path it
		// keeps in the private field currImagePath, which is read here by reflection.
		shadowOf(screen).callOnActivityResult(0x00010004, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Field path = ModifyUserInfoActivity.class.getDeclaredField("currImagePath");
		path.setAccessible(true);
		File avatar = new File((String) path.get(screen));
		// The written bytes are kept so they can be compared with what the server serves after the
		// upload.
		byte[] png = Files.readAllBytes(avatar.toPath());

		// a failed save closes its dialog
		StandIn.offline(() -> {
			screen.findViewById(R.id.stvSubmit).performClick();
			waitFor(() -> !screen.pd.isShowing());
		});
		screen.findViewById(R.id.stvSubmit).performClick();
		waitFor(screen::isFinishing);
		// the screen saves the crop under the relative mnt/sdcard/WXJZ
		for (File f = avatar; f != null && f.delete(); f = f.getParentFile())
			;
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// AppUtils.currUser is what userinfo.php now answers
		JSONObject user = AppUtils.currUser;
		assertEquals(name + " 女 1990-05-07", user.getString("uname") + " " + user.getString("sex") + " " + user.getString("birthday"));
		// The face path is relative to mainUrl, and the file it names must hold exactly the bytes
		// the screen wrote.
		assertArrayEquals(png, new URL(AppUtils.mainUrl + user.getString("face")).openStream().readAllBytes());
		// Pausing and resuming the main screen must show the new nickname in tvUserName.
		controller.pause().resume();
		assertEquals(name, ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
	}
}
