/*
 * Draws the cell text of one table row. render takes the font resource name and line height from
 * the table and the metrics from the font manager. It then walks the cells left to right, wraps
 * each cell's text to its column width less padding, and shows as many lines as the row height
 * holds. Columns, row data, height and location are set after construction and must all be set
 * before render. The font manager is transient, so a deserialised row has none to measure with.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextSurface;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontMetrics;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A filled row of a table: the text of its cells, laid out in lines within the column widths, below its
 * location (the row's top left corner).
 */
public class PdfTableRow implements Serializable {
	private static final long serialVersionUID = 1L;

	private final PdfTable table;
	private final double rowWidth;
	private String fontName;
	private double fontSize;
	private transient PdfFontManager fontManager;
	private PdfTableColumnCollection columns;
	private Object[] rowData;
	private PdfTableBorderStyle borderStyle;
	private double borderWidth;
	private PdfColor borderColor;
	private double textPaddingLeft;
	private double textPaddingRight;
	private double height;
	private PdfPoint location;

	public PdfTableRow(PdfTable table, double rowWidth, String fontName, double fontSize, PdfFontManager fontManager) {
		this.table = table;
		this.rowWidth = rowWidth;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontManager = fontManager;
	}

	/** Draws the text of each cell, line by line, as far as the row's height holds lines. */
	public void render(PdfPageRenderer renderer) {
		PdfTextSurface surface = renderer.getTextSurface();
		String resourceName = this.table.getResourceName(this.fontName);
		PdfFontMetrics metrics = this.fontManager.get(resourceName).getMetrics();
		double lineHeight = this.table.getLineHeight();
		// Rounds rather than truncates: a height of 2.6 line heights shows 3 lines.
		int maxLines = (int) Math.round(this.height / lineHeight);
		// Metrics are in thousandths of the font size, so leading 0, ascent 800 and size 10 put
		// the first baseline 8 below the row's top.
		double baseline = this.location.getY() - (metrics.getLeading() + metrics.getAscent()) * this.fontSize / 1000.0;
		double left = this.location.getX();

		// Stops at whichever is shorter, the row data or the columns.
		for (int i = 0; i < this.rowData.length && i < this.columns.size(); i++) {
			double columnWidth = this.columns.get(i).getWidth();
			// String.valueOf shows a null cell as the text null.
			List<String> lines = layoutText(String.valueOf(this.rowData[i]), metrics,
					columnWidth - this.textPaddingLeft - this.textPaddingRight);
			for (int line = 0; line < lines.size() && line < maxLines; line++) {
				surface.showText(lines.get(line), resourceName, this.fontSize,
						new PdfPoint(left + this.textPaddingLeft, baseline - line * lineHeight));
			}
			// Adds the full column width, padding included, so each cell starts at its column's
			// left edge.
			left += columnWidth;
		}
	}

	/** Splits the text at its line breaks, then each part at spaces into lines no wider than the width (a word
	 * wider than that stands on a line of its own).
	 */
	private List<String> layoutText(String text, PdfFontMetrics metrics, double width) {
		List<String> lines = new ArrayList<String>();
		// The limit -1 keeps trailing empty parts, so a final line break adds an empty line.
		for (String part : text.split("\n", -1)) {
			String line = null;
			for (String word : part.split(" ")) {
				String longer = line == null ? word : line + " " + word;
				// Only a line that already holds a word is measured. For example, with width 50
				// and two words whose pair measures 45, the pair stays together; a third word that
				// makes 70 starts a new line.
				if (line != null && metrics.measureText(this.fontSize, longer).getX() > width) {
					lines.add(line);
					line = word;
				}
				else {
					line = longer;
				}
			}
			// A part made only of spaces splits into no words, which leaves line null.
			lines.add(line == null ? "" : line);
		}
		return lines;
	}

	public double getRowWidth() {
		return this.rowWidth;
	}

	public PdfTableColumnCollection getColumns() {
		return this.columns;
	}

	public void setColumns(PdfTableColumnCollection value) {
		this.columns = value;
	}

	public void setRowData(Object[] value) {
		this.rowData = value;
	}

	public void setFontName(String value) {
		this.fontName = value;
	}

	public void setFontSize(double value) {
		this.fontSize = value;
	}

	public void setBorderStyle(PdfTableBorderStyle value) {
		this.borderStyle = value;
	}

	public void setBorderWidth(double value) {
		this.borderWidth = value;
	}

	public void setBorderColor(PdfColor value) {
		this.borderColor = value;
	}

	public void setTextPaddingLeft(double value) {
		this.textPaddingLeft = value;
	}

	public void setTextPaddingRight(double value) {
		this.textPaddingRight = value;
	}

	public double getHeight() {
		return this.height;
	}

	public void setHeight(double value) {
		this.height = value;
	}

	public PdfPoint getLocation() {
		return this.location;
	}

	public void setLocation(PdfPoint value) {
		this.location = value;
	}
}
