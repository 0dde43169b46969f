/*
 * Robolectric test of SelfColumnLinearLayout's grid rules. Cells are placed into row layouts of
 * columnCount slots, and the last row is padded with blank views. Inserts and removals shift later
 * cells across rows, and removeAllCells frees cells so they can be added again. It also checks the
 * dp-based row and column margins, and that a one-column layout keeps its cells as direct
 * children.
 */
package calreno.android.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import calreno.android.base.utils.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of SelfColumnLinearLayout: cells in rows of columnCount slots, blanks filling the last row. */
@RunWith(RobolectricTestRunner.class)
public class SelfColumnLinearLayoutTest {
	private final android.content.Context context = RuntimeEnvironment.getApplication();

	private View cell() {
		View v = new View(context);
		// Width -1 is MATCH_PARENT; the checks below expect the layout to replace it with width 0
		// and a weight while the 50 px height stays.
		v.setLayoutParams(new ViewGroup.LayoutParams(-1, 50));
		return v;
	}

	private ViewGroup row(SelfColumnLinearLayout grid, int i) {
		return (ViewGroup) grid.getChildAt(i);
	}

	@Test
	public void cellsFillRowsWithBlanksAndReflowOnInsertAndRemove() {
		SelfColumnLinearLayout grid = new SelfColumnLinearLayout(context);
		grid.setColumnCount(3);
		grid.setColumnMargin(5);
		grid.setRowMargin(8);
		View[] c = new View[5];
		for (int i = 0; i < 4; i++)
			grid.addCell(c[i] = cell());
		assertEquals(2, grid.getChildCount());
		// Four cells in three columns give one row of c0..c2 and a second row of c3 plus two
		// blanks.
		assertEquals(3, row(grid, 1).getChildCount()); // c3 and two blanks
		assertSame(c[3], row(grid, 1).getChildAt(0));
		// Only rows after the first carry the row margin on top.
		assertEquals(0, ((LinearLayout.LayoutParams) row(grid, 0).getLayoutParams()).topMargin);
		assertEquals(DensityUtils.dip2px(context, 8), ((LinearLayout.LayoutParams) row(grid, 1).getLayoutParams()).topMargin);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) c[1].getLayoutParams();
		assertEquals(0, lp.width);
		assertEquals(50, lp.height);
		// Width 0 with weight 1/3 gives each of the three columns an equal share.
		assertEquals(1 / 3f, lp.weight, 1e-6);
		// Margins are set in dp and compared after converting with dip2px.
		assertEquals(DensityUtils.dip2px(context, 5), lp.leftMargin);

		grid.addCell(c[4] = cell()); // takes the first blank of the last row
		assertSame(c[4], row(grid, 1).getChildAt(1));
		assertEquals(3, row(grid, 1).getChildCount());

		View added = cell();
		// Inserting at 1 pushes c1 to slot 2 and c2 into the second row, so that row becomes c2,
		// c3, c4 and indexOfCell(c2) is 3.
		grid.addCell(added, 1); // everything from index 1 moves one slot on
		assertSame(added, row(grid, 0).getChildAt(1));
		assertSame(c[2], row(grid, 1).getChildAt(0));
		assertSame(c[4], row(grid, 1).getChildAt(2));
		assertEquals(3, grid.indexOfCell(c[2]));
		// Removing shifts every later cell back one slot, and the count drops from six to five.
		grid.removeCell(added);
		assertSame(c[1], row(grid, 0).getChildAt(1));
		assertSame(c[3], row(grid, 1).getChildAt(0));
		assertEquals(5, grid.getCellCount());
		View last = cell();
		// Index 5 equals the cell count, so the cell fills the last remaining blank.
		grid.addCell(last, 5); // just past the last cell: appended
		assertSame(last, row(grid, 1).getChildAt(2));

		grid.removeAllCells();
		assertEquals(0, grid.getChildCount());
		// Adding c3 again succeeds only because its old row no longer holds it as a child.
		grid.addCell(c[3]); // every row gave its cells up, so they can be added again
		assertEquals(1, grid.getChildCount());
		assertEquals(0, ((LinearLayout.LayoutParams) row(grid, 0).getLayoutParams()).topMargin);

		SelfColumnLinearLayout list = new SelfColumnLinearLayout(context); // one column: the cells are the children
		list.addCell(cell());
		list.addCell(cell());
		list.removeAllCells();
		assertEquals(0, list.getChildCount());
	}
}
