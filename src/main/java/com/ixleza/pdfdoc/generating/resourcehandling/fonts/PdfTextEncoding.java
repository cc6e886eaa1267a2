/*
 * Tells GlyphNameMapper whether each code takes one char or two.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * How the codes of a PDF string are held in its characters: one per code, or two (high byte, low byte).
 */
public enum PdfTextEncoding {
	SINGLE_BYTE,
	DOUBLE_BYTE
}
