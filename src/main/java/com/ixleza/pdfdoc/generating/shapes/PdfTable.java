package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The class which defines the PdfTable element
 */
public class PdfTable implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	
//region Members (Private)
	@AtalaInternal
	public PdfTableInput _tableInput = null;
	/** The actual height */
	private double actualHeight;
	/** The name of the element. */
	private String name;
	/** The border width. */
	private double borderWidth;
	/** The font name */
	private String fontName;
	/** The header font name. */
	private String headerFontName;
	/** The font size */
	private double fontSize;
	/** The text padding on the left. */
	private double textPaddingLeft;
	/** The text padding on the right. */
	private double textPaddingRight;
	/** The line height */
	private double lineHeight = 0.0;
	/** The border color */
	private PdfColor borderColor;
	/** The border style */
	private PdfTableBorderStyle borderStyle;
	/** The columns. */
	private PdfTableColumnCollection columns = new PdfTableColumnCollection();
	/** Font Manager */
	private transient PdfFontManager fontManager = null;
	/** The font resource names. */
	private HashMap<String, String> resourceNames = new HashMap<String, String>();
	/** The line separator */
	private String lineSeparator = "\n";
	@AtalaInternal
	public ArrayList<PdfTableRow> _filledRows = new ArrayList<PdfTableRow>();
	/** Whether it is filled with content */
	private boolean filled = false;
	/** Whether to show the column heading row. */
	private boolean showColumnHeadingRow;
	/** The bounds. */
	private PdfBounds bounds = PdfBounds.empty();
//endregion
//region Constructor
	/** Constructor for a PdfTable with the
	 * specified bounds, font name, and font size
	 * @param bounds The bounds on the table
	 * @param fontName The name of the font
	 * @param fontSize The size of the font
	 */
	public PdfTable(PdfBounds bounds, String fontName, double fontSize) {
		this.setBounds(bounds);
		this.setFontName(fontName);
		this.setFontSize(fontSize);
		this.setBorderStyle(PdfTableBorderStyle.NONE);
		this.setBorderWidth(0.1);
		this.setBorderColor(PdfColorFactory.fromRgb(0.0, 0.0, 0.0));
		this.setShowColumnHeadingRow(true);

		validateFont();
	}					
	/** Copy Constructor for PdfTable
	 * 
	 * @param table The table to copy
	 */
	public PdfTable(PdfTable table) {
		this.setBounds(table.getBounds());
		this.setFontName(table.getFontName());
		this.setFontSize(table.getFontSize());

		this.getColumns().addAll(table.columns);
		this.setBorderColor(table.getBorderColor());
		this.setBorderStyle(table.getBorderStyle());
		this.setBorderWidth(table.getBorderWidth());
		this.setTextPaddingRight(table.getTextPaddingRight());
		this.setTextPaddingLeft(table.getTextPaddingLeft());
		this.setLineHeight(table.getLineHeight());
		this.setShowColumnHeadingRow(table.getShowColumnHeadingRow());

		validateFont();

		this._tableInput = table._tableInput;
	}
//endregion
//region Validation
	/** Validate the bounds */
	private void validateBounds() {
		if (this.getBounds() == null) {
			throw new IllegalArgumentException(messages[3]);
		}

		if (this.getBounds().isEmpty()) {
			throw new IllegalArgumentException(messages[4]);
		}


		if (this.getBounds().getWidth() < 1.0) {
			throw new IllegalArgumentException(messages[2]);
		}
	}
	/** Validate the font information. */
	private void validateFont() {
		if (this.getFontName() == null || this.getFontName().length() == 0) {
			throw new IllegalArgumentException(messages[1]);
		}

		if (this.getFontSize() <= 0.0) {
			throw new IllegalArgumentException(messages[0]);
		}
	}
