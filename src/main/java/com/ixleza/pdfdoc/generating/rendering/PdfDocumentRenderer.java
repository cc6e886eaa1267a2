package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;

import java.util.HashMap;
import java.util.Map;

/**
 * The PDF device: each generated page's drawing list is drawn into the page's
 * content (a PageContentContext).
 */
public class PdfDocumentRenderer extends DocumentRenderer {
    private final Map<BasePage, PageContentContext> contents = new HashMap<BasePage, PageContentContext>();

    @Override
    protected PdfPageRenderer makePageRenderer(PdfGeneratedDocument document, BasePage sourcePage) {
        PageContentContext context = new PageContentContext(document.getResources());
        contents.put(sourcePage, context);
        return context;
    }

    @Override
    protected void llGenerate(PdfGeneratedDocument document, BasePage sourcePage, PdfPageRenderer pageRenderer) {
        if (sourcePage instanceof PdfGeneratedPage)
            ((PdfGeneratedPage) sourcePage).getDrawingList().render(pageRenderer);
    }

    /** The content rendered for the page, or null if it was not rendered. */
    public PageContentContext getPageContent(BasePage page) {
        return contents.get(page);
    }
}
