package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;

import java.util.Collection;

import javax.swing.event.EventListenerList;

/**
 * A DocumentRenderer directs the generation of successive pages of a given
 * document, reporting progress to its listeners and leaving the
 * device-specific work to the ll* methods and to the PdfPageRenderers made by
 * concrete subclasses.
 *
 */
public abstract class DocumentRenderer {
    /** List of document progress listeners. */
    private EventListenerList listeners = new EventListenerList();
    /** Flag denoting whether an error was encountered during rendering. */
    private boolean errorOccurred;
    /** The number of pages in the document. */
    private int pageCount = 0;
    /** The 0-based index of the page currently being rendered. */
    private int pageIndex = 0;

    /**
     * Dispatch a DocumentProgress event to all interested listeners.
     * Runtime exceptions thrown by a listener are passed on to the caller.
     * @param evt The event object to pass to the listeners.
     */
    protected void fireDocumentProgress(RenderProgressEvent evt) {
        Object[] listeners = this.listeners.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==RenderProgressEventListener.class)
                ((RenderProgressEventListener)listeners[i+1]).renderProgressOccurred(evt);
        }
    }

    /**
     * Adds a DocumentProgress listener to this object.
     * @param l the listener to add.
     */
    public final void addDocumentProgressListener(RenderProgressEventListener l) {
        listeners.add(RenderProgressEventListener.class, l);
    }
    
    /**
     * Removes a DocumentProgress listener from this object.
     * @param l the listener to remove.
     */
    public final void removeDocumentProgressListener(RenderProgressEventListener l) {
        listeners.remove(RenderProgressEventListener.class, l);
    }

    /**
     * Gets a flag indicating whether an error was encountered during a render operation.
     * Always false until a render operation is attempted.
     * @return The flag denoting whether an error has occurred.
     */
    protected final boolean getErrorOccurred() {
        return errorOccurred;
    }
    /**
     * Sets the flag which indicates whether the DocumentRenderer has encountered
     *  an error.
     * @param value the new flag value.
     */
    protected final void setErrorOccurred(boolean value) {
        errorOccurred = value;
    }

    /**
     * Actually initiate a drawing operation.
     * @param document the document to use.
     */
    private void startDocument(PdfGeneratedDocument document) {
        setErrorOccurred(false);
        fireDocumentProgress(new RenderProgressEvent(this,pageIndex,pageCount,""));
        llBeginDoc(document);
    }
    /**
     * Actually terminate a drawing operation. 
     * @param document the document to use.
     */
    private void endDocument(PdfGeneratedDocument document) {
        fireDocumentProgress(new RenderProgressEvent(this,pageCount,pageCount,""));
        llEndDoc(document);
    }

    /**
     * The primary drawing entry point where the document should be drawn from the
     *  first page to the last.
     * @param document the Document to render.
     */
    public void render(PdfGeneratedDocument document) {
        render(document,document.getPages());
    }
    
    /**
     * The primary drawing entry point to draw a subset of pages. This can be used
     *  to selectively draw pages based on a collection like the list of all odd
     *  pages,etc.
     * @param document The document from which to pull contextual information.
     * @param pagesToRender the list of pages to render.
     */
    public void render(PdfGeneratedDocument document, Collection<BasePage> pagesToRender) {
        pageCount = pagesToRender.size();
        pageIndex = 0;
        if (pageCount==0) {
            setErrorOccurred(false);
            fireDocumentProgress(new RenderProgressEvent(this,1,1,""));
            return;
        }

        startDocument(document);
        
        try {
            for(BasePage sourcePage : pagesToRender) {
                renderPage(document,sourcePage);
                ++pageIndex;
            }
        } catch (RuntimeException ex) {
            setErrorOccurred(true);
            throw ex;
        } finally {
            endDocument(document);
        }
    }
    
    /**
     * Render a single page.
     * @param document the document to pull contextual information.
     * @param sourcePage the page to render
     */
    private void renderPage(PdfGeneratedDocument document, BasePage sourcePage) {
        beginPage(document,sourcePage);
        generatePage(document,sourcePage,makePageRenderer(document,sourcePage));
        endPage(document,sourcePage);
    }
    /**
     * Returns the device-specific PdfPageRenderer implementation.
     * @param document the document to pull contextual information
     * @param sourcePage the page to render
     * @return the new renderer object.
     */
    protected abstract PdfPageRenderer makePageRenderer(PdfGeneratedDocument document, BasePage sourcePage);

    /**
     * Prepare for begin rendering by ensuring the page is set up.
     * @param document the document to pull information from.
     * @param sourcePage the source page to render.
     */
    private void beginPage(PdfGeneratedDocument document, BasePage sourcePage) {
        int currentIndex = document.getPages().indexOf(sourcePage);
        
        fireDocumentProgress(new RenderProgressEvent(this,pageIndex,pageCount,
                "" + currentIndex + ""));
        llBeginPage(document,sourcePage);
    }
    /**
     * Perform the actual rendering of the page.
     * @param document the document to pull information from.
     * @param sourcePage the source page to render
     * @param pageRenderer the renderer to use to generate the code.
     */
    private void generatePage(PdfGeneratedDocument document, BasePage sourcePage, PdfPageRenderer pageRenderer) {
        llGenerate(document,sourcePage,pageRenderer);
    }
    /**
     * Do final wrap up for a page render operation.
     * @param document the document to pull information from
     * @param sourcePage the source page to render
     */
    private void endPage(PdfGeneratedDocument document, BasePage sourcePage) {
        fireDocumentProgress(new RenderProgressEvent(this,pageIndex,pageCount,
                "" + pageIndex + ""));
        llEndPage(document,sourcePage);
    }

    /**
     * Device-specific method that sets up the top level device-specific objects.
     * @param document the document to pull information from
     */
    protected void llBeginDoc(PdfGeneratedDocument document) {
    }
    
    /**
     * Device-specific method that sets up the device-specific objects for the page.
     * @param document the document to pull information from
     * @param sourcePage the source page to render.
     */
    protected void llBeginPage(PdfGeneratedDocument document, BasePage sourcePage) {
    }

    /**
     * Device-specific method that generates the actual PDF operations.
     * @param document the document to pull information from
     * @param sourcePage the source page to render.
     * @param pageRenderer the page renderer to get resources from.
     */
    protected void llGenerate(PdfGeneratedDocument document, BasePage sourcePage, PdfPageRenderer pageRenderer) {
    }
    
    /**
     * Device-specific method that completes the render operation on the page.
     * @param document the document to pull information from
     * @param sourcePage the source page to render.
     */
    protected void llEndPage(PdfGeneratedDocument document, BasePage sourcePage) {
    }
    
    /**
     * Device-specific method that completes the render operation for the document
     * @param document the document to pull information from
     */
    protected void llEndDoc(PdfGeneratedDocument document) {
    }
}
