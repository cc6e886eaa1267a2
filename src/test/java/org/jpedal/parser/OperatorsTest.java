/*
 * Calls the parser's colour space, dash, q/Q stack and shading operators directly with operands
 * built here. Results are read from the GraphicsState, or from the calls a BaseDisplay recorded in
 * its items list. Resource colour spaces and shadings are put in ParserOptions' cache under a
 * number and a name before the operator looks them up by that name. The shading checks then paint
 * the resulting ShadedPaint into a BufferedImage and sample colours at chosen pixels.
 */
package org.jpedal.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;

import com.fenrevia.pdf.color.shading.ShadedPaint;
import org.jpedal.color.DefaultColorSpace;
import org.jpedal.color.DeviceCMYKColorSpace;
import org.jpedal.color.IndexedColorSpace;
import org.jpedal.color.PatternColorSpace;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.raw.ColorSpaceObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.color.ColorOperator;
import org.jpedal.parser.graphicsstate.GraphicsStateStack;
import org.jpedal.parser.shape.DashPatternParser;
import org.jpedal.parser.shape.ShadingOperator;
import org.jpedal.render.BaseDisplay;
import org.junit.jupiter.api.Test;

/**
 * J21: colour space operator, dash pattern, q/Q stack and shading operator on operands given here
 */
class OperatorsTest {

    /**
     * A store over an empty PdfObjectReader; every object the operators need is built inline here
     * rather than reached by reference.
     */
    private final ObjectStore store = new ObjectStore(new PdfObjectReader());

    @Test
    void colorSpaceSetInGraphicsState() {
        final GraphicsState gs = new GraphicsState();
        final ParserOptions options = new ParserOptions();

        //true sets the fill colour space, false the stroke one
        ColorOperator.applyColorSpace(true, "/DeviceRGB", gs, options, store, false, 0, new GraphicsStateParams(), false);
        assertTrue(gs.fillColorSpace instanceof DefaultColorSpace);
        ColorOperator.applyColorSpace(false, "DeviceCMYK", gs, options, store, false, 0, new GraphicsStateParams(), false);
        assertTrue(gs.strokeColorSpace instanceof DeviceCMYKColorSpace);
        // CMYK 0,1,1,0 is full magenta and yellow with no cyan or black, which converts to pure
        // red.
        gs.strokeColorSpace.setColor(new float[]{0, 1, 1, 0}, 4);
        assertEquals(Color.RED, gs.getStrokeColor());

        //a resource colour space: Indexed over RGB
        final ColorSpaceObject cs0 = new ColorSpaceObject("CS0");
        // Indexed over DeviceRGB with highest index 1 has two three-byte palette entries: 0 is
        // (0,255,0) green and 1 is (0,0,255) blue, so index 1 below gives blue.
        cs0.setDirectValue(List.of("Indexed", "DeviceRGB", 1, new byte[]{0, (byte) 255, 0, 0, 0, (byte) 255}));
        options.cacheObject(2, "CS0", cs0);
        ColorOperator.applyColorSpace(true, "CS0", gs, options, store, false, 0, new GraphicsStateParams(), false);
        assertTrue(gs.fillColorSpace instanceof IndexedColorSpace);
        gs.fillColorSpace.setColor(new float[]{1}, 1);
        assertEquals(Color.BLUE, gs.getFillColor());

        //a Separation spot colour: the tint goes through its (type 4) function into its green RGB alternate
        final PdfObject tint = new PdfObject();
        tint.put("FunctionType", 4);
        tint.put("Domain", List.of(0, 1));
        tint.put("Range", List.of(0, 1, 0, 1, 0, 1));
        // The PostScript function takes tint t to (1-t, 1, 1-t): 1 exch sub leaves 1-t, dup copies
        // it, and 1 exch puts the 1 between them. Tint 1 therefore gives (0, 1, 0), green.
        tint.stream = "{1 exch sub dup 1 exch}".getBytes();
        // Length must equal the byte count of the function's program stream.
        tint.put("Length", tint.stream.length);
        final ColorSpaceObject cs1 = new ColorSpaceObject("CS1");
        cs1.setDirectValue(List.of("Separation", "Spot", "DeviceRGB", tint));
        options.cacheObject(2, "CS1", cs1);
        ColorOperator.applyColorSpace(true, "CS1", gs, options, store, false, 0, new GraphicsStateParams(), false);
        gs.fillColorSpace.setColor(new float[]{1}, 1);
        assertEquals(Color.GREEN, gs.getFillColor());

        //Pattern gets the page transform and the graphics state
        ColorOperator.applyColorSpace(true, "Pattern", gs, options, store, false, 0, new GraphicsStateParams(), false);
        assertTrue(gs.fillColorSpace instanceof PatternColorSpace);
        assertSame(gs, ((PatternColorSpace) gs.fillColorSpace).gs);
    }

