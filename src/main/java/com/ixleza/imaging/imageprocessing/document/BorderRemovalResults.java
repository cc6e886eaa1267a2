package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;

/**
 * This class is used as a result holder to hold an image border found by border removal.
 *
 */
public class BorderRemovalResults extends ImageResults {
    private Rectangle border;

    public BorderRemovalResults() {
        border = new Rectangle(0, 0, 0, 0);
        ImagingProduct.checkLicense();
    }

    /**
     * The Border of a page
     *
     * @return Rectangle representation of the border.
     */
    public final Rectangle getBorder() {
        return border;
    }

    /// <summary>The Border of a page</summary>
    /// <value>The border as a <see cref="Rectangle"/></value>
    public final void setBorder(Rectangle value) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        border = value;
    }
    private static final String message;
    // Decodes the message string with a repeating five-value XOR key.
    static {
        char[] args = "".toCharArray();
        char one;
        int j = 0;

        while (j < args.length) {
            char[] array = args;
            int t = j;
            switch (j % 5) {
                case 0:
                    one = '\'';
                    break;
                case 1:
                    one = '\b';
                    break;
                case 2:
                    one = '[';
                    break;
                case 3:
                    one = '\u0012';
                    break;
                default:
                    one = '0';
                    break;
            }

            array[t] = (char) (array[t] ^ one);
            ++j;
        }

        message = new String(args).intern();
    }
}
