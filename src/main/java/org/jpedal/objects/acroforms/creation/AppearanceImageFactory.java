/*
 * Turns an annotation object into a raster appearance image and draws it on a page.
 * createAppearanceImage picks one of two builders from the object's subtype constant:
 * createQuadImage fills half-transparent rectangles taken from a quad point array, and
 * createIconImage loads a bundled icon resource and recolours its yellow pixels. drawAppearance
 * calls createAppearanceImage, builds a GraphicsState whose matrix places and rotates the image
 * using the object's rectangle, and passes it to the renderer. Icon names, resource paths and the
 * log text come from a string table built when the class loads.
 */
package org.jpedal.objects.acroforms.creation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jpedal.color.DeviceCMYKColorSpace;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.utils.Log;

public class AppearanceImageFactory {

    public static BufferedImage createAppearanceImage(PdfObject formObject) {
        BufferedImage appearanceImage = null;

        // Any subtype other than the two handled constants falls through the switch and returns
        // null, so callers must handle a missing image.
        int subtype= formObject.getParameterConstant(1147962727);

        switch (subtype) {
            case 1919840408:
                appearanceImage = createQuadImage(formObject);
                break;
            case 607471684:
                appearanceImage = createIconImage(formObject);
                break;
        }

        return appearanceImage;
    }

