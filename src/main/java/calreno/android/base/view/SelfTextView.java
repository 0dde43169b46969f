package calreno.android.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose background is dimmed while pressed or disabled. Touches are left to TextView, so
 * android:onClick and click listeners work as usual.
 */
public class SelfTextView extends TextView {

	public SelfTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		initStye();
	}

	/**
	 * Applies the pressed/disabled look to the current background; call it after changing the
	 * background.
	 */
	public void initStye() {
		Drawable background = getBackground();
		if (background != null) {
			background.mutate().setAlpha(isPressed() || !isEnabled() ? 128 : 255);
		}
	}
}