//endregion
//region Methods (Public)
	/** Fill this table in preparation for it being rendered. */
	@SuppressWarnings("unused")
	public void fill(PdfFontManager fontManager) {
		if (fontManager == null) throw new IllegalArgumentException(messages[17]);
		if (this._tableInput == null) throw new IllegalArgumentException(messages[18]);

		if ((this.columns == null || this.columns.size() == 0)) throw new IllegalArgumentException(messages[16]);

		this.filled = true;
		this.fontManager = fontManager;
		this.setActualHeight(0.0);


		PdfPoint location = new PdfPoint(this.getBounds().getLeft(), this.getBounds().getTop());

		if (this.isBelowBounds(location)) {
			return;
		}

		PdfTableColumnCollection calculatedColumns = this.columns.calculateColumnWidths(this.getBounds().getWidth());
		double rowWidth = calculatedColumns.totalColumnWidths();

		if (this.getShowColumnHeadingRow()) {
			PdfTableRow headerRow = createHeaderRow(fontManager, location, calculatedColumns, rowWidth);

			if (this.wouldExceedBounds(location, headerRow.getHeight())) {
				return;
			}

			this._filledRows.add(headerRow);
			this.setActualHeight(this.getActualHeight() + headerRow.getHeight());
			location = this.advancePoint(location, headerRow.getHeight());
		}

		Object data = null;
		boolean firstRow = true;

		do {
			data = this._tableInput.getNextRow(firstRow);
			firstRow = false;

			PdfTableRow filledRow = this.createDataRow(data, fontManager, location, calculatedColumns, rowWidth);

			if (this.wouldExceedBounds(location, filledRow.getHeight())) {
				break;
			}

			this._filledRows.add(filledRow);
			this.setActualHeight(this.getActualHeight() + filledRow.getHeight());
			location = this.advancePoint(location, filledRow.getHeight());
		}
		while (this._tableInput.getHasMoreRows());
	}

	/** Creates a data row.
	 *  @return A PdfTableRow.
	 */
	private PdfTableRow createDataRow(Object data, PdfFontManager fontManager, PdfPoint location, PdfTableColumnCollection calculatedColumns, double rowWidth) {
		PdfTableRow filledRow = new PdfTableRow(this, rowWidth, this.getFontName(), this.getFontSize(), fontManager);

		filledRow.setColumns(calculatedColumns);

		Object[] rowData = this.getRowData(data);

		filledRow.setRowData(rowData);

		filledRow.setBorderStyle(this.getBorderStyle());

		filledRow.setBorderWidth(this.getBorderWidth());

		filledRow.setBorderColor(this.getBorderColor());

		filledRow.setTextPaddingLeft(this.getTextPaddingLeft());

		filledRow.setTextPaddingRight(this.getTextPaddingRight());

		filledRow.setHeight(this.calculateRowHeight(rowData, calculatedColumns));

		filledRow.setLocation(location);

		return filledRow;
	}

	/**
	 * Gets the row data.
	 * @param row the row
	 * @return an array of objects.
	 */
	@AtalaInternal
	public Object[] getRowData(Object row) {
		ArrayList<Object> rowValues = new ArrayList<Object>();

		if (row instanceof HashMap<?, ?>) {
			HashMap<String, Object> map = (HashMap<String, Object>)(row);

			for (PdfTableColumn column : this.columns) {
				if (map.containsKey(column.getKey())) {
					rowValues.add(map.get(column.getKey()));
				}
				else {
					throw new IllegalArgumentException(messages[7] + column.getKey());
				}
			}
		}
		else {
			Class<?> objectType = row.getClass();
			Method method;

			for (PdfTableColumn column : this.columns) {
				method = null;

				try {
					Class<?>[] parameterTypes = new Class<?>[0];
					method = objectType.getMethod(ReflectionUtil.findMethodName(messages[9] + column.getKey(), objectType, parameterTypes), parameterTypes);
				}
				// TODO: Really we should be mentioning SecurityException, shouldn't we.
				catch (NoSuchMethodException ex) {
				}

				if (method == null) {
					throw new IllegalArgumentException(messages[10] + column.getKey());
				}

				Object value = null;

				try {
					value = method.invoke(row);
				} catch (IllegalAccessException ex) {
					throw new IllegalArgumentException(messages[6] + column.getKey());
				} catch (IllegalArgumentException ex) {
					throw new IllegalArgumentException(messages[5] + column.getKey());
				} catch (InvocationTargetException ex) {
					throw new IllegalArgumentException(messages[8] + column.getKey());
				}

				rowValues.add(value);
			}
		}

		return rowValues.toArray();
	}


	/** Render the table in a document.
	 * @see com.ixleza.pdfdoc.generating.rendering.PdfRenderable#render(com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer)
	 */
	@Override
	public void render(PdfPageRenderer renderer) {
		if (!this.filled) {
			throw new PdfException(messages[13]);
		}

		if (_filledRows == null || _filledRows.size() == 0) {
			return;
		}

		PdfTableGridLines gridLines = new PdfTableGridLines(this._filledRows.get(0).getColumns(),
				this.getBorderStyle(), this.getBounds(), this.getBorderColor(), this.getBorderWidth());

		// Set top table grid lines.
		gridLines.drawTopGridLine(renderer, this._filledRows.get(0));

		double gridHeight = 0;

		for (PdfTableRow row : this._filledRows) {
			row.render(renderer);

			gridLines.drawRowHorizontalGridLines(renderer, row);
			gridHeight += row.getHeight();
		}

		// Set bottom table grid lines.
		gridLines.drawBottomGridLine(renderer, this._filledRows.get(this._filledRows.size() - 1));

		// Correct vertical grid lines based on whether table is fully filled
		// or not.
		if (this.getBorderStyle() != PdfTableBorderStyle.NONE) {
			PdfTableRow lastRow = this._filledRows.get(this._filledRows.size() - 1);

			PdfBounds bounds = new PdfBounds(this.getBounds().getLeft(), lastRow.getLocation().getY() - lastRow.getHeight(), 0, gridHeight);
			PdfTableGridLines lines = new PdfTableGridLines(lastRow.getColumns(), this.getBorderStyle(), bounds, this.getBorderColor(), this.getBorderWidth());
			lines.render(renderer);
		}
	}
      

	/**  Calculates the height of a line for this table when using a given font resource.
	 * @param fontManager
	 * @param fontName
	 * @param fontSize
	 * @return The line spacing
	 */
	@AtalaInternal
	public double getLineSpacing(PdfFontManager fontManager, String fontName, double fontSize) {
		PdfFontResource fontResource = getFontResource(fontManager, getResourceName(fontName));

		return ((fontResource.getMetrics().getLeading() + fontResource.getMetrics().getAscent()) * fontSize / 1000.0) -
			fontResource.getMetrics().getDescent() * fontSize / 1000.0;
	}
