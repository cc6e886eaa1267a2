/*
 * Draws a text annotation. The public renderAnnotation casts the data to TextData and stores it
 * and a rectangle in fields before calling the superclass version, and the protected hooks below
 * read those fields to paint fill, outline and text and to report their colors.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.TextData;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class TextRenderingEngine extends AnnotationRenderingEngine {
	
	TextData textData;
	Rectangle2D bounds;

	@Override
	public void renderAnnotation(AnnotationData annotationData, RenderEnvironment renderEnvironment)
			throws IOException {
		try {
			// Data that is not TextData fails as IllegalArgumentException rather than
			// ClassCastException.
			textData= (TextData) annotationData;
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException(messages);
		}
		
		
		// The origin comes from getBounds but the size from getWidth and getHeight, so fill and
		// outline can cover a different area than the bounds given to drawText.
		bounds = new Rectangle2D.Double(textData.getBounds().getX(),
				                                  textData.getBounds().getY(),
				                                  textData.getWidth(),
				                                  textData.getHeight());
		
		super.renderAnnotation(annotationData, renderEnvironment);
	}

	@Override
	protected void renderShadow() {
		// No shadow	
	}

	@Override
	protected void renderAnnotation() throws IOException {
		drawFill(bounds, textData.getFill());
		drawOutline(bounds, textData.getOutline());
		drawText(textData.getText(), 
				textData.getFont(), 
				textData.getFontBrush(), 
				textData.getBounds(), 
				textData.getLocation(), 
				textData.getOutline().getWidth());
	}

	@Override
	protected int[] getAnnotationClrs() {
		
		// Order is font brush, fill, outline.
		return new int[] {
				getColorIndex(textData.getFontBrush().getColor()),
				getColorIndex(textData.getFill().getColor()),
				getColorIndex(textData.getOutline().getColor())	       
		};
	}
    private static final String messages = "";
}
