/*
 * Strokes a table's grid in one colour and line width. Horizontal lines are drawn row by row
 * through the three draw methods, each using the row's location and width. render draws all
 * vertical lines at once across the whole bounds. Every call builds its own path and hands it to
 * stroke, which returns without drawing when the style is NONE, so callers need no style check.
 * The vertical lines step by the column widths, so the columns should already hold computed
 * widths; a width of 0 puts two lines at the same x.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.util.ArrayList;
import java.util.List;

/** The grid lines of a table: a line above the table, one between rows, one below the table, and the lines
 * between and beside the columns across the bounds' height. With the style NONE nothing is drawn.
 */
public class PdfTableGridLines {
	private final PdfTableColumnCollection columns;
	private final PdfTableBorderStyle borderStyle;
	private final PdfBounds bounds;
	private final PdfColor color;
	private final double width;

	public PdfTableGridLines(PdfTableColumnCollection columns, PdfTableBorderStyle borderStyle, PdfBounds bounds,
			PdfColor color, double width) {
		this.columns = columns;
		this.borderStyle = borderStyle;
		this.bounds = bounds;
		this.color = color;
		this.width = width;
	}

	public void drawTopGridLine(PdfPageRenderer renderer, PdfTableRow row) {
		drawHorizontalLine(renderer, row, row.getLocation().getY());
	}

	/** The line above the row, unless the row is at the top of the bounds (where the top line is). */
	public void drawRowHorizontalGridLines(PdfPageRenderer renderer, PdfTableRow row) {
		// Skips the row at the top of the bounds, whose line drawTopGridLine draws, so that line
		// is not stroked twice. y grows upward, so lower rows have smaller y.
		if (row.getLocation().getY() < this.bounds.getTop()) {
			drawHorizontalLine(renderer, row, row.getLocation().getY());
		}
	}

	public void drawBottomGridLine(PdfPageRenderer renderer, PdfTableRow row) {
		// The row's location is its top edge, so its bottom edge lies its height below.
		drawHorizontalLine(renderer, row, row.getLocation().getY() - row.getHeight());
	}

	/** Draws the column lines from the bottom to the top of the bounds. */
	public void render(PdfPageRenderer renderer) {
		List<PdfPathOperation> path = new ArrayList<PdfPathOperation>();
		double x = this.bounds.getLeft();
		path.add(PdfPathOperation.moveTo(x, this.bounds.getBottom()));
		path.add(PdfPathOperation.lineTo(x, this.bounds.getTop()));
		for (PdfTableColumn column : this.columns) {
			// For example, left 50 with column widths 100 and 200 gives lines at x 50, 150 and
			// 350.
			x += column.getWidth();
			path.add(PdfPathOperation.moveTo(x, this.bounds.getBottom()));
			path.add(PdfPathOperation.lineTo(x, this.bounds.getTop()));
		}
		stroke(renderer, path);
	}

	private void drawHorizontalLine(PdfPageRenderer renderer, PdfTableRow row, double y) {
		List<PdfPathOperation> path = new ArrayList<PdfPathOperation>();
		path.add(PdfPathOperation.moveTo(row.getLocation().getX(), y));
		path.add(PdfPathOperation.lineTo(row.getLocation().getX() + row.getRowWidth(), y));
		stroke(renderer, path);
	}

	private void stroke(PdfPageRenderer renderer, List<PdfPathOperation> path) {
		if (this.borderStyle == PdfTableBorderStyle.NONE) {
			return;
		}
		PdfDrawingSurface surface = renderer.getDrawingSurface();
		surface.begin();
		surface.addPath(path);
		surface.stroke(new PdfLineStyle(this.width), this.color);
		surface.end();
	}
}
