/*
 * Applies a hit-or-miss morphology pass to a region of a 1-bit indexed image, using a foreground
 * mask and a background mask. The caller must supply both masks, through the constructor or the
 * setters, before a run. verifyProperties then checks that the masks exist, are non-empty and
 * share the same dimensions. performActualCommand builds a centred record for each mask, opens
 * pixel accessors on the source and destination, and hands the region to Morphology.hitOrMiss. It
 * releases both accessors afterwards.
 */
package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.ImageRegionCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.internals.MorphoHelpers;
import com.ixleza.imaging.internals.Morphology;
import com.ixleza.imaging.internals.PixelRegion;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

public class DocumentHitOrMissCommand extends ImageRegionCommand {
    Morphology helper = new Morphology();
    /**
     * Both masks are the pattern pair the run matches against, and they must have equal rows and
     * columns before performActualCommand can run.
     */
    IntegerMatrix foregroundMask;
    IntegerMatrix backgroundMask;

    // Creates the command without masks
    public DocumentHitOrMissCommand() {
    	// The license check comes before the fields are assigned, so a failing check means no
    	// instance is produced.
    	ImagingProduct.checkLicense();
        // Masks start null here, so verifyProperties rejects a run until both setters have been
        // called.
        this.foregroundMask = null;
        this.backgroundMask = null;
    }

    // The ForegroundMask property accesses an IntegerMatrix containing the mask pattern
    // to match as the Foreground.
    public DocumentHitOrMissCommand(IntegerMatrix foregroundMask, IntegerMatrix backgroundMask) {
    	ImagingProduct.checkLicense();
        // Each mask goes through Morphology.checkMask with its own message slot, and the field
        // holds whatever that call returns.
        this.foregroundMask = Morphology.checkMask(foregroundMask, messages[1]);
        this.backgroundMask = Morphology.checkMask(backgroundMask, messages[0]);
    }

    public IntegerMatrix getForegroundMask() {
        return foregroundMask;
    }

    public void setForegroundMask(IntegerMatrix value) {
        this.foregroundMask = Morphology.checkMask(value, messages[2]);
    }

    // The BackgroundMask property accesses an IntegerMatrix containing the mask pattern
    // to match as the Background.
    public IntegerMatrix getBackgroundMask() {
        return backgroundMask;
    }

    public void setBackgroundMask(IntegerMatrix value) {
        this.backgroundMask = Morphology.checkMask(value, messages[8]);
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedPixelFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage image) {
        // Null is tested first so that the dimension reads below cannot throw a
        // NullPointerException.
        if (foregroundMask == null || backgroundMask == null) {
            throw new IllegalArgumentException(messages[5]);
        }
        if (foregroundMask.getColumns() == 0 || backgroundMask.getColumns() == 0) {
            throw new IllegalArgumentException(messages[7]);
        }
        if (foregroundMask.getRows() == 0 || backgroundMask.getRows() == 0) {
            throw new IllegalArgumentException(messages[3]);
        }
        // A 3x3 foreground with a 5-column, 3-row background passes the zero checks but fails here
        // with messages[6].
        if (foregroundMask.getColumns() != backgroundMask.getColumns()) {
            throw new IllegalArgumentException(messages[6]);
        }
        if (foregroundMask.getRows() != backgroundMask.getRows()) {
            throw new IllegalArgumentException(messages[4]);
        }
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage inputImage,
            AtalaImage destImage, Rectangle bounds,
            AtomicReference<ImageResults> results) {
        // The anchor is the integer centre of the mask: a 3x3 mask gives (1,1), and a 4-column,
        // 5-row mask gives (2,2).
        int r = foregroundMask.getRows();
        int c = foregroundMask.getColumns();
        MorphoHelpers.MatrixRec fore = new MorphoHelpers.MatrixRec(foregroundMask, c, r, c / 2, r / 2);
        // r and c are reused for the background mask; verifyProperties has already made its size
        // equal to the foreground's, so both anchors match.
        r = backgroundMask.getRows();
        c = backgroundMask.getColumns();
        MorphoHelpers.MatrixRec back = new MorphoHelpers.MatrixRec(backgroundMask, c, r, c / 2, r / 2);
        PixelAccessor srcPixels = null;
        PixelAccessor dstPixels = null;
        try {
            // Acquisition happens inside the try so the finally block releases whichever accessor
            // was obtained, even if the second acquire throws.
            srcPixels = inputImage.getPixelMemory().acquirePixelAccessor();
            dstPixels = destImage.getPixelMemory().acquirePixelAccessor();
            // The bounds are cast to int. The origin seeds the source PixelRegion, and w and h set
            // the extent that hitOrMiss processes.
            int x = (int) bounds.getMinX();
            int y = (int) bounds.getMinY();
            int w = (int) bounds.getWidth();
            int h = (int) bounds.getHeight();
            // hitOrMiss reads the source through the region and writes to dstPixels, receiving the
            // progress object and this command as its last arguments.
            Morphology.hitOrMiss(fore,back,  new PixelRegion(srcPixels, x, y, 1, 1, fore.ny + 1), dstPixels,
                    w, h, getProgress(), this);
        } finally {
            if (srcPixels != null) {
                srcPixels.dispose();
            }
            if (dstPixels != null) {
                dstPixels.dispose();
            }
        }
        return null;
    }

