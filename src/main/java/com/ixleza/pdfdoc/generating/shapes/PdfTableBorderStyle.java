/*
 * Decides whether PdfTableGridLines strokes a table's grid at all.
 */
package com.ixleza.pdfdoc.generating.shapes;

/** How a table's grid lines are drawn: not at all, or as solid lines. */
public enum PdfTableBorderStyle {
	NONE,
	SOLID
}
