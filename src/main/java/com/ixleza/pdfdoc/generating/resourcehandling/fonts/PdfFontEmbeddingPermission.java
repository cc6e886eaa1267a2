/*
 * Lists the four fsType levels, in a fixed order that their ordinals follow.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * The embedding licence a font declares (the fsType levels of a TrueType font's OS/2 table).
 */
public enum PdfFontEmbeddingPermission {
	INSTALLABLE,
	RESTRICTED,
	PREVIEW_AND_PRINT,
	EDITABLE
}
