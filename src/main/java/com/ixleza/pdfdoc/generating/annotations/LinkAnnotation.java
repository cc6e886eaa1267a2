/*
 * Models a link annotation: bounds, a collection of quadrilateral regions, a highlight appearance,
 * and optional click actions. Every constructor starts with an empty region collection and the
 * INVERT highlight. The URI and page-index constructors wrap their target in an action and
 * delegate to the action constructor, which adds that action as the click action. Import reads the
 * highlight mode and quad points from a PageMemo, and projection writes them back and widens the
 * bounds to cover the regions.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.actions.PdfDestination;
import com.ixleza.pdfdoc.actions.PdfURIAction;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateralCollection;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.ActionTarget;
import com.ixleza.pdfdoc.midlevel.PageMemo;
import com.ixleza.pdfdoc.midlevel.PageNode;
import com.ixleza.products.AtalaInternal;

import java.net.URI;

/** Link annotation: a clickable page region that runs actions, jumps to a page location or follows an external URI.
 *    */
@SuppressWarnings("nls")
public class LinkAnnotation extends BaseAnnotation { 
	private PdfQuadrilateralCollection regions;
	private LinkHighlightAppearance highlightAppearance;
	
	/**
	 * Used as the exception message when the action constructor receives a null action.
	 */
	private static final String nullActionMessage;

	static {
		// the message is stored XOR-scrambled with a five-value key
		int[] key = {98, 92, 15, 3, 37};
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
		}
		nullActionMessage = new String(chars).intern();
	}

	
	// Composes empty link annotation
	public LinkAnnotation() {this(PdfBounds.empty()); }

	/** Composes annotation which contains no action to execute on click
	 * 
	 * @param bounds
	 */
	public LinkAnnotation(PdfBounds bounds) {
		// A link built this way has no click actions.
		this.setBounds(bounds);
		this.storeRegions(new PdfQuadrilateralCollection());
		this.setHighlightAppearance(LinkHighlightAppearance.INVERT);
	}

	/** Composes simple link with specified bounds and external URI to follow on click
	 * 
	 * @param bounds
	 * @param remoteTarget
	 */
	public LinkAnnotation(PdfBounds bounds, URI remoteTarget) {
		this(bounds, new PdfURIAction(remoteTarget));
	}
	
	/** Composes simple link with specified bounds and internal page location to jump on click
	 * 
	 * @param bounds
	 * @param targetPageIndex
	 */
	public LinkAnnotation(PdfBounds bounds, int targetPageIndex) {
		// The page index becomes a destination action from PdfDestination.fitBoundsWidthAction,
		// which is then handled like any other action.
		this(bounds, PdfDestination.fitBoundsWidthAction(targetPageIndex, null));
	}
	
	/** Composes link with bounds and action
	 * 
	 * @param bounds
	 * @param actionToExecute
	 */
	public LinkAnnotation(PdfBounds bounds, PdfAction actionToExecute) {
		// The null check comes before any field is set.
		if (actionToExecute == null) {
			throw new IllegalArgumentException(nullActionMessage);
		}
		this.setBounds(bounds);
		this.storeRegions(new PdfQuadrilateralCollection());
		this.setHighlightAppearance(LinkHighlightAppearance.INVERT);
		// The click action list receives exactly this one action.
		this.getClickActions().add(actionToExecute);
	}
	
	@AtalaInternal
	@Override public ActionTarget makeFinalAnnot() {
		return new PageMemo();
	}
	
	@AtalaInternal
	@Override public void initializeFromMLAnnot(
											PdfGeneratedPage ownerPage,
											GlobalResources resources,
											DocumentReader dr,
											PageNode importPage,
											ActionTarget mlAnnot,
											ImportedObjectManager srcObjMan) {
	throwOnIncorrectAnnotationType(mlAnnot, PageMemo.class);
	
		super.initializeFromMLAnnot(ownerPage, resources, dr, importPage, mlAnnot,
				srcObjMan);
		PageMemo mlLinkAnnot = 
			(PageMemo) TypeCast.as(mlAnnot, PageMemo.class);
		
		this.setHighlightAppearance(LinkHighlightAppearance.fromMLAnnotationHighlightMode(mlLinkAnnot.getH()));
		// Quad points are added into the existing region collection; the collection itself is not
		// replaced.
		this.getRegions().populate(mlLinkAnnot.getQuadPoints());
	
	}
	
	@AtalaInternal
	@Override public void projectProperties(ActionTarget intermediateAnnot,
			PdfPageRenderer rdr, ProjectionContext projectCtx) {
		throwOnIncorrectAnnotationType(intermediateAnnot, PageMemo.class);
		super.projectProperties(intermediateAnnot, rdr, projectCtx);
		PageMemo mlLinkAnnot = 
				(PageMemo) TypeCast.as(intermediateAnnot, PageMemo.class);
		
		mlLinkAnnot.setH(this.getHighlightAppearance().toMLAnnotationHighlightMode());
		// The region quadrilaterals are flattened into the PageMemo's quad point array.
		mlLinkAnnot.setQuadPoints(this.getRegions().toDoubleArray());
		// When the projected quad point array is non-null, this annotation's bounds are widened by
		// TextMarkupAnnotation.expandBounds to cover the regions. When it is null, the bounds stay
		// as they are.
		if (mlLinkAnnot.getQuadPoints() != null )
			this.setBounds(TextMarkupAnnotation.expandBounds(this
					.getBounds(), getRegions()));
		
		
	}

	public final PdfQuadrilateralCollection getRegions() { return this.regions; }
	/**
	 * Private and without a read-only check; the region collection is only assigned in the
	 * constructors.
	 */
	private final void storeRegions(PdfQuadrilateralCollection regions){ this.regions = regions;}

	public final LinkHighlightAppearance getHighlightAppearance() { return readHighlightAppearance(); }
	public final void setHighlightAppearance(LinkHighlightAppearance highlightAppearance) { storeHighlightAppearance(throwIfReadOnly( highlightAppearance)); }
	private final LinkHighlightAppearance readHighlightAppearance() { return highlightAppearance;}
	private void storeHighlightAppearance(LinkHighlightAppearance highlightAppearance) { this.highlightAppearance = highlightAppearance; }

}
