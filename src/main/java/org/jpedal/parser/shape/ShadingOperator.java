/*
 * Paints a shading resource over the current clip, or over a rectangle from gsParams when there is
 * no clip. The named shading is looked up in one resource category and then another. Its colour
 * space is built through ColorSpaceFactory, and a ShadedPaint becomes the graphics state's fill
 * paint before the box is drawn. Errors while building or drawing are logged when logging is on
 * and are not rethrown.
 */
package org.jpedal.parser.shape;

import com.fenrevia.pdf.color.shading.ShadedPaint;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Map;

import org.jpedal.color.ColorSpace;
import org.jpedal.color.ColorSpaceFactory;
import org.jpedal.color.ShadingPaint;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.ParserOptions;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.render.RenderingMode;
import org.jpedal.utils.Log;

public class ShadingOperator {
    /**
     * Text placed before exception messages in the log; the static block below sets it once.
     */
    private static final String logPrefix;

    static {
        // Class-load step that builds the single log prefix with the same position-keyed XOR loop
        // and then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length; 
        int pos = 0; 
        int end = length;
        char[] buf = chars;
        int mode;
        if (length == 1) {
            mode = 0;
        } else {
            mode = 1;
        }
        while (true) {
            if (mode == 0) {
                char[] work = buf;
                int at = pos;
                while (true) {
                    char c = work[at];
                    int key;
                    switch (pos % 5) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 66;
                        break;
                    default:
                        key = 117;
                        break;
                    }
                    work[at] = (char) (c ^ key);
                    pos++;
                    if ((end = end) != 0) {
                        break;
                    }
                    work = buf;
                    at = end;
                }
                mode = 1;
                continue;
            }
            if ((end = end) <= pos) {
                String decoded = new String(buf).intern();
                int last = end;
                logPrefix = decoded;
                break;
            }
            mode = 0;
        }
    }

    /**
     * Renders the shading named shadingType for object index id. The call replaces the fill type
     * and paint on gs, so it changes the caller's graphics state.
     */
    public static void applyShading(String shadingType, ParserOptions parserOptions, GraphicsState gs,
                                    boolean isShapeType,
                                    final Map currentUsedColorSpaces, final int id, final ObjectStore objectStore, final GraphicsStateParams gsParams, final DynamicRenderer currentRenderer) {
        
        // Resource type 5 is tried first, and type 4 only when that gives null. If both give null,
        // the lookup inside the try block throws and ends in the logged catch path.
        PdfObject PatternObj = (PdfObject) parserOptions.getResource(5, shadingType);
        
        if(PatternObj==null){
            PatternObj = (PdfObject) parserOptions.getResource(4, shadingType);
        }
        
        Shape box = null;
        
        if(box==null){
            box=gs.getClippingShape();
        }
        // Without a clip, the box comes from the position and size stored for id in gsParams.
        if(box==null){
            box=new Rectangle(gsParams.getX(id),gsParams.getY(id),gsParams.getWidth(id),gsParams.getHeight(id));
        }
        
        // When the renderer draws directly and no layer is active, the box is drawn flagged before
        // the paint is built, so this happens even if building the shading fails below.
        if(currentRenderer.drawsDirectly() && parserOptions.currentLayer == null) {
            currentRenderer.drawShapeFlagged(box, gs, 7, true);
        }
        
        try {
            
            // get the colorspace of the shading
            ColorSpace patternColorSpace = ColorSpaceFactory.getColorSpaceInstance(objectStore, PatternObj.getDictionary(PdfObject.COLORSPACE), currentUsedColorSpaces);
            // The colour space is told whether this call comes from a shape-type operator.
            patternColorSpace.setShapeType(isShapeType);
            
            // create the shaded paint
            ShadingPaint paint = new ShadedPaint(PatternObj, isShapeType, patternColorSpace, objectStore, gs.ctm, false, gs.ctm, true);
            
            // The paint gets rendering type 8 only when the CTM swaps axes (both diagonal entries
            // zero, both off-diagonal entries positive) and the renderer is in SMASK mode.
            if (gs.ctm[0][0] == 0 && gs.ctm[0][1] > 0 && gs.ctm[1][0] > 0 && gs.ctm[1][1] == 0 && currentRenderer.getMode().equals(RenderingMode.SMASK)) {
                paint.setRenderingType(8);
            }
            
            // Fill type and paint must be set before drawShape so that the renderer fills the box
            // with this shading.
            gs.setFillType(2);
            gs.setFillPaint(paint);
            
            parserOptions.setState(1, patternColorSpace.getID(), "");
            
            //apply to page
            currentRenderer.drawShape(box, gs, 70);
            
        } catch (Exception e) {
            
            if (Log.isLogging()) {
                // Failures are swallowed: with logging off nothing is reported, and the only
                // drawing may be the flagged call made before the try.
                Log.writeLog(logPrefix + e.getMessage());
            }
        }
    }
}
