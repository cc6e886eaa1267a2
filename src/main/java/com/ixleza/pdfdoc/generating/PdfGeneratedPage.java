/*
 * A page being built. It has an ordered drawing list, import resource information, a rotation, a
 * media box and an annotation list. The lists and the import information are made with the page
 * and can only be filled, not replaced. Rotation and bounds have setters, with defaults of NONE
 * and 0, 0, 612, 792.
 */
package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.PdfPageRotation;
import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.annotations.BaseAnnotation;
import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.util.ArrayList;
import java.util.List;

/** A page being generated: its size, what is drawn on it, in order, and its annotations. */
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

    /**
     * Defaults to no rotation; because the type is an enum, only quarter turns are possible.
     */
    private PdfPageRotation rotation = PdfPageRotation.NONE;

    /** How the page is turned when it is shown. */
    public PdfPageRotation getRotation() {
        return rotation;
    }

    public void setRotation(PdfPageRotation value) {
        rotation = value;
    }

    /**
     * 612 by 792 points is 8.5 by 11 inches at 72 points per inch.
     */
    private PdfBounds bounds = new PdfBounds(0, 0, 612, 792);

    /** The page's size and place (its media box); US Letter unless set. */
    public PdfBounds getBounds() {
        return bounds;
    }

    public void setBounds(PdfBounds value) {
        // Stored as given, with no check for null or empty bounds.
        bounds = value;
    }

    /**
     * Final; callers add annotations to this list in place.
     */
    private final List<BaseAnnotation> annotations = new ArrayList<BaseAnnotation>();

    public List<BaseAnnotation> getAnnotations() {
        return annotations;
    }
}
