/*
 * Gathers what a form is built from: its bounds, a drawing list the caller fills through its
 * getter, an optional matrix, the kind set, the transparency group flags and the colour space with
 * an ICC resource name. The import resource info and the hidden font list are also handed out live
 * to be filled. Colour space starts as DEVICE_RGB and the kind set starts empty.
 */
package com.ixleza.pdfdoc.generating.templates;

import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Content drawn once and placed as often as needed (a form XObject): its
 * bounds, its drawing list, and its transparency group settings.
 */
public class DrawingTemplate {
    private PdfBounds bounds;
    /**
     * Created once and final; content is added through getDrawingList, not by replacing the list.
     */
    private final PdfDrawingList drawingList = new PdfDrawingList();
    private PdfTransform transformationMatrix;
    /**
     * Starts empty; getKind returns the set itself, so adding to it changes the template.
     */
    private EnumSet<TemplateKind> kind = EnumSet.noneOf(TemplateKind.class);
    private boolean transparencyIsIsolated;
    private boolean transparencyIsKnockout;
    private TemplateColorSpaceKind colorSpace = TemplateColorSpaceKind.DEVICE_RGB;
    private String iccResourceName;

    public DrawingTemplate(PdfBounds bounds) {
        this.bounds = bounds;
    }

    public PdfBounds getBounds() {
        return bounds;
    }

    public void setBounds(PdfBounds bounds) {
        this.bounds = bounds;
    }

    public PdfDrawingList getDrawingList() {
        return drawingList;
    }

    /**
     * The form's matrix: unless one is set (an imported form keeps its own), the one that moves the bounds'
     * lower left corner to the origin, so that a placement maps the bounds onto the placement rectangle.
     */
    public PdfTransform getTransformationMatrix() {
        // For example, bounds [100, 200, 50, 50] give translate(-100, -200), which moves the lower
        // left corner to the origin. It is computed from the current bounds on each call, so
        // setBounds changes it.
        return transformationMatrix != null ? transformationMatrix : PdfTransform.translate(-bounds.getLeft(), -bounds.getBottom());
    }

    public void setTransformationMatrix(PdfTransform value) {
        // Setting null goes back to the matrix derived from the bounds.
        transformationMatrix = value;
    }

    public EnumSet<TemplateKind> getKind() {
        return kind;
    }

    public void setKind(EnumSet<TemplateKind> kind) {
        this.kind = kind;
    }

    public boolean getTransparencyIsIsolated() {
        return transparencyIsIsolated;
    }

    public void setTransparencyIsIsolated(boolean value) {
        transparencyIsIsolated = value;
    }

    public boolean getTransparencyIsKnockout() {
        return transparencyIsKnockout;
    }

    public void setTransparencyIsKnockout(boolean value) {
        transparencyIsKnockout = value;
    }

    public TemplateColorSpaceKind getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(TemplateColorSpaceKind colorSpace) {
        this.colorSpace = colorSpace;
    }

    public String getICCResourceName() {
        return iccResourceName;
    }

    public void setICCResourceName(String name) {
        iccResourceName = name;
    }

    /**
     * Both are final and returned live, so callers fill them in place.
     */
    private final PageImportResourceInfo importResourceInfo = new PageImportResourceInfo();
    private final List<String> hiddenImportedFonts = new ArrayList<String>();

    /** Where imported content came from and the resources it refers to. */
    public PageImportResourceInfo getImportResourceInfo() {
        return importResourceInfo;
    }

    /** The names of the fonts that imported content uses by its own resources. */
    public List<String> getHiddenImportedFonts() {
        return hiddenImportedFonts;
    }
}
