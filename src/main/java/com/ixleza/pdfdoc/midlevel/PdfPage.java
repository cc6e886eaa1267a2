/*
 * Holds one page's box, resources, content streams, annotations and rotation; getResource and
 * getResourceClass pass lookups on to the page's own resource dictionary.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A page object of the mid-level model.
 */
public class PdfPage extends PageNode {
    private Rectangle2D.Float mediaBox;
    private PdfResources resources;
    /**
     * Both lists start empty, not null, so items can be added at once; the setters replace the
     * list itself.
     */
    private List<PdfStream> contents = new ArrayList<>();
    private List<ActionTarget> annots = new ArrayList<>();
    private int rotate;

    @PdfProperty(flags = 8)
    public final PdfElementType getType() {
        return PdfElementType.PAGE;
    }

    /**
     * Flags 36 are 32 + 4: inheritable and optional, so the value may come from an ancestor node
     * of the page tree.
     */
    @PdfProperty(flags = 36)
    public Rectangle2D.Float getMediaBox() {
        return mediaBox;
    }

    public void setMediaBox(Rectangle2D.Float mediaBox) {
        this.mediaBox = mediaBox;
    }

    @PdfProperty(flags = 36)
    public PdfResources getResources() {
        return resources;
    }

    public void setResources(PdfResources resources) {
        this.resources = resources;
    }

    /**
     * The content streams, in order (the file may give one stream or an array of them).
     */
    @PdfProperty(flags = 5, elementClass = PdfStream.class)
    public List<PdfStream> getContents() {
        return contents;
    }

    public void setContents(List<PdfStream> contents) {
        this.contents = contents;
    }

    /**
     * Flags 5 are 1 + 4; elementClass names the element type, which the list's erased type
     * argument cannot give at run time.
     */
    @PdfProperty(flags = 5, elementClass = ActionTarget.class)
    public List<ActionTarget> getAnnots() {
        return annots;
    }

    public void setAnnots(List<ActionTarget> annots) {
        this.annots = annots;
    }

    /**
     * The clockwise turn of the page when it is shown, in degrees (a multiple of 90).
     */
    @PdfProperty(flags = 36)
    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public Object getResource(ResourceType type, String name) {
        // Checks for a resource dictionary before asking it, so a page without one answers every
        // lookup with null.
        return resources == null ? null : resources.getResource(type, name);
    }

    public Object getResourceClass(ResourceType type) {
        return resources == null ? null : resources.getResourceClass(type);
    }
}