    private static BufferedImage createQuadImage(PdfObject formObject) {
        // The colour array's length picks the model: one value is grey, three are RGB and four are
        // CMYK. Any other length, or no array, leaves the colour as opaque black. Every branch
        // that sets a colour uses alpha 0.5.
        float[] colors = formObject.getFloatArray(19);
        Color color = new Color(0);

        if (colors != null) {
            switch (colors.length) {
                case 1:
                    color = new Color(colors[0], colors[0], colors[0], 0.5f);
                    break;
                case 3:
                    color = new Color(colors[0], colors[1], colors[2], 0.5f);
                    break;
                case 4:
                    DeviceCMYKColorSpace k = new DeviceCMYKColorSpace();
                    k.setColor(colors, 4);
                    // The CMYK value is first converted to an RGB int, then split into 0-1 floats
                    // so that the 0.5 alpha can be added.
                    Color cmyk = new Color(k.getColor().getRGB());
                    color = new Color(cmyk.getRed() / 255f, cmyk.getGreen() / 255f, cmyk.getBlue() / 255f, 0.5f);
                    break;
            }

        }

        float[] pdfQuads = formObject.getFloatArray(1785890247);
        if (pdfQuads != null) {
            Rectangle boundingRectangle = ((FormObject) formObject).getBoundingRectangle();
            // With an empty bounding box, the box is grown from the quad points. Even indexes are
            // x and odd indexes are y. The growth starts from the box's current x and y, so those
            // stay part of the result.
            if (boundingRectangle.getWidth() == 0 && boundingRectangle.getHeight() == 0) {
                //create the box from quad points rather than rectangle
                for (int n = 0; n != pdfQuads.length; n++) {
                    if (n % 2 == 0) {
                        if (boundingRectangle.x > pdfQuads[n]) {
                            boundingRectangle.x = (int) pdfQuads[n];
                        }
                        if (boundingRectangle.x + boundingRectangle.width < pdfQuads[n]) {
                            boundingRectangle.width = (int) (pdfQuads[n] - boundingRectangle.x);
                        }
                    } else {
                        if (boundingRectangle.y > pdfQuads[n]) {
                            boundingRectangle.y = (int) pdfQuads[n];
                        }
                        if (boundingRectangle.y + boundingRectangle.height < pdfQuads[n]) {
                            boundingRectangle.height = (int) (pdfQuads[n] - boundingRectangle.y);
                        }
                    }

                }
            }

            // A box with no area cannot back a BufferedImage, whose constructor rejects zero or
            // negative sizes.
            if (boundingRectangle.width <= 0 || boundingRectangle.height <= 0) {
                return null;
            }

            BufferedImage image = new BufferedImage(boundingRectangle.width, boundingRectangle.height, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics g = image.getGraphics();

            if (pdfQuads.length >= 8) {
                // Each quad takes eight floats. Only indexes n, n+1, n+2 and n+5 are read, and
                // trailing values short of a full quad are ignored.
                for (int n = 0; n + 8 <= pdfQuads.length; n += 8) {
                    int x = (int) pdfQuads[n] - boundingRectangle.x;
                    int y = (int) pdfQuads[n + 5] - boundingRectangle.y;

                    //decode and fill
                    y = (boundingRectangle.height) - y - (int) (pdfQuads[n + 1] - pdfQuads[n + 5]);

                    int width = (int) (pdfQuads[n + 2] - pdfQuads[n]);
                    int height = (int) (pdfQuads[n + 1] - pdfQuads[n + 5]);

                    Rectangle r = new Rectangle(x, y, width, height);

                    g.setColor(color);
                    g.fillRect(r.x, r.y, r.width, r.height);
                }
            }

            return image;
        } else {
            return null;
        }
    }

    private static BufferedImage createIconImage(PdfObject formObject) {

        // A missing icon name falls back to a default entry in the table. The chain below maps
        // each known name to a resource path, and any unknown name gets a fallback path.
        String iconName= formObject.getName(506543413);
        if (iconName == null) {
            iconName = strings[30];
        }

        String file;

        if (iconName.equals(strings[1])) {
            file = strings[34];
        } else if (iconName.equals(strings[16])) {
            file = strings[5];
        } else if (iconName.equals(strings[22])) {
            file = strings[7];
        } else if (iconName.equals(strings[14])) {
            file = strings[15];
        } else if (iconName.equals(strings[23])) {
            file = strings[2];
        } else if (iconName.equals(strings[28])) {
            file = strings[29];
        } else if (iconName.equals(strings[3])) {
            file = strings[24];
        } else if (iconName.equals(strings[18])) {
            file = strings[8];
        } else if (iconName.equals(strings[17])) {
            file = strings[19];
        } else if (iconName.equals(strings[31])) {
            file = strings[27];
        } else if (iconName.equals(strings[26])) {
            file = strings[20];
        } else if (iconName.equals(strings[10])) {
            file = strings[4];
        } else if (iconName.equals(strings[13])) {
            file = strings[32];
        } else if (iconName.equals(strings[25])) {
            file = strings[12];
        } else if (iconName.equals(strings[6])) {
            file = strings[21];
        } else if (iconName.equals(strings[0])) {
            file = strings[11];
        } else {
            file = strings[9];
        }

        BufferedImage iconImage = null;
        try {
            // The resource is looked up relative to this class. A read failure is only logged,
            // which leaves iconImage null.
            iconImage = ImageIO.read(AppearanceImageFactory.class.getResource(file));
        } catch (IOException e) {
            if (Log.isEnabled()) {
                Log.write(strings[33] + e.getMessage());
            }
        }

        float[] pdfColor = formObject.getFloatArray(19);
        // With no colour array, white is used, so the yellow pixels become white.
        if (pdfColor == null) {
            pdfColor = new float[]{1f, 1f, 1f};
        }

        int c;
        // Lengths 1 and 4 are grey and CMYK. Every other length is read as RGB from the first
        // three values.
        switch (pdfColor.length) {
            case 1:
                c = new Color(pdfColor[0], pdfColor[0], pdfColor[0]).getRGB();
                break;
            case 4:
                DeviceCMYKColorSpace k = new DeviceCMYKColorSpace();
                k.setColor(pdfColor, 4);
                c = k.getColor().getRGB();
                break;
            default:
                c = new Color(pdfColor[0], pdfColor[1], pdfColor[2]).getRGB();
        }

        //check all pixels
        for (int x = 0; x != iconImage.getWidth(); x++) {
            for (int y = 0; y != iconImage.getHeight(); y++) {
                // -256 is ARGB 0xFFFFFF00, opaque pure yellow. Only pixels of exactly that value
                // are recoloured.
                if (iconImage.getRGB(x, y) == -256) {
                    //replace yellow pixels with the annotation colour
                    iconImage.setRGB(x, y, c);
                }
            }
        }

        return iconImage;
    }

    public static void drawAppearance(PdfObject formObject, DynamicRenderer currentDisplay, int pageNumber, int rotation) {
        BufferedImage image = createAppearanceImage(formObject);

        if (image != null) {
            GraphicsState gs = new GraphicsState();
            int height = image.getHeight();
            int width = image.getWidth();

            float[] rectangle = formObject.getFloatArray(573911876);

            int subtype= formObject.getParameterConstant(1147962727);

            // For icons, the stored rectangle is resized to the image, keeping its top-left
            // corner, and written back to the object so later reads see the same size.
            if (subtype == 607471684) {
                rectangle[2] = rectangle[0] + width;
                rectangle[1] = rectangle[3] - height;
                formObject.setFloatArray(573911876, rectangle);
            }

            // The matrix rows hold scale and rotation, with the translation in row 2. Each case
            // puts the image's origin at a corner of the rectangle that suits the rotation. A
            // rotation that is not a multiple of 90 leaves the matrix unset.
            switch (rotation % 360) {
                case 0:
                    gs.ctm = new float[][]{{width, 0, 1}, {0, height, 1}, {0, 0, 0}};
                    gs.x = rectangle[0];
                    gs.y = rectangle[3] - height;

                    gs.ctm[2][0] = rectangle[0];
                    gs.ctm[2][1] = rectangle[3] - height;
                    break;
                case 90:
                    gs.ctm = new float[][]{{0, width, 1}, {-height, 0, 1}, {0, 0, 0}};
                    gs.x = rectangle[0] + height;
                    gs.y = rectangle[3];
                    gs.ctm[2][0] = rectangle[0] + height;
                    gs.ctm[2][1] = rectangle[3];
                    break;
                case 180:
                    gs.ctm = new float[][]{{-width, 0, 1}, {0, -height, 1}, {0, 0, 0}};
                    gs.x = rectangle[0];
                    gs.y = rectangle[3] + height;
                    gs.ctm[2][0] = rectangle[0];
                    gs.ctm[2][1] = rectangle[3] + height;
                    break;
                case 270:
                    gs.ctm = new float[][]{{0, -width, 1}, {height, 0, 1}, {0, 0, 0}};
                    gs.x = rectangle[0] - height;
                    gs.y = rectangle[3];
                    gs.ctm[2][0] = rectangle[0] - height;
                    gs.ctm[2][1] = rectangle[3];
                    break;
            }

            if (subtype == 1919840408) {
                // For the quad subtype, the draw is wrapped in two setGraphicsState calls on
                // indexes 1 and 2. The constant used before the draw differs from the one used
                // after, so the renderer state around the draw changes and is then set again.
                currentDisplay.setGraphicsState(1, gs.getAlpha(1), 1111181679);
                currentDisplay.setGraphicsState(2, gs.getAlpha(2), 1111181679);
            }

            //draw
            currentDisplay.drawImage(pageNumber, image, gs, false, formObject.getObjectRefID(), -1);

            if (subtype == 1919840408) {
                currentDisplay.setGraphicsState(1, gs.getAlpha(1), 1111314299);
                currentDisplay.setGraphicsState(2, gs.getAlpha(2), 1111314299);
            }
        }
    }

    private static final String[] strings;

    static {
        // Each entry is decoded once here, so the lookups above read plain strings.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    private static String decode(String text) {
        // Each character is XORed with a five-value key that repeats by position. Applying the
        // same step again gives back the input. The result is interned so equal texts share one
        // instance.
        int[] key = {86, 79, 92, 73, 72};
        char[] chars = text.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] ^ key[n % 5]);
        }
        return new String(chars).intern();
    }
}
