/*
 * Offers three choices: embed the font anyway, leave it out, or throw.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * What to do with a font whose embedding permission is in question.
 */
public enum PdfFontEmbeddingAction {
	EMBED,
	DO_NOT_EMBED,
	THROW
}
