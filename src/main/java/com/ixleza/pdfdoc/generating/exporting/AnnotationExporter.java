/*
 * Built for a page with its writer, page resources and import info; aggregateFont passes a font
 * name to the page's font manager and returns the name the font is entered under.
 */
package com.ixleza.pdfdoc.generating.exporting;

import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfResources;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Gathers the resources an annotation's appearance refers to into the page's resources. Plainest form: the
 * only caller builds a DA string, which stops at DefaultAppearanceBuilder's hidden charset name; the font is
 * named by the page's font manager, whose fonts the PDF device enters into the page's resources.
 */
public class AnnotationExporter {
    private final PdfDocumentWriter writer;
    private final PdfResources pageResources;
    private final PageImportResourceInfo importInfo;

    public AnnotationExporter(PdfDocumentWriter writer, PdfResources pageResources, PageImportResourceInfo importInfo) {
        this.writer = writer;
        this.pageResources = pageResources;
        this.importInfo = importInfo;
    }

    /** The name under which the page's resources hold the font (one of the standard 14). */
    public String aggregateFont(PdfFontManager localFonts, GlobalResources globalResources, String fontName) {
        // The local manager alone decides the name, and the global resources are not consulted.
        try {
            return localFonts.addFromFontName(fontName);
        } catch (IOException e) {
            // The font manager's checked IOException is rethrown unchecked, with the original as
            // its cause, so callers that build appearance strings need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
