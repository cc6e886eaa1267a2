/*
 * Renders TextData annotations with TextRenderingEngine into BufferedImage targets and checks
 * pixels. It looks for the outline on the box edges, the fill inside and black text only within
 * the box, palette indices on an indexed target, refusal of other annotation types, and horizontal
 * mirroring. count tallies exact ARGB matches in a rectangle whose end coordinates are exclusive.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.LayerData;
import com.ixleza.annotate.MirrorDirection;
import com.ixleza.annotate.Styles;
import com.ixleza.annotate.TextData;
import com.ixleza.imaging.Color;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** C8: render a text annotation (fill, outline, text; no shadow). The wrong-type message is hidden (""). */
class TextRenderingEngineTest {
	private static final Color RED = new Color(255, 0, 0);
	private static final Color BLUE = new Color(0, 0, 255);
	private static final Color BLACK = new Color(0, 0, 0);

	/**
	 * Counts pixels in [x0, x1) by [y0, y1) whose getRGB equals argb exactly, alpha included, so
	 * anti-aliased pixels of other values are not counted.
	 */
	private static int count(BufferedImage img, int x0, int y0, int x1, int y1, int argb) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (img.getRGB(x, y) == argb)
					n++;
		return n;
	}

	@Test
	void fillInsideOutlineOnTheEdgeTextInTheBox() throws Exception {
		// The box starts at (10, 10) and is 80 wide and 40 high, so it covers x 10 to 89 and y 10
		// to 49; the fill is red, the outline blue and 3 wide, the text black.
		TextData text = Styles.text("Hello", 10, 10, 80, 40, RED, BLUE, 3, BLACK);
		// The registrar maps TextData to its engine; LayerData gets null, as checked further down.
		AnnotationRenderingEngine engine = RenderingEngineRegistrar.getInstance().getRenderingEngine(TextData.class);
		assertInstanceOf(TextRenderingEngine.class, engine);
		BufferedImage img = new BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB);
		engine.renderAnnotation(text, new BufferedImageRenderEnvironment(img));

		// 0 is fully transparent black, the starting value of a TYPE_INT_ARGB image.
		assertEquals(0, img.getRGB(5, 5), "outside the bounds stays clear");
		// 0xFF0000FF is opaque blue in ARGB, the outline colour.
		assertEquals(0xFF0000FF, img.getRGB(10, 30), "left edge");
		assertEquals(0xFF0000FF, img.getRGB(89, 30), "right edge");
		assertEquals(0xFF0000FF, img.getRGB(50, 49), "bottom edge");
		// 0xFFFF0000 is opaque red, the fill colour.
		assertEquals(0xFFFF0000, img.getRGB(80, 45), "fill inside");
		// The rectangle is inset 3 pixels, the outline width, from each side of the box, so black
		// counted here is text rather than border.
		int ink = count(img, 13, 13, 87, 47, 0xFF000000);
		assertTrue(ink > 20, "text pixels: " + ink);
		// Rows 0 to 9 and 50 to 59 lie above and below the box; no opaque black may appear there.
		assertEquals(0, count(img, 0, 0, 100, 10, 0xFF000000) + count(img, 0, 50, 100, 60, 0xFF000000), "no text outside the box");
	}

	@Test
	void colourIndicesComeFromThePaletteOfTheTarget() throws Exception {
		TextData text = Styles.text("x", 0, 0, 20, 20, RED, BLUE, 1, BLACK);
		// The palette has entry 0 black, 1 red, 2 blue and 3 white.
		byte[] r = { 0, (byte) 255, 0, (byte) 255 }, g = { 0, 0, 0, (byte) 255 }, b = { 0, 0, (byte) 255, (byte) 255 };
		BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 4, r, g, b));
		TextRenderingEngine engine = new TextRenderingEngine();
		engine.renderAnnotation(text, new BufferedImageRenderEnvironment(img));
		// The indices found are 0, 1 and 2, the black, red and blue entries; white (3) is not
		// among them.
		assertArrayEquals(new int[] { 0, 1, 2 }, engine.getAnnotationClrs());
		engine.renderAnnotation(text, new BufferedImageRenderEnvironment(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB)));
		// An ARGB target has no palette, so each index comes back as -1; the same engine
		// overwrites the indices from its earlier call.
		assertArrayEquals(new int[] { -1, -1, -1 }, engine.getAnnotationClrs());
	}

	@Test
	void rejectsOtherAnnotationsAndDrawsMirroredAboutTheCentre() throws Exception {
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new TextRenderingEngine().renderAnnotation(new LayerData(), new BufferedImageRenderEnvironment(img)));
		assertEquals("", e.getMessage());
		assertNull(RenderingEngineRegistrar.getInstance().getRenderingEngine(LayerData.class));

		// text starts at the left; mirrored horizontally about the centre it ends at the right
		Color clear = new Color(0, 0, 0, 0);
		BufferedImage plain = new BufferedImage(60, 20, BufferedImage.TYPE_INT_ARGB);
		BufferedImage mirrored = new BufferedImage(60, 20, BufferedImage.TYPE_INT_ARGB);
		// Clear fill and outline with width 0, so only the glyphs put opaque black on the image.
		TextData text = Styles.text("II", 0, 0, 60, 20, clear, clear, 0, BLACK);
		new TextRenderingEngine().renderAnnotation(text, new BufferedImageRenderEnvironment(plain));
		// mirror changes the TextData itself, so the second render draws the mirrored annotation.
		text.mirror(MirrorDirection.HORIZONTAL, true);
		new TextRenderingEngine().renderAnnotation(text, new BufferedImageRenderEnvironment(mirrored));
		// Left and right thirds of 20 of the 60 pixels: the ink moves from the left third to the
		// right one.
		assertTrue(count(plain, 0, 0, 20, 20, 0xFF000000) > 0);
		assertEquals(0, count(plain, 40, 0, 60, 20, 0xFF000000));
		assertEquals(0, count(mirrored, 0, 0, 20, 20, 0xFF000000));
		assertTrue(count(mirrored, 40, 0, 60, 20, 0xFF000000) > 0);
	}
}
