package calreno.android.base.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Content container of SelfPullRefreshLayout; it decides whether a downward pull may start.
 */
public class SelfDragFrameLayout extends FrameLayout {

	public interface onInterceptTouchListener {
		boolean isIntercept();
	}

	private onInterceptTouchListener interceptTouchListener;
	private boolean canDrag = true;

	public SelfDragFrameLayout(Context context) {
		super(context);
	}

	public void setInterceptTouchListener(onInterceptTouchListener listener) {
		this.interceptTouchListener = listener;
	}

	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}

	boolean canPull() {
		return canDrag && (interceptTouchListener == null || interceptTouchListener.isIntercept());
	}
}
