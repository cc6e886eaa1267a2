/*
 * Resolves a colour space operand into a ColorSpace instance and installs it as the fill or stroke
 * colour space of the current graphics state. The operand is first looked up among cached objects
 * of kind 2, else wrapped in a new ColorSpaceObject built from the normalised name. Its reference
 * then keys a cache of decoded colour spaces (kind 3), which is checked before ColorSpaceFactory
 * builds a new one. When printing, that cache is keyed per fill or stroke, so the two uses do not
 * share an instance.
 */
package org.jpedal.parser.color;

import org.jpedal.color.ColorSpace;
import org.jpedal.color.ColorSpaceFactory;
import org.jpedal.color.DefaultColorSpace;
import org.jpedal.color.PatternColorSpace;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.raw.ColorSpaceObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.ParserOptions;
import org.jpedal.utils.ObjectUtils;

public class ColorOperator {

    private static final String[] strings;
    static {
        //decode the XOR-masked string constants
        String[] decoded = new String[2];
        String[] texts = {"", ""};
        for (int n = 0; n < texts.length; n++) {
            char[] chars = texts[n].toCharArray();
            int i = 0;
            if (chars.length > 0) do {
                chars[i] ^= (i % 5 == 0 ? 'l' : (i % 5 == 1 ? 'w' : (i % 5 == 2 ? '\u0018' : (i % 5 == 3 ? 'v' : 'e'))));
            } while (++i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Each call replaces exactly one of fillColorSpace or strokeColorSpace, chosen by isFill;
     * streamCount selects which CTM and affine transform from gs are handed to a space with the
     * pattern ID.
     */
    public static void applyColorSpace(boolean isFill, String imageCS, GraphicsState currentGraphicsState, ParserOptions options, ObjectStore currentPdfFile, boolean isHires, int streamCount, GraphicsStateParams gs, boolean isPrinting) {

        String colorspace, localStringKey;

        PdfObject ID = (PdfObject) options.getCachedObject(2, imageCS);

        if (ID == null) {
            ID = new ColorSpaceObject(ObjectUtils.normalise(imageCS));
        }

        colorspace = ID.getReference();

        boolean hasBeenChanged = false;

        // Key used only when printing: the reference plus the fill flag, so a reference R gives
        // "R-true" for fill and "R-false" for stroke, each with its own cache entry.
        localStringKey = colorspace + '-' + isFill;

        ColorSpace decodeColorData;
        //if Pattern use new instance not cached version
        if (ID.getConstant(PdfObject.COLORSPACE) == 1146450818 && imageCS.equals(strings[1])) {
            // This branch always builds a fresh instance and never reads or writes the colour
            // space cache.
            decodeColorData = new PatternColorSpace(currentPdfFile, new DefaultColorSpace());
        } else //get cached version of CS or read
        {
            if (!isPrinting && options.isCached(3, colorspace)) {
                decodeColorData = (ColorSpace) options.getCachedObject(3, colorspace);
                // A cached instance keeps state from its last use, so it is reset before being
                // reused.
                decodeColorData.reset();
            } else if (isPrinting && options.isCached(3, localStringKey)) {
                //need separate stroke/fill for printout
                decodeColorData = (ColorSpace) options.getCachedObject(3, localStringKey);
                decodeColorData.reset();
            } else {

                decodeColorData = ColorSpaceFactory.createColorSpace(currentPdfFile, ID);
                decodeColorData.setHires(isHires);

                // Only newly built spaces whose ID is one of these two values, and whose reference
                // does not contain strings[0], are cached; every other space is rebuilt on each
                // call.
                hasBeenChanged = decodeColorData.getID() == 1247168582 || decodeColorData.getID() == -2073385820;

                if (hasBeenChanged && !colorspace.contains(strings[0])) {
                    if (!isPrinting) {
                        options.cacheObject(3, colorspace, decodeColorData);
                    } else {
                        options.cacheObject(3, localStringKey, decodeColorData);
                    }
                }
            }
        }

        // The transforms and graphics state are set on every call for this ID, whether the
        // instance is new, cached or freshly built.
        if (decodeColorData.getID() == 1146450818) {
            decodeColorData.setPattern(options.transform, gs.getCTM(streamCount), gs.getAffineTransform(streamCount), currentGraphicsState.matrix);
            decodeColorData.setGraphicsState(currentGraphicsState);
        }

        // Records the chosen space's ID as value kind 1 in the parser options.
        options.cacheValue(1, decodeColorData.getID(), "");

        //set the color space in the GS
        if (isFill) {
            currentGraphicsState.fillColorSpace = decodeColorData;
        } else {
            currentGraphicsState.strokeColorSpace = decodeColorData;
        }
    }
}
