package calreno.android.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelfAlertView {

	/**
	 * Shows a dialog with one button per entry of buttons, in their order. A click calls the
	 * entry's listener (none when null) with the button and closes the dialog.
	 */
	public static void showAlertView(Context context, int iconResId, String title, String message,
			LinkedHashMap<String, View.OnClickListener> buttons) {
		LinearLayout llButtons = new LinearLayout(context);
		llButtons.setOrientation(LinearLayout.HORIZONTAL);
		final AlertDialog dialog = new AlertDialog.Builder(context).setIcon(iconResId)
				.setTitle(title).setMessage(message).setView(llButtons).create();
		for (Map.Entry<String, View.OnClickListener> entry : buttons.entrySet()) {
			final View.OnClickListener listener = entry.getValue();
			Button button = new Button(context);
			button.setText(entry.getKey());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onClick(v);
					dialog.dismiss();
				}
			});
			llButtons.addView(button, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		dialog.show();
	}
}
