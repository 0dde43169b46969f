package calreno.android.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose background is dimmed while pressed or disabled. Touches are left to LinearLayout, so
 * android:onClick and click listeners work as usual.
 */
public class SelfLinearLayout extends LinearLayout {

	public SelfLinearLayout(Context context, AttributeSet attrs) {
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
		SelfTextView.initStye(this);
	}
}