//endregion
//region Helper Methods

	/** Get the font resource
	 * @param fontManager
	 * @param fontName
	 * @return The font resource
	 */
	private PdfFontResource getFontResource(PdfFontManager fontManager, String fontName) {
		return fontManager.get(fontName);        
	}

	/** Advance a point by the specified height
	 * @param point
	 * @param height
	 * @return The advanced point
	 */
	private PdfPoint advancePoint(PdfPoint point, double height) {
		return new PdfPoint(this.getBounds().getLeft(), point.getY() - height);
	}

	/** Check to see if the point is below the bounds
	 * @param point
	 * @return True if below the bounds;Otherwise, false
	 */
	private boolean isBelowBounds(PdfPoint point) {
		if (point.getY() < this.getBounds().getBottom()) {
			return true;
		}

		return false;
	}

	/** Determine if drawing will cause the coordinates to be out of table bounds
	 * 
	 * @param point
	 * @param height
	 * @return True if it would exceed bounds; Otherwise, false
	 */
	private boolean wouldExceedBounds(PdfPoint point, double height) {
		if ((point.getY() - height) < this.getBounds().getBottom()) {
			return true;
		}
		return false;
	}

	/**
	 * Count the number of wrapped lines based on text length.
	 * @param text The text.
	 * @param columnWidth Width of the column.
	 * @return The number of lines.
	 */
	private int countWrappedLines(String text, double columnWidth) {
		double textLength = getFontResource(this.fontManager, getResourceName(this.getFontName())).getMetrics().measureText(this.getFontSize(), text).getX();
		double numberOfLines = textLength / columnWidth;

		if (numberOfLines >= 1.0D) {
			return (int)Math.floor(numberOfLines);
		}

		return 0;
	}

	/**
	 * Calculates the height of the row.
	 * @param rowData the row data
	 * @param columns the columns
	 * @return the height
	 */
	private double calculateRowHeight(Object[] rowData, PdfTableColumnCollection columns) {
		int max = 0;

		for (int i = 0; i < rowData.length; i++) {
			int lines = this.getNumberOfLinesForText(String.valueOf(rowData[i]), columns.get(i).getWidth());

			if (lines > max) {
				max = lines;
			}
		}


		return this.getLineHeight() * (max + 1);
	}

	private static int countLineBreaks(String text) {
		int lineCount = 0;

		Matcher matcher = Pattern.compile(messages[11]).matcher(text);

		while (matcher.find()) {
			lineCount++;
		}

		return lineCount;
	}
	/**
	 * Gets the number of lines for text.
	 * @param text the text.
	 * @param columnWidth Width of the column.
	 * @return The number of lines.
	 */
	@AtalaInternal
	public int getNumberOfLinesForText(String text, double columnWidth) {
		int numberOfLines = countLineBreaks(text);
		int wrappedLines = 0;

		if (numberOfLines > 0) {
			String[] splitText = text.split(this.lineSeparator);

			for (String line : splitText) {
				wrappedLines += this.countWrappedLines(line, columnWidth);
			}
		}
		else {
			wrappedLines += this.countWrappedLines(text, columnWidth);
		}

		numberOfLines += wrappedLines;
		return numberOfLines;
	}

	/**
	 * Creates the header row.
	 * @param fontManager the font manager
	 * @param location the location
	 * @param calculatedColumns the calculated columns
	 * @param rowWidth the row width
	 */
	private PdfTableRow createHeaderRow(PdfFontManager fontManager, PdfPoint location, PdfTableColumnCollection calculatedColumns, double rowWidth) {
		PdfTableRow headerRow = new PdfTableRow(this, rowWidth, this.getFontName(), this.getFontSize(), fontManager);
		headerRow.setColumns(calculatedColumns);

		ArrayList<Object> rowData = new ArrayList<Object>();

		for (PdfTableColumn column : calculatedColumns) {
			rowData.add(column.getDisplayText());
		}

		String headerFontName = this.getHeaderFontName() != null
				? this.getHeaderFontName()
				: this.getFontName() + messages[12];

		// Registers the header font with the font manager.
		this.getResourceName(headerFontName);

		headerRow.setFontSize(this.getFontSize());
		headerRow.setFontName(headerFontName);
		headerRow.setRowData(rowData.toArray());
		headerRow.setBorderStyle(this.getBorderStyle());
		headerRow.setBorderWidth(this.getBorderWidth());
		headerRow.setBorderColor(this.getBorderColor());
		headerRow.setTextPaddingLeft(this.getTextPaddingLeft());
		headerRow.setTextPaddingRight(this.getTextPaddingRight());
		headerRow.setHeight(this.calculateRowHeight(rowData.toArray(), calculatedColumns));
		headerRow.setLocation(location);
		return headerRow;
	}