    @Test
    void expensiveColorSpacesAreNeverCachedBecauseOfHiddenString() {
        //ColorOperator caches ICC/DeviceN spaces only if the name does not contain strings[0]; that
        //string is hidden (""), every name contains it, so nothing is cached (ColorOperator.java:72)
        final ParserOptions options = new ParserOptions();
        final ColorSpaceObject icc = new ColorSpaceObject("ICC0");
        final PdfObject profile = new PdfObject();
        profile.put("N", 3);
        icc.setDirectValue(List.of("ICCBased", profile));
        options.cacheObject(2, "ICC0", icc);
        final GraphicsState gs = new GraphicsState();
        ColorOperator.applyColorSpace(true, "ICC0", gs, options, store, false, 0, new GraphicsStateParams(), false);
        assertTrue(gs.fillColorSpace instanceof DefaultColorSpace);
        assertNull(options.getCachedObject(3, "ICC0"));
    }

    @Test
    void dashPattern() {
        final GraphicsState gs = new GraphicsState();
        // Operands arrive as the content lexer splits them, with the brackets still attached to
        // the first and last numbers. 0.0001 is stored as 0, and the operand after the array, 4,
        // becomes the phase.
        DashPatternParser.readDashPattern(new OperandList("[3", "2.5", "0.0001]", "4"), gs);
        assertArrayEquals(new float[]{3, 2.5f, 0}, gs.dashArray);
        assertEquals(4, gs.dashPhase);

        //empty array: solid line
        DashPatternParser.readDashPattern(new OperandList("[]", "0"), gs);
        assertArrayEquals(new float[0], gs.dashArray);
        assertEquals(0, gs.dashPhase);
    }

    @Test
    void saveAndRestoreState() {
        final BaseDisplay renderer = new BaseDisplay(1, null, false);
        // The stack starts at depth 0. push saves a copy, so the changes made to gs after it never
        // reach the saved state.
        final GraphicsStateStack stack = new GraphicsStateStack(new ParserState());
        GraphicsState gs = new GraphicsState();
        gs.fillColorSpace = new DefaultColorSpace();
        gs.fillColorSpace.setColor(new float[]{0, 1, 0}, 3);
        gs.getColorParams().fillAlpha = 0.5f;

        stack.push(gs, renderer);
        gs.fillColorSpace.setColor(new float[]{1, 0, 0}, 3);
        gs.getColorParams().fillAlpha = 1f;
        gs.ctm[2][0] = 100;
        gs.setDashArray(new float[]{1, 1});
        assertEquals(1, stack.getDepth());

        // pop returns the saved state, which the caller must assign back to gs. The green colour,
        // the 0.5 fill alpha, the zero ctm entry and the empty dash array all come back as they
        // were at push.
        gs = stack.pop(gs, renderer);
        assertEquals(Color.GREEN, gs.getFillColor());
        assertEquals(0.5f, gs.getAlpha(2));
        assertEquals(0, gs.ctm[2][0]);
        assertArrayEquals(new float[0], gs.dashArray);
        assertEquals(0, stack.getDepth());

        //the renderer was told: colour reset on q; clip, colours and alphas on Q
        assertEquals("resetColorState", renderer.items.get(0)[0]);
        // The recorded items are searched by name because Q records several calls and this test
        // fixes no order among them.
        assertEquals(Color.GREEN, renderer.items.stream().filter(i -> i[0].equals("drawFillColor")).findFirst().get()[1]);
        assertEquals(0.5f, renderer.items.stream().filter(i -> i[0].equals("setAlpha") && i[1].equals(2)).findFirst().get()[2]);

        //popTo unwinds several levels; Q without q gives a fresh state
        stack.push(gs, renderer);
        stack.push(gs, renderer);
        // popTo(0) pops until depth 0, unwinding both pushes at once.
        stack.popTo(0, gs, renderer);
        assertEquals(0, stack.getDepth());
        // Popping an empty stack yields a new GraphicsState instead of the one passed in.
        final GraphicsState fresh = new GraphicsStateStack(new ParserState()).pop(gs, renderer);
        assertNotSame(gs, fresh);
    }

