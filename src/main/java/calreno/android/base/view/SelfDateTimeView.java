package calreno.android.base.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.DatePicker;

import java.util.Calendar;

public class SelfDateTimeView {

	public interface OnDateTimeConfirm {
		void selectedDateTime(Calendar c);
	}

	public static void selectDate(Context context, String title, OnDateTimeConfirm confirm) {
		selectDate(context, 0, title, confirm);
	}

	/**
	 * Shows a date picker on today (iconResId 0: no icon); on confirm, confirm gets a Calendar on
	 * the picked date. Safe to call from any thread: the dialog is built on the main looper.
	 */
	public static void selectDate(final Context context, final int iconResId, final String title,
			final OnDateTimeConfirm confirm) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Calendar today = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month, int day) {
								Calendar c = Calendar.getInstance();
								c.set(year, month, day);
								confirm.selectedDateTime(c);
							}
						}, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
						today.get(Calendar.DAY_OF_MONTH));
				dialog.setIcon(iconResId);
				dialog.setTitle(title);
				dialog.show();
			}
		});
	}
}
