/*
 * Holds one column's fixed settings; PdfTableColumnCollection reads the width to share out the
 * table's width.
 */
package com.ixleza.pdfdoc.generating.shapes;

import java.io.Serializable;

/** A column of a table: the key its values are found under, its heading text and its width. A width of 0
 * leaves the width to be shared out of the table's width.
 */
public class PdfTableColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String key;
	private final String displayText;
	/**
	 * Only a value above 0 counts as fixed, so a negative width is shared out just like 0.
	 */
	private final double width;

	public PdfTableColumn(String key, String displayText, double width) {
		this.key = key;
		this.displayText = displayText;
		this.width = width;
	}

	public String getKey() {
		return this.key;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public double getWidth() {
		return this.width;
	}
}
