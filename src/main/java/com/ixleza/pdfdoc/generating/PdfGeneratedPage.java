package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.PdfPageRotation;
import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;

/** A page being generated: what is drawn on it, in order. */
public class PdfGeneratedPage extends BasePage {
    private final PdfDrawingList drawingList = new PdfDrawingList();

    public PdfDrawingList getDrawingList() {
        return drawingList;
    }

    private final PageImportResourceInfo importResourceInfo = new PageImportResourceInfo();

    /** The resources the page was imported with (none for a page made here). */
    public PageImportResourceInfo getImportResourceInfo() {
        return importResourceInfo;
    }

    private final PdfPageRotation rotation = PdfPageRotation.NONE;

    /** How the page is turned when it is shown. */
    public PdfPageRotation getRotation() {
        return rotation;
    }
}
