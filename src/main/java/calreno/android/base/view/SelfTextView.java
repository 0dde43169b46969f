package calreno.android.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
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
		initStye(this);
	}

	/** The pressed/disabled look of view's current background; SelfLinearLayout uses it too. */
	static void initStye(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			background.mutate().setAlpha(view.isPressed() || !view.isEnabled() ? 128 : 255);
		}
	}
}
