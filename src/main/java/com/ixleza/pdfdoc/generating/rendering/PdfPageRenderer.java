package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.products.AtalaInternal;

/**
 *
 * PageRenderers hold the text surface, drawing surface and global resources
 *  used to render a page. A renderer made for a DrawingTemplate keeps a
 *  reference to the top-level renderer it was made from.
 *
 */
public abstract class PdfPageRenderer {
    /** Text surface for this rendering context. */
    private PdfTextSurface textSurface;
    /** Drawing surface for this rendering context. */
    private PdfDrawingSurface drawingSurface;
    /** Resources for this rendering context. */
    private GlobalResources globalResources;
    
    /** Parent reference for this rendering context. This is set by
     * makeDrawingTemplateRenderer on the renderers it creates, and is
     * null for a top-level renderer. */
    private PdfPageRenderer parentRenderer;

    /**
     * Construct a page renderer with a set of global resources.
     * @param globalResources the resources to use for this renderer.
     */
    public PdfPageRenderer(GlobalResources globalResources) {
        if (globalResources==null)
            throw new IllegalArgumentException("");
        setGlobalResources(globalResources);
    }
    
    /**
     * Push the current state on a stack.
     */
    public abstract void gSave();

    /**
     * Restore the state.
     */
    public abstract void gRestore();

    /**
     * Get the current object's text surface.
     */
    public final PdfTextSurface getTextSurface() {
        return textSurface;
    }

    /**
     * Set the current object's text surface.
     */
    protected final void setTextSurface(PdfTextSurface textSurface) {
        this.textSurface = textSurface;
    }

    /**
     * Get the current object's drawing surface.
     */
    public final PdfDrawingSurface getDrawingSurface() {
        return drawingSurface;
    }

    /**
     * Set the current object's drawing surface.
     */
    protected final void setDrawingSurface(PdfDrawingSurface value) {
        drawingSurface = value;
    }

    /** Gets the global resources object. */
    public final GlobalResources getGlobalResources() {
        return globalResources;
    }
    
    /** Sets the global resources object that contains global objects.
     * @param value the global resources object.
     */
    private final void setGlobalResources(GlobalResources value) {
        globalResources = value;
    }

    /**
     * Applies the stroke color to the graphics.
     * @param strokeColor the stroke color to apply.
     */
    @AtalaInternal
    public abstract void applyStrokeColorToGraphics(PdfColor strokeColor);
    
    /**
     * Applies the fill color to the drawing context.
     * @param fillColor the fill color to apply.
     */
    @AtalaInternal
    public abstract void applyFillColorToGraphics(PdfColor fillColor);

    /** Get the parent reference. */
    public final PdfPageRenderer getParentPageRenderer() {
        return parentRenderer;
    }
    /** Set the parent reference. */
    protected final void setParentPageRenderer(PdfPageRenderer parent) {
        parentRenderer = parent;
    }    

    /**
     * Make a drawing template renderer with the given drawing template.
     * Its parent is this renderer's parent, or this renderer if it has none.
     * @param template the template to render.
     * @return the new renderer.
     */
    public PdfPageRenderer makeDrawingTemplateRenderer(DrawingTemplate template) {
        PdfPageRenderer renderer = llMakeDrawingTemplateRenderer(template);
        renderer.setParentPageRenderer(getParentPageRenderer()!=null ? getParentPageRenderer() : this);
        return renderer;
    }

    /**
     * Make a specialized kind of page renderer to implement a DrawingTemplate.
     * @param template the template to render.
     * @return the new renderer.
     */
    protected abstract PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate template);
    
}
