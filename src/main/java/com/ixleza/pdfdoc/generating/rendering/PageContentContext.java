/*
 * Records a page's or form's drawing as content-stream operators and tracks the resources those
 * operators name. The drawing and text surfaces made in the constructor call back into getGraphics
 * and the referTo methods; each referTo checks the name against the shared GlobalResources and
 * records it in a set or manager of this context, which the getters expose afterwards. gSave and
 * gRestore keep a Java-side PdfGraphicsState stack in step with the save and restore operators
 * written to the stream, so they must come in balanced pairs. Template renderers are new contexts
 * sharing the same global resources and writer.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfLocalTemplateManager;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The PDF page renderer: what is drawn goes as operators into a content stream
 * (getGraphics()), while the graphics state that the drawing surface relies on
 * is kept here. The content refers to images, templates, colour spaces and
 * fonts of the global resources by their names; what it refers to is kept for
 * the resources of its page or form (ResourceCopier).
 */
public class PageContentContext extends PdfPageRenderer {
    private final DeferredStreamHolder graphics = new DeferredStreamHolder();
    /**
     * Replaced, not mutated, by gRestore, so a reference obtained earlier from getGState no longer
     * reflects the current state after a restore.
     */
    private PdfGraphicsState gState = new PdfGraphicsState();
    /**
     * Copies pushed by gSave; gRestore on an empty deque makes ArrayDeque.pop throw
     * NoSuchElementException, so an unbalanced restore fails.
     */
    private final Deque<PdfGraphicsState> savedStates = new ArrayDeque<PdfGraphicsState>();

    public PageContentContext(GlobalResources globalResources) {
        this(globalResources, null);
    }

    /** A context whose content goes to the document the writer writes. */
    public PageContentContext(GlobalResources globalResources, PdfDocumentWriter context) {
        super(globalResources);
        this.context = context;
        setDrawingSurface(new ContentDrawingSurface(this));
        setTextSurface(new ContentTextSurface(this));
    }

    public DeferredStreamHolder getGraphics() {
        return graphics;
    }

    public PdfGraphicsState getGState() {
        return gState;
    }

    @Override
    public void gSave() {
        // A copy is pushed, so later changes to the current state cannot alter the saved one.
        savedStates.push(new PdfGraphicsState(gState));
        graphics.gSave();
    }

    @Override
    public void gRestore() {
        gState = savedStates.pop();
        graphics.gRestore();
    }

    /** A drawing surface begins: what it changes of the graphics state stays within it. */
    void drawingSurfaceBegun() {
        // Paired with drawingSurfaceEnded: a stack depth of 0 on entry becomes 1 while the surface
        // draws and returns to 0 at its end.
        gSave();
    }

    void drawingSurfaceEnded() {
        gRestore();
    }

    @Override
    public void applyStrokeColorToGraphics(PdfColor strokeColor) {
        graphics.setStrokeColor(strokeColor);
    }

    @Override
    public void applyFillColorToGraphics(PdfColor fillColor) {
        graphics.setColor(fillColor);
    }

    /**
     * Keeps image names in first-reference order and holds each name once, however often it is
     * referred to.
     */
    private final Set<String> images = new LinkedHashSet<String>();
    private final PdfLocalTemplateManager templates = new PdfLocalTemplateManager(null);
    private final ColorSpaceResourceManager colorSpaces = new ColorSpaceResourceManager(null);

    /** The name under which the content refers to the image resource. */
    String referToImage(String name) {
        // An unknown name fails with a PdfException carrying the name, before anything is
        // recorded.
        if (!getGlobalResources().getImages().contains(name))
            throw new PdfException(name);
        images.add(name);
        return name;
    }

    String referToTemplate(String name) {
        // The template manager checks and records the name; its return value is the name the
        // content must use.
        return templates.refer(name, getGlobalResources());
    }

    /** The name under which the content refers to the colour space (null for none). */
    String referToColorSpace(String name) {
        // A null name gives null straight away, so callers can pass an absent alternate colour
        // space through unchanged.
        return name == null ? null : colorSpaces.refer(name, getGlobalResources());
    }

    /** The content refers to the document's font of the name: the page's fonts get it under that name. */
    void referToFont(String name) {
        // The contains check keeps repeat references away from add, whose inherited form rejects a
        // name already present; unlike referToImage, a name missing from the global fonts is
        // ignored without error.
        if (!localResources.contains(name) && getGlobalResources().getFonts().contains(name))
            localResources.add(name, getGlobalResources().getFonts().get(name));
    }

    /** The images the content refers to, by their names. */
    public Set<String> getImages() {
        // Returns the live set, so changes made through it affect this context.
        return images;
    }

    public PdfLocalTemplateManager getTemplates() {
        return templates;
    }

    public ColorSpaceResourceManager getColorSpaces() {
        return colorSpaces;
    }

    /** A template's content: a form inherits the graphics state where it is placed, so no line setting is known. */
    @Override
    protected PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate template) {
        // The form shares the global resources and writer but has its own stream, state stack and
        // resource records.
        PageContentContext form = new PageContentContext(getGlobalResources(), context);
        // Every line setting is NaN or null rather than a concrete value; since NaN never equals
        // itself, no comparison with a requested setting can find it already in place.
        form.gState = new PdfGraphicsState(new PdfLineStyle(Double.NaN, null, null, Double.NaN, new double[] {Double.NaN}, 0));
        return form;
    }

    /**
     * Null when the context was built through the one-argument constructor.
     */
    private final PdfDocumentWriter context;
    /**
     * Fonts this content refers to, added under their global names by referToFont.
     */
    private final PdfFontManager localResources = new PdfFontManager();

    /** The writer the content goes to; none while no document is written. */
    public PdfDocumentWriter getContext() {
        return context;
    }

    /** The fonts the content refers to, under their names in the page's resources. */
    public PdfFontManager getLocalResources() {
        return localResources;
    }
}
