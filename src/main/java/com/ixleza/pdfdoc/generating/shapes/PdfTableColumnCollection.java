/*
 * Keeps a table's columns in order and turns their requested widths into actual ones, returning a
 * new collection so the requested widths stay as they were.
 */
package com.ixleza.pdfdoc.generating.shapes;

import java.util.ArrayList;

/** The columns of a table, in order. */
public class PdfTableColumnCollection extends ArrayList<PdfTableColumn> {
	private static final long serialVersionUID = 1L;

	/** The columns with their widths for a table of the given width: columns of width 0 share equally what
	 * the others leave of it.
	 */
	public PdfTableColumnCollection calculateColumnWidths(double tableWidth) {
		double fixedWidth = 0;
		int shared = 0;
		for (PdfTableColumn column : this) {
			if (column.getWidth() > 0)
				fixedWidth += column.getWidth();
			else
				shared++;
		}
		// For example, table width 500 with fixed columns 100 and 150 and two shared columns gives
		// 125 each. If the fixed widths exceed the table width, shared columns get 0. With no
		// shared column the division is skipped.
		double sharedWidth = shared == 0 ? 0 : Math.max(0, tableWidth - fixedWidth) / shared;

		PdfTableColumnCollection result = new PdfTableColumnCollection();
		for (PdfTableColumn column : this) {
			result.add(new PdfTableColumn(column.getKey(), column.getDisplayText(),
					column.getWidth() > 0 ? column.getWidth() : sharedWidth));
		}
		return result;
	}

	public double totalColumnWidths() {
		double total = 0;
		for (PdfTableColumn column : this) {
			total += column.getWidth();
		}
		return total;
	}
}
