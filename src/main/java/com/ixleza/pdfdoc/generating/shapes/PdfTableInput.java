/*
 * Holds a table's rows and a cursor on the row taken last; the cursor starts at -1, before the
 * first row.
 */
package com.ixleza.pdfdoc.generating.shapes;

import java.io.Serializable;
import java.util.ArrayList;

/** The rows a table is filled from. A fill starts again with the row the previous fill took last (the one that
 * did not fit), so a copy of the table goes on where the other stopped.
 */
public class PdfTableInput implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<Object> rows = new ArrayList<Object>();
	private int current = -1;

	public void addRows(Iterable<?> rows) {
		for (Object row : rows) {
			this.rows.add(row);
		}
	}

	/** The next row; at the first call of a fill the row taken last, if any. */
	public Object getNextRow(boolean first) {
		// At a fill's first call the cursor stays put: after rows 0 to 2 were taken, the next fill
		// starts again at row 2.
		if (!first || this.current < 0) {
			this.current++;
		}
		// Past the last row get throws, so getHasMoreRows should be checked first.
		return this.rows.get(this.current);
	}

	/** Whether there are rows after the one taken last. */
	public boolean getHasMoreRows() {
		return this.current + 1 < this.rows.size();
	}
}
