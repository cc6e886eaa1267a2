/*
 * Plain data for a text annotation; RenderingEngineRegistrar maps this class to
 * TextRenderingEngine.
 */
package com.ixleza.annotate;

/**
 * A text annotation: a filled, outlined box with text drawn in a font and a font brush.
 */
public class TextData extends AnnotationData {
	private static final long serialVersionUID = 1L;
	private String text;
	/**
	 * The style fields hold the very objects given to the setters, so clones and any annotation
	 * set with the same object share them.
	 */
	private AnnotationFont font;
	private AnnotationBrush fontBrush;
	private AnnotationBrush fill;
	private AnnotationPen outline;

	public TextData() {
	}

	/**
	 * Each getter marked AtalaXmpProp is one property that XmpFormatter writes.
	 */
	@AtalaXmpProp
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@AtalaXmpProp
	public AnnotationFont getFont() {
		return font;
	}

	public void setFont(AnnotationFont font) {
		this.font = font;
	}

	@AtalaXmpProp
	public AnnotationBrush getFontBrush() {
		return fontBrush;
	}

	public void setFontBrush(AnnotationBrush fontBrush) {
		this.fontBrush = fontBrush;
	}

	@AtalaXmpProp
	public AnnotationBrush getFill() {
		return fill;
	}

	public void setFill(AnnotationBrush fill) {
		this.fill = fill;
	}

	@AtalaXmpProp
	public AnnotationPen getOutline() {
		return outline;
	}

	public void setOutline(AnnotationPen outline) {
		this.outline = outline;
	}
}
