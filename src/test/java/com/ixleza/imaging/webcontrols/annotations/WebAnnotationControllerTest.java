/*
 * Renders text annotations to images with WebAnnotationController and inspects the size, pixel
 * format and pixel colours of the result.
 */
package com.ixleza.imaging.webcontrols.annotations;

import com.ixleza.annotate.Styles;
import com.ixleza.annotate.TextData;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * S8: annotation thumbnail. The property names read through PropertyAccessor.fromName are hidden
 * (""), so no property is found: the semi-transparent brush copy (WebAnnotationController:41-42)
 * and the pen-only partial copy (:76) are skipped, and the annotation is drawn as it is.
 */
class WebAnnotationControllerTest {
	@Test
	void thumbnailShowsTheAnnotationAtTheImageOrigin() throws Exception {
		TextData text = Styles.text("Hi", 120, 80, 50, 30, new Color(0, 255, 0), new Color(0, 0, 255), 2, new Color(0, 0, 0));
		// The image takes the annotation's 50×30 size and not its 120,80 placement, so the shape
		// begins at pixel 0,0.
		AtalaImage img = new WebAnnotationController().createAnnotationImage(text);
		assertEquals(50, img.getWidth());
		assertEquals(30, img.getHeight());
		assertEquals(PixelFormat.PIXEL_32BPP_BGRA, img.getPixelFormat());
		BufferedImage bi = img.toBufferedImage();
		// 45,25 lies inside the shape and away from the 2-pixel outline, so it shows the fill
		// colour.
		assertEquals(0xFF00FF00, bi.getRGB(45, 25), "fill at full alpha: the brush copy is skipped");
		// Columns 0 and 49 are the first and last of the 50-pixel width, where the outline is
		// drawn.
		assertEquals(0xFF0000FF, bi.getRGB(0, 15), "outline on the left edge");
		assertEquals(0xFF0000FF, bi.getRGB(49, 15), "outline on the right edge");
		assertEquals(new Color(0, 255, 0), text.getFill().getColor(), "the input keeps its brush");
	}

	@Test
	void emptyAnnotationGivesA64By64Image() throws Exception {
		// With zero width and height, the controller falls back to a 64×64 image rather than an
		// empty one.
		TextData text = Styles.text("", 5, 5, 0, 0, new Color(0, 255, 0), new Color(0, 0, 255), 1, new Color(0, 0, 0));
		AtalaImage img = new WebAnnotationController().createAnnotationImage(text);
		assertEquals(64, img.getWidth());
		assertEquals(64, img.getHeight());
	}
}
