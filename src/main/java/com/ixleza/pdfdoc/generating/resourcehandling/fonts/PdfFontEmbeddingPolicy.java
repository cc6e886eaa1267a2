package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * Pairs a font embedding action with an optional exception to throw.
 */
public class PdfFontEmbeddingPolicy {
	
	/**
	 * Instantiate a PdfFontEmbeddingPolicy with the given action.
	 * @param actionToTake the action to take
	 */
    public PdfFontEmbeddingPolicy(PdfFontEmbeddingAction actionToTake) {
    	this(actionToTake, null);
    }

	/**
	 * Instantiate a PdfFontEmbeddingPolicy with the given action and exception.
	 * @param actionToTake the action to take
	 * @param exceptionToThrow the exception to throw, may be null
	 */
    public PdfFontEmbeddingPolicy(PdfFontEmbeddingAction actionToTake, RuntimeException exceptionToThrow) {
        setAction(actionToTake);
        setExceptionToThrow(exceptionToThrow);
    }
    
    public final PdfFontEmbeddingAction getAction() {
        return action;
    }

    public final void setAction(PdfFontEmbeddingAction action) {
        this.action = action;
    }

    public final RuntimeException getExceptionToThrow() {
        return exceptionToThrow;
    }

    public final void setExceptionToThrow(RuntimeException exceptionToThrow) {
        this.exceptionToThrow = exceptionToThrow;
    }
    
    private PdfFontEmbeddingAction action;
    private RuntimeException exceptionToThrow;
}
