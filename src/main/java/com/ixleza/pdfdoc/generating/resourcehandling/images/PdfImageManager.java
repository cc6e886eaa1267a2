package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

/** The document's images; an image added twice is kept once. */
public class PdfImageManager extends PdfResourceManager<PdfImageResource> {
    public PdfImageManager() {
        super("Im");
    }

    @Override
    protected PdfResourceClass getResourceClass() {
        return PdfResourceClass.IMAGES;
    }

    @Override
    protected boolean resourcesMatch(PdfImageResource r1, PdfImageResource r2) {
        return r1 == r2;
    }
}
