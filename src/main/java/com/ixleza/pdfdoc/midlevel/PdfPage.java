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
    private PdfStream contents;
    private List<ActionTarget> annots = new ArrayList<>();

    @PdfProperty(flags = 8)
    public final PdfElementType getType() {
        return PdfElementType.PAGE;
    }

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

    @PdfProperty(flags = 5)
    public PdfStream getContents() {
        return contents;
    }

    public void setContents(PdfStream contents) {
        this.contents = contents;
    }

    @PdfProperty(flags = 5, elementClass = ActionTarget.class)
    public List<ActionTarget> getAnnots() {
        return annots;
    }

    public void setAnnots(List<ActionTarget> annots) {
        this.annots = annots;
    }

    public Object getResource(ResourceType type, String name) {
        return resources == null ? null : resources.getResource(type, name);
    }

    public Object getResourceClass(ResourceType type) {
        return resources == null ? null : resources.getResourceClass(type);
    }
}
