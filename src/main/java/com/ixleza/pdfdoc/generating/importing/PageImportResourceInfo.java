/*
 * Mutable holder for where imported content came from: the page source, and the stream whose
 * resources ResourceCopier merges into the output.
 */
package com.ixleza.pdfdoc.generating.importing;

import com.ixleza.pdfdoc.generating.rendering.OriginalPageSourceInformation;
import com.ixleza.pdfdoc.midlevel.PdfStream;

/**
 * The resources a page or form was imported with, by which names in its content and appearances are resolved:
 * the source document and the stream whose resources the imported content refers to.
 */
public class PageImportResourceInfo {
    private OriginalPageSourceInformation pageSource;
    /**
     * While this is null, ResourceCopier merges no imported resources.
     */
    private PdfStream resourceProvider;

    public OriginalPageSourceInformation getPageSource() {
        return pageSource;
    }

    /**
     * The setters store any value, null included, without checks.
     */
    public void setPageSource(OriginalPageSourceInformation value) {
        pageSource = value;
    }

    /** The stream (an imported form) whose resources the imported content names; null for none. */
    public PdfStream getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(PdfStream value) {
        resourceProvider = value;
    }
}
