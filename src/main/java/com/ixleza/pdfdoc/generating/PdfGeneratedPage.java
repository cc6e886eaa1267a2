package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;

/** A page being generated: what is drawn on it, in order. */
public class PdfGeneratedPage extends BasePage {
    private final PdfDrawingList drawingList = new PdfDrawingList();

    public PdfDrawingList getDrawingList() {
        return drawingList;
    }
}
