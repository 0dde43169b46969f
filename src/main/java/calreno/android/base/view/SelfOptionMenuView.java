package calreno.android.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calreno.android.base.utils.DensityUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelfOptionMenuView {

	/**
	 * Shows a titled, cancelable menu with one row per key of items, in their order. A tap calls
	 * the row's listener (none when null) with the row and closes the menu. Safe to call from any
	 * thread: the dialog is built on the main looper.
	 */
	public static void showMenu(final Context context,
			final LinkedHashMap<String, View.OnClickListener> items, final String title) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LinearLayout llItems = new LinearLayout(context);
				llItems.setOrientation(LinearLayout.VERTICAL);
				final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
						.setView(llItems).setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				int padding = DensityUtils.dip2px(context, 16);
				for (Map.Entry<String, View.OnClickListener> entry : items.entrySet()) {
					final View.OnClickListener listener = entry.getValue();
					TextView tvItem = new TextView(context);
					tvItem.setText(entry.getKey());
					tvItem.setTextSize(18);
					tvItem.setPadding(padding, padding, padding, padding);
					tvItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) listener.onClick(v);
							dialog.dismiss();
						}
					});
					llItems.addView(tvItem);
				}
				dialog.show();
			}
		});
	}
}
