package calreno.android.base.listen;

import android.support.v4.view.ViewPager;

/**
 * OnPageChangeListener with empty bodies, so callers override only what they need.
 */
public class SelfOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