    private static PixelFormat[] supportedPixelFormats;
    private static final String[] messages;
    // Decodes the message strings with a repeating five-value XOR key.
    static {
        // There are nine slots, indexed 0 to 8, filled one per pass of the loop below.
        String[] temp = new String[9];
        String[] destination = temp;
        int index = 0;
        String string = "";
        // Starting i at -1 sends the first pass to the default case, which fills slot 0 and sets i
        // to 0 and index to 1.
        int i = -1;
    nextString:
        while (true) {
            char[] args = string.toCharArray();
            char one;
            int j = 0;

            while (j < args.length) {
                char[] array = args;
                int t = j;
                switch (j % 5) {
                    case 0:
                        one = 'Y';
                        break;
                    case 1:
                        one = 'q';
                        break;
                    case 2:
                        one = '9';
                        break;
                    case 3:
                        one = '[';
                        break;
                    default:
                        one = '_';
                        break;
                }

                array[t] = (char) (array[t] ^ one);
                ++j;
            }

            string = new String(args).intern();
            // Each case stores the current string at index, then moves index and i forward by one
            // and resets string for the next pass. Case 7 stores slot 8 and breaks out, so every
            // slot from 0 to 8 is written exactly once.
            switch (i) {
                case 0:
                    destination[index] = string;
                    destination = temp;
                    index = 2;
                    string = "";
                    i = 1;
                    continue nextString;
                case 1:
                    destination[index] = string;
                    destination = temp;
                    index = 3;
                    string = "";
                    i = 2;
                    continue nextString;
                case 2:
                    destination[index] = string;
                    destination = temp;
                    index = 4;
                    string = "";
                    i = 3;
                    continue nextString;
                case 3:
                    destination[index] = string;
                    destination = temp;
                    index = 5;
                    string = "";
                    i = 4;
                    continue nextString;
                case 4:
                    destination[index] = string;
                    destination = temp;
                    index = 6;
                    string = "";
                    i = 5;
                    continue nextString;
                case 5:
                    destination[index] = string;
                    destination = temp;
                    index = 7;
                    string = "";
                    i = 6;
                    continue nextString;
                case 6:
                    destination[index] = string;
                    destination = temp;
                    index = 8;
                    string = "";
                    i = 7;
                    continue nextString;
                case 7:
                    destination[index] = string;
                    break nextString;
                default:
                    destination[index] = string;
                    destination = temp;
                    index = 1;
                    string = "";
                    i = 0;
                    continue nextString;
            }
        }
        messages = temp;
        // PIXEL_1BPP_INDEXED is the only format listed, so getSupportedPixelFormats reports 1-bit
        // indexed images alone.
        supportedPixelFormats = new PixelFormat[] { PixelFormat.PIXEL_1BPP_INDEXED };
    }
}
