/*
 * Builds a mid-level PDF Document from a generated document and optionally writes it. The base
 * class drives the hooks: llBeginDoc makes a PdfPage and a PageReference for every source page up
 * front; for each page, makePageRenderer makes a PageContentContext, llGenerate renders the
 * drawing list into it, and llEndPage attaches its stream, annotations and copied resources.
 * llEndDoc writes the document unless there is no output or an error was flagged. The contents and
 * pages maps tie each BasePage to its context and its PdfPage.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.annotations.BaseAnnotation;
import com.ixleza.pdfdoc.generating.exporting.ResourceCopier;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.ActionTarget;
import com.ixleza.pdfdoc.midlevel.Document;
import com.ixleza.pdfdoc.midlevel.PageReference;
import com.ixleza.pdfdoc.midlevel.PageTree;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.pdfdoc.midlevel.PdfResources;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.stream.ImageOutputStream;

/**
 * The PDF device: each generated page becomes a page of a mid-level document, its drawing list drawn into the
 * page's content (a PageContentContext), its resources those the content refers to and its annotations projected;
 * the document is written to the output at the end.
 */
public class PdfDocumentRenderer extends DocumentRenderer {
    private final Map<BasePage, PageContentContext> contents = new HashMap<BasePage, PageContentContext>();
    private final Map<BasePage, PdfPage> pages = new HashMap<BasePage, PdfPage>();
    /**
     * Proxies in document page order; the position in this list is the index
     * ProjectionContext.getPageProxy uses.
     */
    private final List<PageReference> pageProxies = new ArrayList<PageReference>();
    private final ImageOutputStream output;
    private PdfDocumentWriter writer;
    private Document mlDocument;

    /** A device that builds the mid-level document but writes it nowhere. */
    public PdfDocumentRenderer() {
        // With a null output llEndDoc writes nothing, and the result is read through
        // getMLDocument.
        this(null);
    }

    public PdfDocumentRenderer(ImageOutputStream output) {
        this.output = output;
    }

    @Override
    protected void llBeginDoc(PdfGeneratedDocument document) {
        // Made once per document and handed to every page context and to ResourceCopier.
        writer = new PdfDocumentWriter(output);
        pageProxies.clear();
        mlDocument = new Document();
        mlDocument.setPages(new PageTree());
        // All pages and proxies exist before any page is rendered, so an annotation on page 0 can
        // point to page 5 whose content is not drawn yet.
        for (BasePage sourcePage : document.getPages()) {
            PdfPage page = new PdfPage();
            page.setResources(new PdfResources());
            pages.put(sourcePage, page);
            pageProxies.add(new PageReference(page));
        }
    }

    @Override
    protected void llBeginPage(PdfGeneratedDocument document, BasePage sourcePage) {
        PdfGeneratedPage generated = generated(sourcePage);
        PdfBounds b = generated.getBounds();
        PdfPage page = pages.get(sourcePage);
        // Rectangle2D.Float takes x, y, width and height, so left 0, bottom 0, width 612 and
        // height 792 give a media box of 0 0 612 792.
        page.setMediaBox(new Rectangle2D.Float((float) b.getLeft(), (float) b.getBottom(), (float) b.getWidth(), (float) b.getHeight()));
        page.setRotate(generated.getRotation().getValue());
        // Pages join the tree as they begin, so the tree order is the order in which the base
        // class visits the pages.
        mlDocument.getPages().add(page);
    }

    @Override
    protected PdfPageRenderer makePageRenderer(PdfGeneratedDocument document, BasePage sourcePage) {
        // Recorded so that llEndPage and getPageContent can find the context from the source page.
        PageContentContext context = new PageContentContext(document.getResources(), writer);
        contents.put(sourcePage, context);
        return context;
    }

    @Override
    protected void llGenerate(PdfGeneratedDocument document, BasePage sourcePage, PdfPageRenderer pageRenderer) {
        // Only a generated page has a drawing list; for any other page nothing is drawn.
        if (sourcePage instanceof PdfGeneratedPage)
            ((PdfGeneratedPage) sourcePage).getDrawingList().render(pageRenderer);
    }

    @Override
    protected void llEndPage(PdfGeneratedDocument document, BasePage sourcePage) {
        // generated() supplies a blank PdfGeneratedPage for other page types, so the calls below
        // always have a page object to query.
        PdfGeneratedPage generated = generated(sourcePage);
        PdfPage page = pages.get(sourcePage);
        PageContentContext content = contents.get(sourcePage);
        // The stream is attached first; the copier at the end then reads the names this context
        // recorded while drawing.
        page.getContents().add(content.getGraphics().getDeferredStream());
        for (BaseAnnotation annotation : generated.getAnnotations()) {
            ActionTarget annot = annotation.makeFinalAnnot();
            // Runs before the copier, so any reference the projection records in the content is
            // included in the page's resources.
            annotation.projectProperties(annot, content,
                    new ProjectionContext(new PageReference(page), pageProxies, generated.getImportResourceInfo()));
            page.getAnnots().add(annot);
        }
        new ResourceCopier(writer, page.getResources(), generated.getImportResourceInfo(), null).aggregate(content);
    }

    @Override
    protected void llEndDoc(PdfGeneratedDocument document) {
        // Nothing is written without an output or once the base class reports an error, so no
        // partial document reaches the stream.
        if (output == null || getErrorOccurred())
            return;
        try {
            writer.writeDocument(mlDocument, true);
        } catch (IOException e) {
            // Wrapped because an overriding hook cannot declare a checked exception.
            throw new UncheckedIOException(e);
        }
    }

    private static PdfGeneratedPage generated(BasePage page) {
        // Any other page type gets a new blank page that is not stored, so each call makes a new
        // one.
        return page instanceof PdfGeneratedPage ? (PdfGeneratedPage) page : new PdfGeneratedPage();
    }

    /** The content rendered for the page, or null if it was not rendered. */
    public PageContentContext getPageContent(BasePage page) {
        return contents.get(page);
    }

    /** The mid-level document of the pages rendered last. */
    public Document getMLDocument() {
        return mlDocument;
    }
}
