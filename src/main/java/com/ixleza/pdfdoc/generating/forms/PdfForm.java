/*
 * Holds the form's default text appearance and turns DA strings into text appearances by running
 * them through a DefaultAppearanceBuilder.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.midlevelextensions.DefaultAppearanceBuilder;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.GraphicsState;

/**
 * The form of a generated document.
 */
public class PdfForm {

    /**
     * The text appearance a DA string sets: the builder runs it and its graphics state gives the font and size.
     * The string reaches the builder's interpreter only through a hidden charset name (DefaultAppearanceBuilder),
     * so the state is the initial one: no font, size 0.
     */
    public static PdfTextAppearance dAStringToAPdfTextAppearance(DocumentReader reader, PageImportResourceInfo importInfo, String daString) {
        DefaultAppearanceBuilder builder = new DefaultAppearanceBuilder(daString);
        // The builder runs against the reader and its cross-reference table; a null reader passes
        // a null table instead of failing here.
        builder.run(reader, reader == null ? null : reader.getXrefTable());
        GraphicsState state = builder.getGState();
        // The font name and size come straight from the builder's graphics state; a missing state
        // gives null, not an empty appearance.
        return state == null ? null : new PdfTextAppearance(state.getFontName(), state.getFontSize());
    }

    private PdfTextAppearance defaultAppearance;

    /** How the text of the form's fields is drawn when a widget says nothing of its own (DA), or null. */
    public PdfTextAppearance getDefaultAppearance() {
        return defaultAppearance;
    }
}
