/*
 * Saves and restores graphics state for nested save and restore operations, using four
 * repositories (graphics state, colour params, stroke and fill colour spaces) that push adds to
 * together and pop pulls from together. depth counts pushes not yet matched by a pop, and popTo
 * unwinds down to a given depth. After each restore, when rendering is enabled, the renderer is
 * sent the restored clip, stroke and fill colours, alpha values and blend mode.
 */
package org.jpedal.parser.graphicsstate;

import org.jpedal.color.ColorSpace;
import org.jpedal.objects.ColorParams;
import org.jpedal.objects.GraphicsState;
import org.jpedal.parser.ParserState;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.utils.Log;
import org.jpedal.utils.repositories.ObjectRepository;

public class GraphicsStateStack {

    /**
     * The repositories are created lazily on the first push, so a pop before any push takes the
     * uninitialised branch instead.
     */
    private boolean initialised;

    private ObjectRepository gstates, fillColours, strokeColours, paints;

    //obj used to hold data
    ParserState parser = new ParserState();
    private static final String strings;
    static {
        //decode the XOR-masked string constant
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            chars[i] ^= (i % 5 == 0 ? 'N' : (i % 5 == 1 ? '{' : (i % 5 == 2 ? 'D' : (i % 5 == 3 ? '~' : 'z'))));
        } while (++i < chars.length);
        strings = new String(chars).intern();
        }
    public GraphicsStateStack(ParserState parser) {
        this.parser = parser;
    }

    int depth;

    /**
     * save a copy of values so they can be restored
     */
    public void push(GraphicsState current, DynamicRenderer renderer) {

        if (!initialised) {
            initialised = true;
            gstates = new ObjectRepository(10);

            paints = new ObjectRepository(10);

            fillColours = new ObjectRepository(20);

            strokeColours = new ObjectRepository(20);
        }

        // Clones are stored rather than the live objects, which the parser keeps changing after
        // the save.
        depth++;

        //save copy of values
        gstates.addElement(current.clone());

        paints.addElement(current.getColorParams().clone());

        strokeColours.addElement(current.strokeColorSpace.clone());

        fillColours.addElement(current.fillColorSpace.clone());

        //tell screen
        renderer.resetColorState();

    }

    /**
     * return latest saved values
     */
    public GraphicsState pop(GraphicsState current, DynamicRenderer renderer) {

        // A pop with no earlier push logs a message and returns a fresh default state with new
        // ColorParams instead of failing.
        if (!initialised) {
            if (Log.isEnabled()) {
                Log.write(strings);
            }
            current = new GraphicsState();
            current.setColorParams(new ColorParams());

        } else if (depth > 0) {

            depth--;

            current = (GraphicsState) gstates.pull();
            current.setColorParams((ColorParams) paints.pull());
            current.fillColorSpace = (ColorSpace) fillColours.pull();

            current.strokeColorSpace = (ColorSpace) strokeColours.pull();

            // Restored colour spaces with this ID have releaseResources called as soon as they are
            // pulled.
            if (current.fillColorSpace.getID() == -2073385820) {
                current.fillColorSpace.releaseResources();
            }

            if (current.strokeColorSpace.getID() == -2073385820) {
                current.strokeColorSpace.releaseResources();
            }
        }

        //tell screen
        if (parser.isRenderingEnabled()) {
            renderer.drawClip(current, parser.defaultClip, false);
            renderer.resetColorState();
            renderer.drawStrokeColor(current.getStrokeColor());

            renderer.drawFillColor(current.getFillColor());

            renderer.setAlpha(2, current.getAlpha(2), current.getBlendMode());
            renderer.setAlpha(1, current.getAlpha(1), current.getBlendMode());
        }

        return current;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Each pop lowers depth by one, so depth 5 with popTo(2) runs three pops; a target at or above
     * the current depth runs none.
     */
    public void popTo(int depth, GraphicsState currentGraphicsState, DynamicRenderer renderer) {
        while (this.depth > depth)
            pop(currentGraphicsState, renderer);
    }

}
