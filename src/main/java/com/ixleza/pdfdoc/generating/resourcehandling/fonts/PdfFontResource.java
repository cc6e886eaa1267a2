package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * A font resource of a generated document.
 */
public class PdfFontResource {
}
