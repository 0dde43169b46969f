/*
 * Lays out added cells in a grid of columnCount columns by wrapping them in horizontal
 * LinearLayout rows stacked in this layout. Each new row starts with the cell plus blank
 * placeholder Views, and later cells replace the placeholders in turn. cellCount and rowCount
 * track the next slot, and views keeps the cells in order so that inserts and removals can rebuild
 * the rows from the affected one onward. With one column, cells become direct children and views
 * is not filled.
 */
package calreno.android.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import calreno.android.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SelfColumnLinearLayout extends LinearLayout {
	
	/**
	 * Read on each add; changing it after cells are placed does not rebuild existing rows.
	 */
	private int columnCount=1;//列数
	private int columnMargin ; 
	private int rowMargin ;
	/**
	 * cellCount % columnCount is the column for the next cell, and 0 means a new row is needed.
	 */
	private int cellCount ; 
	private int rowCount ;
	private List<View> views = new ArrayList<View>(); 
	

	public SelfColumnLinearLayout(Context context) {
		super(context);
	}
	
	public SelfColumnLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addCell(View cell) {
		addCellView(cell,true) ;
	}
	
	@SuppressWarnings("deprecation")
	private void addCellView(View cell , boolean isAddViews) {
		if (columnCount>1) {
			if (cellCount % columnCount == 0) {
				LinearLayout line = new LinearLayout(getContext()) ;
				LayoutParams linelp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) ;
				// Rows after the first get rowMargin dip above them.
				if (rowCount > 0) linelp.topMargin = DensityUtils.dip2px(getContext(), rowMargin) ;
				line.setOrientation(LinearLayout.HORIZONTAL) ;
				line.setLayoutParams(linelp) ;
				float weight = 1/(float)columnCount ;
				// The cell must already have layout params, since its height is reused. Width 0
				// with weight 1/columnCount gives equal columns; for example, 3 columns each get
				// weight 0.333.
				LayoutParams lp = new LinearLayout.LayoutParams(0 , cell.getLayoutParams().height , weight) ;
				cell.setLayoutParams(lp);
				line.addView(cell) ;
				for (int i = 0; i < columnCount-1; i++) {
					View v = new View(getContext()) ;
					LayoutParams clp = new LinearLayout.LayoutParams(0 , cell.getLayoutParams().height , weight);
					// Only placeholders carry the left margin, and a cell later takes over a
					// placeholder's params. So every column after the first is offset by
					// columnMargin dip.
					clp.leftMargin = DensityUtils.dip2px(getContext(), columnMargin) ;
					v.setLayoutParams(clp) ;
					line.addView(v) ;
				}
				rowCount++ ;
				addView(line) ;
			}
			else {
				// The last child is the partly filled row. With 3 columns and cellCount 4, the row
				// holds [c3, blank, blank]. Inserting at 1 gives [c3, c4, blank, blank], and
				// removing the placeholder, now shifted to 2, leaves [c3, c4, blank].
				LinearLayout lastLine = (LinearLayout) super.getChildAt(super.getChildCount()-1) ;
				View blankCell = lastLine.getChildAt(cellCount%columnCount) ;
				cell.setLayoutParams(blankCell.getLayoutParams()) ;
				lastLine.addView(cell , cellCount%columnCount) ;
				lastLine.removeView(blankCell) ;
			}
			cellCount++ ;
			// A reflow passes false because the cell is already in views.
			if (isAddViews) views.add(cell) ;
		} else {
			addView(cell) ;
		}
	}
	
	public void addCell(View cell , int index) {
		// An index inside views, or just past its end, reflows; otherwise the view becomes a direct
		// child.
		if (index < 0 || columnCount<=1 || views.size() < index) 
			addView(cell , index) ;
		else {
			views.add(index , cell) ;
			relayoutCells(index , false) ;
		}
	}
	
	public void removeAllCells() {
		// With one column the children are the cells themselves, not rows to empty.
		for (int i = super.getChildCount() - 1; columnCount > 1 && i >= 0; i--) {
			// Rows are emptied before they are dropped, so their cells lose their parent and can
			// be added elsewhere.
			ViewGroup line = (ViewGroup) super.getChildAt(i) ;
			line.removeAllViews() ;
			removeView(line) ;
		}
		super.removeAllViews() ;
		// Reset so that the next cell opens a new first row with no top margin.
		cellCount = 0 ; 
		rowCount = 0 ;
		views.clear() ;
	}
	
	public void removeCell(View cell) {
		if (columnCount>1) {
			relayoutCells(views.indexOf(cell) , true) ;
		} else {
			removeView(cell) ;
		}
	}
	
	public void removeCellAt(int index) {
		if (index < 0 || columnCount<=1 || views.size() <= index)
			super.removeViewAt(index);
		else
			relayoutCells(index , true) ;
	}
	
	public int indexOfCell(View cell){
		if (columnCount>1) {
			return views.indexOf(cell);
		} else {
			return indexOfChild(cell) ;
		}
	}
	
	public View getCellAt(int index) {
		return views.get(index) ;
	}
	
	// Rebuilds all rows from the row holding position; removeAt drops the cell at position first
	private void relayoutCells(int position , boolean removeAt) {
		//全部移出
		rowCount = position/columnCount ;
		// With 3 columns and position 5, rowCount becomes 1 and cellCount becomes 3. Rows at index
		// 1 and up are removed, views from index 3 on are re-added, and row 0 stays as it was.
		cellCount = rowCount*columnCount ;
		for (int i = getChildCount() - 1 ; i >= rowCount; i--) {
			ViewGroup line = (ViewGroup) getChildAt(i) ;
			removeView(line) ;
		}
		if (removeAt) views.remove(position) ;
		for (int i = rowCount*columnCount ; i < views.size(); i++) {
			View cell = views.get(i) ;
			ViewGroup line = (ViewGroup) cell.getParent() ;
			// Removed rows still hold their cells, so each cell is detached first. Adding a view
			// that still has a parent throws IllegalStateException.
			if (line != null) line.removeView(cell) ;
			addCellView(cell,false) ;
		}
	}
	
	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getColumnMargin() {
		return columnMargin;
	}

	public void setColumnMargin(int columnMargin) {
		this.columnMargin = columnMargin;
	}

	public int getRowMargin() {
		return rowMargin;
	}

	public void setRowMargin(int rowMargin) {
		this.rowMargin = rowMargin;
	}

	public int getCellCount() {
		return cellCount;
	}

	/**
	 * Overwriting the counters changes where the next cell is placed without moving existing ones.
	 */
	public void setCellCount(int cellCount) {
		this.cellCount = cellCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<View> getViews() {
		return views;
	}

	public void setViews(List<View> views) {
		this.views = views;
	}
	
}