//endregion
//region Methods - Load from Data Source
	/** Adds the row data. */
	public void addRows(Iterable<?> rows) {
		if (rows == null) {
			throw new IllegalArgumentException();
		}
		if (this._tableInput == null) {
			this._tableInput = new PdfTableInput();
		}

		this._tableInput.addRows(rows);
	}

	/** Gets a value indicating whether to show the column heading row.
	 * @return A value indicating whether to show the column heading row */
	public final boolean getShowColumnHeadingRow() {
		return this.showColumnHeadingRow;
	}
	/**  Sets a value indicating whether to show the column heading row.
	 * @param value
	 */
	public final void setShowColumnHeadingRow(boolean value) {
		this.showColumnHeadingRow = value;
	}
	/** Gets a value indicating whether this table has more rows. */
	public final boolean getHasMoreRows() {
		return this._tableInput.getHasMoreRows();
	}
//endregion
//region Properties
	public final double getActualHeight() {
		return this.actualHeight;
	}

	public final void setActualHeight(double value) {
		this.actualHeight = value;
	}

	/** Gets the name of the element. */
	@Override
	public String getName() {
		return this.name;
	}
	@Override
	public void setName(String value) {
		this.name = value;
	}

	/** Gets the bounds. */
	public final PdfBounds getBounds() {
		return this.bounds;
	}
	/** Sets the bounds. */
	public final void setBounds(PdfBounds value) {
		this.bounds = value;
		this.validateBounds();
	}

	/** Gets the columns. */
	public final PdfTableColumnCollection getColumns() {
		return this.columns;
	}
	/** Gets the line height. */
	public final double getLineHeight() {
		if (this.lineHeight == 0.0
				&& this.fontManager != null
				&& this.getFontName() != null
				&& this.getFontName().length() != 0
				&& this.getFontSize() > 0.0) {
			this.lineHeight = this.getLineSpacing(this.fontManager, this.getFontName(), this.getFontSize());
		}

		return this.lineHeight;
	}
	/** Sets the line height. */
	public final void setLineHeight(double value) {
		this.lineHeight = value;
	}

	/** Gets the width of the border. */
	public final double getBorderWidth() {
		return this.borderWidth;
	}
	/** Sets the width of the border. */
	public final void setBorderWidth(double value) {
		this.borderWidth = value;
	}

	/** Gets the name of the font. */
	public final String getFontName() {
		return this.fontName;
	}
	/** Sets the name of the font. */
	public final void setFontName(String value) {
		this.fontName = value;
	}

	/** Gets the name of the header font. */
	public final String getHeaderFontName() {
		return this.headerFontName;
	}
	/** Sets the name of the header font. */
	public final void setHeaderFontName(String value) {
		this.headerFontName = value;
	}

	/** Gets the size of the font. */
	public final double getFontSize() {
		return this.fontSize;
	}
	/** Sets the size of the font. */
	public final void setFontSize(double value) {
		this.fontSize = value;
	}

	/** Gets the text padding on the left. */
	public final double getTextPaddingLeft() {
		return this.textPaddingLeft;
	}
	/** Sets the text padding on the left. */
	public final void setTextPaddingLeft(double value) {
		this.textPaddingLeft = value;
	}

	/** Gets the text padding on the right. */
	public final double getTextPaddingRight() {
		return this.textPaddingRight;
	}
	/** Sets the text padding on the right. */
	public final void setTextPaddingRight(double value) {
		this.textPaddingRight = value;
	}

	/** Gets the color of the border. */
	public final PdfColor getBorderColor() {
		return this.borderColor;
	}
	/** Sets the color of the border. */
	public final void setBorderColor(PdfColor value) {
		this.borderColor = value;
	}

	/** Gets the border style. */
	public final PdfTableBorderStyle getBorderStyle() {
		return this.borderStyle;
	}
	/** Sets the border style. */
	public final void setBorderStyle(PdfTableBorderStyle value) {
		this.borderStyle = value;
	}

	/** Gets the name of the resource. */
	@AtalaInternal
	public String getResourceName(String fontName) {
		if (this.fontManager == null) {
			throw new IllegalArgumentException(messages[14]);
		}

		String resourceName = resourceNames.get(fontName);

		if (resourceName != null) {
			return resourceName;
		}

		try {
			resourceName = this.fontManager.addFromFontName(fontName);
		}
		catch (IOException ex) {
			throw new IllegalArgumentException(messages[15] + fontName);
		}

		this.resourceNames.put(fontName, resourceName);

		return resourceName;
	}
