package calreno.android.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.List;

/**
 * ScrollView that reports its scrolls and refreshes the drawable state of given views on each
 * scroll (views that load or drop their image by their position on screen).
 */
public class SelfBoundScrollView extends ScrollView {

	public interface ScrollChange {
		void onScrollChanged(int x, int y, int oldX, int oldY);
	}

	private ScrollChange scrollChange;
	private List<View> refreshViews;
	private boolean pullTop = true;
	private boolean pullBottom = true;

	public SelfBoundScrollView(Context context) {
		super(context);
	}

	public SelfBoundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollChange(ScrollChange scrollChange) {
		this.scrollChange = scrollChange;
	}

	public View getContentView() {
		return getChildAt(0);
	}

	/**
	 * Allows the over-scroll bounce at the top; it stays on while either edge allows it.
	 */
	public void setPullTop(boolean pullTop) {
		this.pullTop = pullTop;
		updateOverScroll();
	}

	public void setPullBottom(boolean pullBottom) {
		this.pullBottom = pullBottom;
		updateOverScroll();
	}

	private void updateOverScroll() {
		setOverScrollMode(pullTop || pullBottom ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	/**
	 * The list is kept, not copied: views added to it later are refreshed too.
	 */
	public void setRefreshViewsStateOnScroll(List<View> views) {
		this.refreshViews = views;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChange != null) {
			scrollChange.onScrollChanged(l, t, oldl, oldt);
		}
		if (refreshViews != null) {
			for (View view : refreshViews) {
				view.refreshDrawableState();
			}
		}
	}
}
