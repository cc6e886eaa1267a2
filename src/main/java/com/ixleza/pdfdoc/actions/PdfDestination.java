/*
 * A destination made of a page index, a fit mode and an optional top coordinate, converted to and
 * from a mid-level ExplicitDestination. When written, the index becomes a page proxy from the
 * projection context. When read, a page becomes its index among the imported pages.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.internals.Nullable;
import com.ixleza.pdfdoc.midlevel.ExplicitDestination;
import com.ixleza.pdfdoc.midlevel.FitMode;

/**
 * A place in the document: a page by its index, how it fits the window and, for the modes that take one, the
 * top coordinate (null: unchanged).
 */
public class PdfDestination {
    private final int pageIndex;
    private final FitMode fitMode;
    /**
     * Boxed so that null can mean the top is left unchanged; it is wrapped in a Nullable when
     * written.
     */
    private final Double top;

    public PdfDestination(int pageIndex, FitMode fitMode, Double top) {
        this.pageIndex = pageIndex;
        this.fitMode = fitMode;
        this.top = top;
    }

    /** An action that shows the page with the width of its bounding box fitting the window. */
    public static PdfAction fitBoundsWidthAction(int pageIndex, Double top) {
        // FitBH is the fit mode that keeps the width of the bounding box in the window, with top
        // as the vertical position.
        return new PdfGoToAction(new PdfDestination(pageIndex, FitMode.FitBH, top));
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final FitMode getFitMode() {
        return fitMode;
    }

    public final Double getTop() {
        return top;
    }

    ExplicitDestination toMLDestination(ProjectionContext context) {
        ExplicitDestination d = new ExplicitDestination();
        // The context resolves the page from the index at projection time; only the index is
        // stored here.
        d.setPage(context.getPageProxy(pageIndex));
        d.setFitMode(fitMode);
        // Wrapped even when top is null, so the Nullable carries the absence.
        d.setTop(new Nullable<Double>(top));
        return d;
    }

    /** The destination of a mid-level one: its page's index among the source document's pages (-1: none). */
    static PdfDestination fromMLDestination(ExplicitDestination d, ImportedObjectManager importedObjects) {
        // A page that is not among the imported pages gives index -1; top is unwrapped from the
        // mid-level Nullable.
        return new PdfDestination(importedObjects.getPages().indexOf(d.getPage()), d.getFitMode(), d.getTop().get());
    }
}
