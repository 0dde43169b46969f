/*
 * Unit-tests ListDataView's paging with a delegate that only records which pages it is asked for,
 * followed by hand-fed loadDone(page, pageCount, cells) calls. It also checks that
 * RecycleImageView keeps a single pre-draw listener however often its URL changes.
 */
package com.garderio.wxjz.views.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Rules of the list views: ListDataView's paging (when it offers more, when it stops, what page 1 does), its images. */
@RunWith(RobolectricTestRunner.class)
public class ListDataViewTest {
	/**
	 * Pages the delegate was asked for, in order; constructing the view already asks for page 1.
	 */
	private final List<Integer> asked = new ArrayList<Integer>();

	private List<View> cells(int n) {
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < n; i++)
			out.add(new LinearLayout(RuntimeEnvironment.getApplication())); // rows are layouts, as in the app
		return out;
	}

	@Test
	public void pagingStopsOnAShortOrLastPageOrAnErrorAndPageOneReplaces() {
		ListDataView list = new ListDataView(RuntimeEnvironment.getApplication(), new ListDataView.LoadDataDelegate() {
			@Override
			public void loadData(int page, ListDataView listDataView) {
				asked.add(page);
			}
		}, false);
		TextView more = list.getTvLoadMore();
		assertEquals("[1]", asked.toString());
		// Until page 1 answers, the more button cannot be clicked.
		assertFalse(more.isClickable());

		// Ten cells count as a full page here, since four count as short, so more stays offered.
		list.loadDone(1, 3, cells(10));
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals("[1, 2]", asked.toString());
		list.loadDone(2, 3, cells(4)); // a short page ends it, though page 3 exists
		assertEquals(14, list.getSclDataContainer().getChildCount());
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(list.isLoadDone());

		// Page 1 drops the 14 earlier cells, leaving these 10.
		list.loadDone(1, 2, cells(10)); // page 1 again replaces the cells
		assertEquals(10, list.getSclDataContainer().getChildCount());
		assertEquals(View.VISIBLE, more.getVisibility());
		list.loadDone(2, 2, cells(10)); // the last page ends it
		assertEquals(20, list.getSclDataContainer().getChildCount());
		assertEquals(View.GONE, more.getVisibility());

		list.nextPage();
		// Page and count of -1 with null cells report a failure: the 20 cells stay and loading
		// stops.
		list.loadDone(-1, -1, null); // a failed load
		assertEquals("发生错误", more.getText().toString());
		assertFalse(more.isClickable());
		assertTrue(list.isLoadDone());
		assertEquals(20, list.getSclDataContainer().getChildCount());

		// An empty page 1 clears every cell and shows the no-data text instead of more.
		list.loadDone(1, 1, cells(0));
		assertEquals("暂无数据", more.getText().toString());
		assertEquals(0, list.getSclDataContainer().getChildCount());

		list.setContainerBackground(Color.RED); // without pull mode the list itself takes it
		assertEquals(Color.RED, ((ColorDrawable) list.getBackground()).getColor());
	}

	@Test
	public void anImageKeepsOneSizeListenerWhateverItsUrls() {
		RecycleImageView image = new RecycleImageView(RuntimeEnvironment.getApplication());
		image.setImageUrl("file:///a.png");
		image.setImageUrl("file:///b.png");
		// The private mOnPreDrawListeners list is read by reflection; two URL sets must leave its
		// size at 1, not 2.
		Object listeners = ReflectionHelpers.getField(image.getViewTreeObserver(), "mOnPreDrawListeners");
		assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(listeners, "size"));
	}
}
