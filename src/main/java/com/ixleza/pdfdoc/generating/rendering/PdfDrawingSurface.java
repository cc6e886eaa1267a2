/*
 * Declares the operations a renderer's surface must supply: building paths and rectangles,
 * stroking, filling, clipping, transforming, placing named images and templates, and marking
 * content. Each path, rectangle and placement method comes in three forms: plain, offset by a
 * point, or mapped through a transform.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

/**
 * The surface a page renderer draws paths, images and templates on. Drawing
 * happens between begin() and end().
 */
public abstract class PdfDrawingSurface {
    /**
     * PageContentContext offers drawingSurfaceBegun and drawingSurfaceEnded, which save and
     * restore the graphics state around a surface's drawing.
     */
    public abstract void begin();

    public abstract void end();

    public abstract void addPath(Iterable<PdfPathOperation> path);

    public abstract void addPath(Iterable<PdfPathOperation> path, PdfPoint offset);

    public abstract void addPath(Iterable<PdfPathOperation> path, PdfTransform transform);

    public abstract void addRect(PdfBounds bounds);

    public abstract void addRect(PdfBounds bounds, PdfPoint offset);

    public abstract void addRect(PdfBounds bounds, PdfTransform transform);

    public abstract void stroke(PdfLineStyle lineStyle, PdfColor color);

    public abstract void fill(PdfFillMethod fillMethod, PdfColor color);

    public abstract void fillAndStroke(PdfFillMethod fillMethod, PdfColor fillColor, PdfLineStyle lineStyle,
            PdfColor strokeColor);

    public abstract void clip(PdfFillMethod fillMethod);

    public abstract void clip(PdfFillMethod fillMethod, boolean preserve);

    public abstract void applyTransformation(PdfTransform transform);

    /**
     * Images and templates are named by their resource names, which PageContentContext checks in
     * referToImage and referToTemplate.
     */
    public abstract void placeImage(String name, String alternateColorSpaceName, PdfPoint location);

    public abstract void placeImage(String name, String alternateColorSpaceName, PdfBounds bounds);

    public abstract void placeImage(String name, String alternateColorSpaceName, PdfTransform transform);

    public abstract void placeTemplate(String name, PdfPoint location);

    public abstract void placeTemplate(String name, PdfBounds bounds);

    public abstract void placeTemplate(String name, PdfTransform transform);

    /**
     * Declared as a pair with endMarkedContent around content tagged with the purpose.
     */
    public abstract void beginMarkedContent(String purpose);

    public abstract void endMarkedContent();
}
