/*
 * Models a text markup annotation as a markup kind plus a collection of quadrilaterals that mark
 * the covered regions. The kind decides the subtype of the TextMarkupAnnot that makeFinalAnnot
 * creates. initializeFromMLAnnot reads the kind and QuadPoints from an imported annotation, and
 * projectProperties writes the regions back as QuadPoints. The region collection is created once
 * in the constructor and has no public setter, so callers edit it in place through getRegions. The
 * static expandBounds derives a rectangle from given bounds and a set of quadrilaterals.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateral;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateralCollection;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.ActionTarget;
import com.ixleza.pdfdoc.midlevel.TextMarkupAnnot;
import com.ixleza.pdfdoc.midlevel.PageNode;
import com.ixleza.products.AtalaInternal;

public class TextMarkupAnnotation extends BaseMarkupAnnotation
{
    private TextMarkupKind markupKind;
    private PdfQuadrilateralCollection regions;
    
    public TextMarkupAnnotation()
    {
        // Defaults the kind to HIGHLIGHT.
        this(TextMarkupKind.HIGHLIGHT);
    }
    
    public TextMarkupAnnotation(TextMarkupKind markupKind)
    {
        // The regions are created before setMarkupKind runs, and writeRegions is called nowhere
        // else, so getRegions never returns null.
        this.writeRegions(new PdfQuadrilateralCollection());
        this.setMarkupKind(markupKind);
    }
    
    @Override
    @AtalaInternal
    public ActionTarget makeFinalAnnot()
    {
        // Reads the current kind, so a kind changed after construction changes the subtype of the
        // created annotation.
        return new TextMarkupAnnot(this.getMarkupKind().toMLAnnotSubType());
    }
    
    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(
        PdfGeneratedPage page, 
        GlobalResources globals, 
        DocumentReader importDoc, 
        PageNode importPage, 
        ActionTarget importAnnot, 
        ImportedObjectManager importObjects)
    {
        // The type check runs before the base initialization, so a wrong type fails before any
        // state is copied.
        this.throwOnIncorrectAnnotationType(importAnnot, TextMarkupAnnot.class);
        super.initializeFromMLAnnot(page, globals, importDoc, importPage, importAnnot, importObjects);
        TextMarkupAnnot markupAnnot = (TextMarkupAnnot)TypeCast.as(importAnnot, TextMarkupAnnot.class);
        this.setMarkupKind(TextMarkupKind.fromMLAnnotSubType(markupAnnot.getSubtype()));
        this.getRegions().populate(markupAnnot.getQuadPoints());
        // When the imported annotation yields no quadrilaterals, the whole bounds become the
        // single region, so the regions are not empty after an import.
        if (this.getRegions().size() == 0)
        {
            this.getRegions().add(new PdfQuadrilateral(this.getBounds()));
        }
    }
    
    @Override
    @AtalaInternal
    public void projectProperties(
        ActionTarget convertedAnnot, 
        PdfPageRenderer projectTo, 
        ProjectionContext projectCtx)
    {
        this.throwOnIncorrectAnnotationType(convertedAnnot, TextMarkupAnnot.class);
        super.projectProperties(convertedAnnot, projectTo, projectCtx);
        TextMarkupAnnot converted = (TextMarkupAnnot)TypeCast.as(convertedAnnot, TextMarkupAnnot.class);
        // Flattens every region into the QuadPoints array of the converted annotation.
        converted.setQuadPoints(this.getRegions().toDoubleArray());
    }

    /**
     * Starts from the two corners of currentBounds and passes them through each quadrilateral's
     * lowerBound and upperBound in turn. It builds the result from the final pair, with width ub.x
     * - lb.x and height ub.y - lb.y. For example, lb (0, -5) and ub (15, 10) give bounds at (0,
     * -5) sized 15 by 15. With no quadrilaterals, the corners of currentBounds are used unchanged.
     */
    @AtalaInternal
    public static PdfBounds expandBounds(PdfBounds currentBounds, PdfQuadrilateralCollection quads)
    {
        PdfPoint lb = currentBounds.lowerBound();
        PdfPoint ub = currentBounds.upperBound();
        for (PdfQuadrilateral q : quads)
        {
            lb = q.lowerBound(lb);
            ub = q.upperBound(ub);
        }
        return new PdfBounds(lb.getX(), lb.getY(), ub.getX() - lb.getX(), ub.getY() - lb.getY());
    }
    
    private TextMarkupKind readMarkupKind()
    {
        return this.markupKind;
    }
    
    private void writeMarkupKind(TextMarkupKind value)
    {
        this.markupKind = value;
    }
    
    public final TextMarkupKind getMarkupKind()
    {
        return this.readMarkupKind();
    }
    
    public final void setMarkupKind(TextMarkupKind value)
    {
        value = this.throwIfReadOnly(value);
        this.writeMarkupKind(value);
    }
    
    public final PdfQuadrilateralCollection getRegions()
    {
        return this.regions;
    }
    
    private final void writeRegions(PdfQuadrilateralCollection value)
    {
        this.regions = value;
    }
}
