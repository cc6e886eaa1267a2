/*
 * Models a line annotation: two end points, an ending style for each end, leader line lengths and
 * offset, and caption settings. initializeFromMLAnnot copies these values in from an
 * MLLineAnnotation, and projectProperties writes them back out to one, using the same layout for
 * the L, LE and CO arrays. The start and end setters recompute the annotation bounds, so the
 * bounds follow the line. validateProperties reports a leader line extension without a leader line
 * length, with LeaderLineRepair as the fix.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.DelayableObject;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.ActionTarget;
import com.ixleza.pdfdoc.midlevel.MLLineAnnotation;
import com.ixleza.pdfdoc.midlevel.PageNode;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/** Line annotation with line endings, optional leader lines and an optional caption.
 */
@SuppressWarnings("nls")
public class LineAnnotation extends BaseMarkupAnnotation{
	/**
	 * Not interpreted here; it is read from the imported annotation and written back unchanged
	 * during projection.
	 */
	private DelayableObject measure;
	private PdfPoint startPt;
	private PdfPoint endPt;
	private LineUsageKind usage;
	/**
	 * Index 0 is the start ending and index 1 the end ending, matching the order of the LE list in
	 * initializeFromMLAnnot and projectProperties.
	 */
	private LineEndingKind[] lineEnding = new LineEndingKind[] {LineEndingKind.NONE, LineEndingKind.NONE};
	private double leaderLineLength;
	private double leaderLineExtensionLength;
	private double leaderLineOffset;
	private boolean isCaptioned;
	/**
	 * While this equals PdfPoint.empty(), projectProperties writes no CO entry.
	 */
	private PdfPoint captionOffset = PdfPoint.empty();
	private CaptionPositionKind captionPositioning = CaptionPositionKind.INLINE;

	/**
	 * Entries 0 to 2 are the consequence, the description and the first text of the leader line
	 * problem. Entry 3 is the message for a negative extension length.
	 */
	private static final String[] messages;