//endregion
	//region Messages
	private static final String[] messages = new String[19];
	static {
		String text = "";
		int key = -1;
		do {
			// Decode the message text with the repeating XOR mask.
			char[] encoded = text.toCharArray();
			for (int i = 0; i < encoded.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 121;
					break;
				default:
					mask = 89;
					break;
				}
				encoded[i] = (char) (encoded[i] ^ mask);
			}
			switch (key) {
			case 0:
				messages[1] = new String(encoded).intern();
				text = "";
				break;

			case 1:
				messages[2] = new String(encoded).intern();
				text = "";
				break;

			case 2:
				messages[3] = new String(encoded).intern();
				text = "";
				break;

			case 3:
				messages[4] = new String(encoded).intern();
				text = "";
				break;

			case 4:
				messages[5] = new String(encoded).intern();
				text = "";
				break;

			case 5:
				messages[6] = new String(encoded).intern();
				text = "";
				break;

			case 6:
				messages[7] = new String(encoded).intern();
				text = "";
				break;

			case 7:
				messages[8] = new String(encoded).intern();
				text = "";
				break;

			case 8:
				messages[9] = new String(encoded).intern();
				text = "";
				break;

			case 9:
				messages[10] = new String(encoded).intern();
				text = "";
				break;

			case 10:
				messages[11] = new String(encoded).intern();
				text = "";
				break;

			case 11:
				messages[12] = new String(encoded).intern();
				text = "";
				break;

			case 12:
				messages[13] = new String(encoded).intern();
				text = "";
				break;

			case 13:
				messages[14] = new String(encoded).intern();
				text = "";
				break;

			case 14:
				messages[15] = new String(encoded).intern();
				text = "";
				break;

			case 15:
				messages[16] = new String(encoded).intern();
				text = "";
				break;

			case 16:
				messages[17] = new String(encoded).intern();
				text = "";
				break;

			case 17:
				messages[18] = new String(encoded).intern();
				break;

			default:
				messages[0] = new String(encoded).intern();
				text = "";
				break;
			}
			key++;
		} while (key != 18);
	}
	//endregion
}
