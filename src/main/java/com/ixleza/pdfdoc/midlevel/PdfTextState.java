/*
 * Holds the mutable text parameters used while processing PDF text: spacing, scaling, leading,
 * font and size, render mode, rise, knockout, and the text, line and rendering matrices. Values
 * are read and written through short accessor pairs. The copy constructor produces a snapshot that
 * has its own PdfTransform instances.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PdfTextState
{
	public PdfTextState()
	{
		charSpacing = 0.0f;
		wordSpacing = 0.0f;
		// Scaling is a percentage, so 100 leaves glyph widths unchanged.
		horizontalScaling = 100.0f;
		leading = 0.0f;
		// There is no font until one is set, so callers reading getTf must allow null.
		font = null;
		fontSize = 0.0f;
		renderMode = TextRenderMode.FILL;
		rise = 0.0f;
		textKnockout = false;
		textMatrix = PdfTransform.identity();
		lineMatrix = PdfTransform.identity();
		renderMatrix = PdfTransform.identity();
	}

	public PdfTextState(PdfTextState other)
	{
		charSpacing = other.charSpacing;
		wordSpacing = other.wordSpacing;
		horizontalScaling = other.horizontalScaling;
		leading = other.leading;
		// The font name reference is shared with the source, but the matrices below are rebuilt
		// from getMatrix() as new PdfTransform objects, so the copy holds distinct transform
		// instances.
		font = other.font;
		fontSize = other.fontSize;
		renderMode = other.renderMode;
		rise = other.rise;
		textKnockout = other.textKnockout;
		textMatrix = new PdfTransform(other.textMatrix.getMatrix());
		lineMatrix = new PdfTransform(other.lineMatrix.getMatrix());
		renderMatrix = new PdfTransform(other.renderMatrix.getMatrix());
	}

	private double charSpacing;
	public final double getTc() {return this.charSpacing;}
	public final void setTc(double value) {this.charSpacing = value;}
	private double wordSpacing;
	public final double getTw() {return this.wordSpacing;}
	public final void setTw(double value) {this.wordSpacing = value;}
	private double horizontalScaling;
	public final double getTh() {return this.horizontalScaling;}
	public final void setTh(double value) {this.horizontalScaling = value;}
	private double leading;
	public final double getTl() {return this.leading;}
	public final void setTl(double value) {this.leading = value;}
	private MLPdfName font;
	public final MLPdfName getTf() {return this.font;}
	public final void setTf(MLPdfName value) {this.font = value;}
	private double fontSize;
	public final double getTfs() {return this.fontSize;}
	public final void setTfs(double value) {this.fontSize = value;}
	private TextRenderMode renderMode;
	public final TextRenderMode getTMode() {return this.renderMode;}
	public final void setTMode(TextRenderMode value) {this.renderMode = value;}
	private double rise;
	public final double getTRise() {return this.rise;}
	public final void setTRise(double value) {this.rise = value;}
	private boolean textKnockout;
	public final boolean getTk() {return this.textKnockout;}
	public final void setTk(boolean value) {this.textKnockout = value;}
	private PdfTransform textMatrix;	// Tm
	/**
	 * Returns the stored transform itself, not a copy.
	 */
	public final PdfTransform getTm() {return this.textMatrix;}
	/**
	 * Stores the given reference without copying it.
	 */
	public final void setTm(PdfTransform value) {this.textMatrix = value;}
	private PdfTransform lineMatrix;	// Tlm
	public final PdfTransform getTlm() {return this.lineMatrix;}
	public final void setTlm(PdfTransform value) {this.lineMatrix = value;}
	private PdfTransform renderMatrix; // Trm
	public final PdfTransform getTrm() {return this.renderMatrix;}
	public final void setTrm(PdfTransform value) {this.renderMatrix = value;}
}
