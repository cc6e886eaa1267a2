/*
 * Base of the per-type drawing engines. renderAnnotation stores the environment, places the
 * annotation on its Graphics2D, then runs the subclass's shadow step and then its annotation step.
 * The protected helpers draw through that stored environment. An engine keeps the environment of
 * its last call, so one instance serves one annotation at a time.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationBrush;
import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.AnnotationFont;
import com.ixleza.annotate.AnnotationPen;
import com.ixleza.imaging.Color;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws one kind of annotation on a render environment: the annotation's transform, rotation
 * and mirroring are applied, then the shadow and the annotation are drawn.
 */
public abstract class AnnotationRenderingEngine {
	private RenderEnvironment environment;

	public void renderAnnotation(AnnotationData annotationData, RenderEnvironment renderEnvironment) throws IOException {
		// Stored first, because the subclass steps and every helper read the environment through
		// this field.
		environment = renderEnvironment;
		Graphics2D g = renderEnvironment.getGraphics();
		// Restoring the saved transform in finally keeps this annotation's rotation and mirroring
		// out of the next drawing, even when a step throws.
		AffineTransform saved = g.getTransform();
		try {
			g.transform(annotationTransform(annotationData));
			renderShadow();
			renderAnnotation();
		} finally {
			g.setTransform(saved);
		}
	}

	protected abstract void renderShadow() throws IOException;

	protected abstract void renderAnnotation() throws IOException;

	/** The palette indices of the colours the annotation uses. */
	protected abstract int[] getAnnotationClrs();

	protected RenderEnvironment getRenderEnvironment() {
		return environment;
	}

	private static AffineTransform annotationTransform(AnnotationData data) {
		// The annotation's own transform is copied and applied last. A point is first shifted so
		// the box centre becomes the origin, then mirrored, rotated and shifted back. For example,
		// bounds (10, 20, 100, 50) have centre (60, 45), so a horizontal mirror sends x = 10 to x
		// = 110.
		AffineTransform t = data.getTransform() == null ? new AffineTransform() : new AffineTransform(data.getTransform());
		Rectangle2D b = data.getBounds();
		t.translate(b.getCenterX(), b.getCenterY());
		t.rotate(Math.toRadians(data.getRotation()));
		t.scale(data.isMirroredHorizontally() ? -1 : 1, data.isMirroredVertically() ? -1 : 1);
		t.translate(-b.getCenterX(), -b.getCenterY());
		return t;
	}

	protected void drawFill(Rectangle2D bounds, AnnotationBrush brush) {
		if (brush == null || brush.getColor() == null)
			return;
		Graphics2D g = environment.getGraphics();
		g.setPaint(toAwtColor(brush.getColor()));
		g.fill(bounds);
	}

	/** Strokes the outline inside the bounds, the pen's width wide, unshifted by stroke normalisation. */
	protected void drawOutline(Rectangle2D bounds, AnnotationPen pen) {
		if (pen == null || pen.getColor() == null || pen.getWidth() <= 0)
			return;
		Graphics2D g = environment.getGraphics();
		// Insetting by half the width keeps the stroke inside the bounds. Bounds 0,0,100,50 with a
		// pen width of 4 give the rectangle 2,2,96,46, whose stroke covers 0 to 100 across and 0
		// to 50 down.
		double half = pen.getWidth() / 2.0;
		g.setPaint(toAwtColor(pen.getColor()));
		g.setStroke(new BasicStroke(pen.getWidth()));
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.draw(new Rectangle2D.Double(bounds.getX() + half, bounds.getY() + half,
				bounds.getWidth() - pen.getWidth(), bounds.getHeight() - pen.getWidth()));
	}

	/**
	 * Draws the text from the location, inset on every side, wrapped to the width of the bounds
	 * and clipped to them; a line break starts a new line.
	 */
	protected void drawText(String text, AnnotationFont font, AnnotationBrush brush, Rectangle2D bounds, Point2D location, float inset) {
		if (text == null || text.length() == 0 || font == null || brush == null || brush.getColor() == null)
			return;
		// The box starts at location, not at the corner of the bounds, and takes only its size
		// from bounds. For example, an inset of 5 on a 100 by 40 box leaves 90 by 30.
		Rectangle2D area = new Rectangle2D.Double(location.getX() + inset, location.getY() + inset,
				bounds.getWidth() - 2 * inset, bounds.getHeight() - 2 * inset);
		if (area.getWidth() <= 0 || area.getHeight() <= 0)
			return;
		Graphics2D g = environment.getGraphics();
		Shape clip = g.getClip();
		// clip intersects with any clip already set, and the old clip is put back at the end.
		g.clip(area);
		g.setPaint(toAwtColor(brush.getColor()));
		Map<TextAttribute, Object> attributes = fontAttributes(font);
		float y = (float) area.getY();
		// The -1 limit keeps trailing empty strings, so text ending in a line break still advances
		// one more line.
		for (String line : text.split("\n", -1)) {
			// An empty line only moves y down by the font's line height, since AttributedString
			// rejects attributes on empty text.
			if (line.length() == 0) {
				y += g.getFontMetrics(new Font(attributes)).getHeight();
				continue;
			}
			LineBreakMeasurer measurer = new LineBreakMeasurer(new AttributedString(line, attributes).getIterator(), g.getFontRenderContext());
			while (measurer.getPosition() < line.length()) {
				TextLayout layout = measurer.nextLayout((float) area.getWidth());
				// y moves down by the ascent to the baseline before drawing and by the descent
				// plus leading after, so lines stack without overlap. Lines past the bottom are
				// still laid out but are clipped.
				y += layout.getAscent();
				layout.draw(g, (float) area.getX(), y);
				y += layout.getDescent() + layout.getLeading();
			}
		}
		g.setClip(clip);
	}

	/**
	 * The index of the palette entry nearest to the colour, or -1 if the target has no palette.
	 */
	protected int getColorIndex(Color color) {
		ColorModel model = environment.getColorModel();
		if (color == null || !(model instanceof IndexColorModel))
			return -1;
		IndexColorModel palette = (IndexColorModel) model;
		int best = -1;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < palette.getMapSize(); i++) {
			long r = palette.getRed(i) - color.getR();
			long gr = palette.getGreen(i) - color.getG();
			long b = palette.getBlue(i) - color.getB();
			long a = palette.getAlpha(i) - color.getA();
			// Squared distance over red, green, blue and alpha. The strict < keeps the lowest
			// index on ties, and an empty palette leaves -1.
			long distance = r * r + gr * gr + b * b + a * a;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}

	private static java.awt.Color toAwtColor(Color c) {
		return new java.awt.Color(c.getR(), c.getG(), c.getB(), c.getA());
	}

	private static Map<TextAttribute, Object> fontAttributes(AnnotationFont font) {
		Map<TextAttribute, Object> a = new HashMap<TextAttribute, Object>();
		if (font.getName() != null)
			a.put(TextAttribute.FAMILY, font.getName());
		a.put(TextAttribute.SIZE, font.getSize());
		a.put(TextAttribute.WEIGHT, font.getBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		a.put(TextAttribute.POSTURE, font.getItalic() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		if (font.getUnderline())
			a.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		if (font.getStrikeout())
			a.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		return a;
	}
}