    /** shading of the type from red at the start to blue at the end */
    private static PdfObject shading(final int type, final List<Integer> coords, final List<Boolean> extend) {
        // A type 2 function with N 1 interpolates straight from C0 red at 0 to C1 blue at 1, so at
        // t 0.5 red and blue are both about 128.
        final PdfObject function = new PdfObject();
        function.put("FunctionType", 2);
        function.put("Domain", List.of(0, 1));
        function.put("C0", List.of(1, 0, 0));
        function.put("C1", List.of(0, 0, 1));
        function.put("N", 1);
        final PdfObject shading = new PdfObject();
        shading.put("ShadingType", type);
        shading.put("ColorSpace", "DeviceRGB");
        shading.put("Coords", coords);
        shading.put("Function", function);
        // Extend may be null, which the shading treats as no extension at either end, as the
        // unextended checks below show.
        shading.put("Extend", extend);
        return shading;
    }

    /**
     * Fills a 100 by 100 image with the shading as its Paint, one pixel per unit since no
     * transform is set. A TYPE_INT_RGB image starts black, so any unpainted pixel reads 0.
     */
    private BufferedImage paint(final PdfObject shading) {
        final BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = image.createGraphics();
        g2.setPaint(new ShadedPaint(shading, false, new DefaultColorSpace(), store, null, false, null, true));
        g2.fillRect(0, 0, 100, 100);
        g2.dispose();
        return image;
    }

    @Test
    void axialShadingFillsBox() {
        final ParserOptions options = new ParserOptions();
        // The axis runs from (0,0) to (100,0), so t rises with x alone.
        options.cacheObject(5, "Sh0", shading(2, List.of(0, 0, 100, 0), null));
        final GraphicsStateParams params = new GraphicsStateParams();
        params.setPageValues(1, 0, 0, 100, 10, 100, 10, 0);
        final BaseDisplay renderer = new BaseDisplay(1, null, false);
        final GraphicsState gs = new GraphicsState();
        // The last recorded call is a single drawShape of the 100 by 10 box, and the ShadedPaint
        // is left as the fill colour.
        ShadingOperator.applyShading("Sh0", options, gs, false, new HashMap(), 1, store, params, renderer);

        final Object[] draw = renderer.items.get(renderer.items.size() - 1);
        assertEquals("drawShape", draw[0]);
        assertEquals(new Rectangle(0, 0, 100, 10), draw[1]);
        assertTrue(gs.getFillColor() instanceof ShadedPaint);

        final BufferedImage image = new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = image.createGraphics();
        g2.setPaint(gs.getFillColor());
        g2.fill((Rectangle) draw[1]);
        g2.dispose();
        // Sampling x 1, 50 and 98 on row 5 gives t of about 0.01, 0.5 and 0.98: mostly red, an
        // even mix, then mostly blue. The tolerances allow for rounding at pixel centres.
        final Color left = new Color(image.getRGB(1, 5)), middle = new Color(image.getRGB(50, 5)), right = new Color(image.getRGB(98, 5));
        assertTrue(left.getRed() > 240 && left.getBlue() < 15, left.toString());
        assertTrue(Math.abs(middle.getRed() - 128) < 10 && Math.abs(middle.getBlue() - 128) < 10, middle.toString());
        assertTrue(right.getBlue() > 240 && right.getRed() < 15, right.toString());
    }

    @Test
    void shadingsPaintOnlyBetweenTheirEndsUnlessExtended() {
        //axis from x 20 to x 80: nothing before or after it, unless extended
        BufferedImage image = paint(shading(2, List.of(20, 0, 80, 0), null));
        assertEquals(0, image.getRGB(5, 5) & 0xffffff);
        assertEquals(0, image.getRGB(95, 5) & 0xffffff);
        // Extended at both ends, the end colours carry on past the axis: red before x 20 and blue
        // after x 80.
        image = paint(shading(2, List.of(20, 0, 80, 0), List.of(true, true)));
        assertEquals(0xff0000, image.getRGB(5, 5) & 0xffffff);
        assertEquals(0x0000ff, image.getRGB(95, 5) & 0xffffff);

        //circles from radius 20 to 45 round (50 50): nothing inside the first or outside the last, 0.4 of the way at radius 30
        image = paint(shading(3, List.of(50, 50, 20, 50, 50, 45), null));
        // The centre is at distance 0, inside radius 20, and x 97 is at distance 47, beyond radius
        // 45; both stay unpainted.
        assertEquals(0, image.getRGB(50, 50) & 0xffffff);
        assertEquals(0, image.getRGB(97, 50) & 0xffffff);
        // At (80,50) the distance from the centre is 30, so t = (30-20)/(45-20) = 0.4. Red is then
        // 255 × 0.6 = 153 and blue 255 × 0.4 = 102.
        final Color between = new Color(image.getRGB(80, 50));
        assertTrue(Math.abs(between.getRed() - 153) < 10 && Math.abs(between.getBlue() - 102) < 10, between.toString());
    }
}