	static {
		// the messages are stored XOR-scrambled with a five-value key
		int[] key = {113, 76, 54, 111, 79};
		String[] encoded = {"", "", "", ""};
		messages = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
			}
			messages[index] = new String(chars).intern();
		}
	}
	
	/** Constructs instance of LineAnnotation with line usage */

	public LineAnnotation() {
		// The usage passes through setUsage, so the read-only check also runs during construction.
		this.setUsage(LineUsageKind.LINE);
	}
	
	/** Constructs instance of LineAnnotation by specifying two points of line, with default line usage.
	 */
	public LineAnnotation(PdfPoint startPoint, PdfPoint endPoint) {
		this.setUsage(LineUsageKind.LINE);
		// The fields are set directly first so that the bounds update inside setStartPt already
		// sees both points. Without this, that first update would return early because endPt is
		// still null.
		this.startPt = startPoint;
		this.endPt = endPoint;
		this.setStartPt(startPoint); //yes, seter runs update bounds
		this.setEndPt(endPoint);
	}
	
	@AtalaInternal
	@Override public ActionTarget makeFinalAnnot() {
		return new MLLineAnnotation();
	}
	
	@Override protected void validateProperties(ProblemList problems,
										PageRepairContext context) {
	    super.validateProperties(problems, context);
	    
	    // An extension length only counts together with a leader line length. For example, LLE 5
	    // with LL 0 raises a minor problem, but LLE 0 raises nothing whatever LL is.
	    if (getLeaderLineExtensionLength() > 0.0) {
	    	if (getLeaderLineLength() == 0.0) {
	    		problems.add(new AnnotationPropertyProblem(this, 
	    				messages[2],
	    				messages[1],
	    				PdfRepairConsequences.minor(messages[0]),
	    				context,
	    				new LeaderLineRepair(this)));
	    	}
	    }
	}
	@AtalaInternal
	@Override public void initializeFromMLAnnot(
										PdfGeneratedPage ownerPage,
										GlobalResources resources,
										DocumentReader dr,
										PageNode importPage,
										ActionTarget mlAnnot,
										ImportedObjectManager srcObjMan) {
		// The type check runs before the superclass import and the cast, so a wrong annotation
		// type fails before any state is copied.
		throwOnIncorrectAnnotationType(mlAnnot, MLLineAnnotation.class);
		super.initializeFromMLAnnot(ownerPage, resources, dr, importPage, mlAnnot,
				srcObjMan);
		MLLineAnnotation mlLineAnnot = (MLLineAnnotation) TypeCast.as(mlAnnot, MLLineAnnotation.class);
		this.measure = mlLineAnnot.getMeasure();
		//line vertices
		this.setStartPt(new PdfPoint(mlLineAnnot.getL()[0], mlLineAnnot.getL()[1]));
		this.setEndPt(new PdfPoint(mlLineAnnot.getL()[2], mlLineAnnot.getL()[3]));
		this.setUsage(LineUsageKind.fromMLAnnotIntent(mlLineAnnot.getIT()));
		
		// Without an LE entry, both endings keep their current values, which are NONE on a new
		// instance.
		if (mlLineAnnot.getLE() != null) {
		this.getLineEnding()[0] = PolygonAnnotation.lineEndingFromML(mlLineAnnot.getLE(), 0);
		this.getLineEnding()[1] = PolygonAnnotation.lineEndingFromML(mlLineAnnot.getLE(), 1);
		}
		
		
		this.setLeaderLineLength(mlLineAnnot.getLL());
		// This setter rejects a negative value, so an imported negative LLE makes the import throw
		// IllegalArgumentException.
		this.setLeaderLineExtensionLength(mlLineAnnot.getLLE());
		this.setLeaderLineOffset(mlLineAnnot.getLLO());
		this.setIsCaptioned(mlLineAnnot.getCap());
		
		
		this.setCaptionPositioning(CaptionPositionKind.fromMLCapPosition(mlLineAnnot.getCP()));
		// Without CO, the method returns here and the caption offset keeps its current value. A CO
		// array is used only when it holds exactly two numbers.
		if (mlLineAnnot.getCO() == null) return;
		
		
		if (mlLineAnnot.getCO().length == 2 ) this.setCaptionOffset(new PdfPoint(mlLineAnnot.getCO()[0], mlLineAnnot.getCO()[1]));
		
		
	}
	
	
	@AtalaInternal
	@Override public void projectProperties(ActionTarget intermediateAnnot,
									PdfPageRenderer rdr,
									ProjectionContext projectCtx) {
		throwOnIncorrectAnnotationType(intermediateAnnot, MLLineAnnotation.class);
		
		super.projectProperties(intermediateAnnot, rdr, projectCtx);
		
		MLLineAnnotation mlLineAnnot = (MLLineAnnotation) TypeCast.as(intermediateAnnot, MLLineAnnotation.class);

		mlLineAnnot.setMeasure(this.measure);
		//vertices
		mlLineAnnot.setL(new double[4]);
		mlLineAnnot.getL()[0] = getStartPt().getX();
		mlLineAnnot.getL()[1] = getStartPt().getY();
		mlLineAnnot.getL()[2] = getEndPt().getX();
		mlLineAnnot.getL()[3] = getEndPt().getY();
		
		// The list is cleared first, so repeated projections always leave exactly two entries,
		// start then end.
		mlLineAnnot.getLE().clear();
		mlLineAnnot.getLE().add(getLineEnding()[0].toMLLineEndingStyle());
		mlLineAnnot.getLE().add(getLineEnding()[1].toMLLineEndingStyle());

		
		mlLineAnnot.setLL(this.getLeaderLineLength());
		mlLineAnnot.setLLE(this.getLeaderLineExtensionLength());
		mlLineAnnot.setLLO(this.getLeaderLineOffset());
		mlLineAnnot.setCap(this.getIsCaptioned());
		
		
		mlLineAnnot.setCP(getCaptionPositioning().toMLCapPosition());
		// This mirrors the import: an empty offset becomes a null CO, and any other offset becomes
		// a two-element array.
		mlLineAnnot.setCO(!PdfPoint.empty().equals(getCaptionOffset()) ? new double[] {getCaptionOffset().getX(), getCaptionOffset().getY()} : null);

		
	}

	/**
	 * Sets the bounds to the axis-aligned box spanned by the two points, so the points may be
	 * given in any order. While either point is null, the bounds are left untouched.
	 */
	private void updateBounds() {
		
		if (getStartPt() == null || getEndPt() == null)
			return;
		
		//Calc bounds according to annotation coordinates
		setBounds(
				new PdfBounds(Math.min(getStartPt().getX(), getEndPt().getX()), 
						Math.min(getStartPt().getY(), getEndPt().getY()),
						Math.abs(getEndPt().getX() - getStartPt().getX()),
						Math.abs(getEndPt().getY() - getStartPt().getY())));

	}
	
	public final LineUsageKind getUsage() { return readUsage(); }
	/**
	 * throwIfReadOnly returns its argument after the read-only check, so the value passes straight
	 * into the private store method.
	 */
	public final void setUsage(LineUsageKind usage) { storeUsage(throwIfReadOnly(usage));}
	private LineUsageKind readUsage() {return usage;}
	private void storeUsage(LineUsageKind usage) { this.usage = usage;}

	public final PdfPoint getStartPt() { return startPt;  }
	public final void setStartPt(PdfPoint startPt) { this.startPt = throwIfReadOnly(startPt); updateBounds();}

	public final PdfPoint getEndPt() { return endPt; }
	public final void setEndPt(PdfPoint endPt) { this.endPt = throwIfReadOnly(endPt); updateBounds();}
	
	/**
	 * Returns the live array, so callers such as initializeFromMLAnnot write endings into it
	 * directly, without the read-only check.
	 */
	public final LineEndingKind[] getLineEnding() { return lineEnding; }

	public final double getLeaderLineLength() { return readLeaderLineLength(); }
	public final void setLeaderLineLength(double leaderLineLength) { storeLeaderLineLength(throwIfReadOnly(leaderLineLength));}
	private double readLeaderLineLength() { return leaderLineLength; }
	private void storeLeaderLineLength(double leaderLineLength) { this.leaderLineLength = leaderLineLength; }
	
	public final double getLeaderLineExtensionLength() { return leaderLineExtensionLength; }
	public final void setLeaderLineExtensionLength(double leaderLineExtensionLength) {
	
		throwIfReadOnly(leaderLineExtensionLength);	
		// The read-only check runs before the range check. Zero is allowed; only values below zero
		// throw.
		if (leaderLineExtensionLength < 0) throw new IllegalArgumentException(messages[3]);
		
		this.leaderLineExtensionLength = leaderLineExtensionLength; 
	
	}

	public final double getLeaderLineOffset() { return readLeaderLineOffset(); }
	public final void setLeaderLineOffset(double leaderLineOffset) { storeLeaderLineOffset(throwIfReadOnly(leaderLineOffset));  }
	private double readLeaderLineOffset() { return leaderLineOffset; }
	private void storeLeaderLineOffset(double leaderLineOffset) {this.leaderLineOffset = leaderLineOffset;}

	public final boolean getIsCaptioned() { return readIsCaptioned(); }
	public final void setIsCaptioned(boolean isCaptioned) { storeIsCaptioned(throwIfReadOnly(isCaptioned)); }
	private boolean readIsCaptioned() { return isCaptioned;	}
	private void storeIsCaptioned(boolean isCaptioned) { this.isCaptioned = isCaptioned; }

	public final PdfPoint getCaptionOffset() { return readCaptionOffset(); }
	public final void setCaptionOffset(PdfPoint captionOffset) { storeCaptionOffset(throwIfReadOnly(captionOffset)); }
	private PdfPoint readCaptionOffset() {return captionOffset;}
	private void storeCaptionOffset(PdfPoint captionOffset) { this.captionOffset = captionOffset;}

	public final CaptionPositionKind getCaptionPositioning() { return readCaptionPositioning();}
	public final void setCaptionPositioning(CaptionPositionKind captionPositioning) { storeCaptionPositioning(throwIfReadOnly(captionPositioning)); }
	private CaptionPositionKind readCaptionPositioning() { return captionPositioning; }
	private void storeCaptionPositioning(CaptionPositionKind captionPositioning) {this.captionPositioning = captionPositioning;}

}
