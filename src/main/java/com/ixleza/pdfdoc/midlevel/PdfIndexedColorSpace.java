/*
 * Writes an indexed color space for a PdfImage: a base color space, the highest palette index, and
 * a lookup table with one entry per palette color. When a PdfIccColorSpace is attached, it is
 * written as a referenced object for the base; otherwise a name is written. The number of bytes
 * per table entry comes from the attached profile's color space (1 for gray, 3 for RGB, 4 for
 * CMYK, 3 when there is no profile), and each palette color is converted to that many bytes in
 * palette order. setIccProfile must be called before toStream if the profile is to shape both the
 * base and the table.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

class PdfIndexedColorSpace extends ObjectSerializer {
    final PdfImage bitmap;
    Palette palette;
    PdfIccColorSpace iccProfile;

    // message texts are stored XOR-masked and decoded on class load
    private static final String[] MESSAGES = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    /**
     * This uses the same five-mask cycle as the sibling color space class, but with a different
     * set of mask values.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * The palette is not checked here; toStream and buildLookupTable both call palette.getColors,
     * so a null palette fails at write time.
     */
    public PdfIndexedColorSpace(PdfImage bitmap, Palette pal) {
        this.bitmap = bitmap;
        palette = pal;
    }
    
    @Override
    public void toStream(ObjectReference streamWriter, PdfDocumentWriter settings) {
        try {
            if (settings.hasReference(this))
                writeReferenceDefinitionBegin(this, streamWriter, settings);
            settings.getWriter().println("");
            settings.getWriter().indent();
            writeName(MESSAGES[7], streamWriter, settings);
            settings.getWriter().println();
            // A reference to the ICC color space object is written when one is attached; otherwise
            // a base name taken from MESSAGES is written instead.
            if (iccProfile != null) {
                writeReferencedObject(iccProfile, streamWriter, settings);
            } else {
                String name = MESSAGES[3];
                if (iccProfile != null && iccProfile.getColorProfile() != null) {
                    ColorSpace clrSpace = iccProfile.getColorProfile().getProfileInfo().getColorSpace();
                    switch (clrSpace) {
                        case GRAY:
                            name = MESSAGES[2];
                            break;
                        case CMYK:
                            name = MESSAGES[4];
                            break;
                        case RGB:
                            name = MESSAGES[5];
                            break;
                        default:
                            throw new IllegalArgumentException(MESSAGES[8] + clrSpace.toColorSpaceString());
                    }
                }
                writeName(name, streamWriter, settings);
            }
            settings.getWriter().println();
            // The entry written here is the highest valid palette index, not the number of colors;
            // for a 256-color palette it is 255.
            intWriter(palette.getColors() - 1, streamWriter, settings, new ObjectWriteOptions());
            settings.getWriter().println();
            writeLookupStream(streamWriter, settings);
            settings.getWriter().printlnExdent("");
            if (settings.hasReference(this))
                writeReferenceDefinitionEnd(this, streamWriter, settings);
        } catch (IOException ex) {
            throw new PdfException(MESSAGES[6] + ex.getMessage());
        }
    }
    

    private void writeLookupStream(ObjectReference streamWriter, PdfDocumentWriter settings) {
        // The table bytes are written as raw data directly after the highest-index entry.
        byte[] data = buildLookupTable();
        RawBytes stream = new RawBytes();
        stream.setData(data);
        stream.toStream(streamWriter, settings);
    }
    
    private byte[] buildLookupTable() {
        ColorProfile profile = (iccProfile != null ? iccProfile.getColorProfile() : null);
        int componentCount = getComponentCount(profile);

        // The table holds exactly colors times components bytes; for example, 16 colors with an
        // RGB profile give 48 bytes.
        byte[] data = new byte[palette.getColors() * componentCount];
        // These scratch buffers are reused on every pass, which works because arraycopy copies
        // their contents into data before the next color overwrites them.
        byte[] grayBuffer = new byte[1];
        byte[] rgbBuffer = new byte[3];
        byte[] cmykBuffer = new byte[4];
        for (int i = 0; i < palette.getColors(); i++) {
            Color clr = palette.getEntry(i);
            byte[] to = null;
            if (componentCount == 1) {
                to = grayBuffer;
                // For one component, the index of the closest entry in a GRAYSCALE palette is
                // stored as the single byte.
                Palette gray = new Palette(PaletteType.GRAYSCALE);
                to[0] = (byte)gray.getClosestPaletteIndex(clr);
            } else if (componentCount == 3) {
                to = rgbBuffer;
                // The byte cast keeps only the low 8 bits, so values from 128 to 255 are stored as
                // negative Java bytes with the same bit pattern in the output.
                to[0] = (byte)clr.getR();
                to[1] = (byte)clr.getG();
                to[2] = (byte)clr.getB();
            } else if (componentCount == 4) {
                CmykColor co = new CmykColor(clr);
                to = cmykBuffer;
                to[0] = (byte)co.getC();
                to[1] = (byte)co.getM();
                to[2] = (byte)co.getY();
                to[3] = (byte)co.getK();
            } else {
                throw new IllegalArgumentException(MESSAGES[0]);
            }
            // Entry i starts at offset i times componentCount; with RGB, entry 2 fills bytes 6 to
            // 8.
            System.arraycopy(to, 0, data, i * componentCount, to.length);
        }
        return data; 
    }

    private int getComponentCount(ColorProfile profile) {
        // With no profile, the table defaults to 3 components, the same as the RGB case.
        if (profile == null) {
            // RGB
            return 3;
        }
        ColorSpace colorSpace = profile.getProfileInfo().getColorSpace();
        switch (colorSpace) {
            case GRAY:
                return 1;
            case RGB:
                return 3;
            case CMYK:
                return 4; 
        }
        // Any color space other than gray, RGB or CMYK reaches this point and fails, with the
        // color space string appended to the message.
        throw new IllegalArgumentException(MESSAGES[1] + profile.getProfileInfo().getColorSpace().toColorSpaceString());
    }

    /**
     * Gets the ICC profile associated with the color space this object represents.
     * @return an object that represens the ICC profile of this color space
     */
    public final PdfIccColorSpace getIccProfile() { return iccProfile; }

    /**
     * Sets the ICC profile associated with this color space.
     * @param value the new ICC profile of this color space
     */
    public final void setIccProfile(PdfIccColorSpace value) { iccProfile = value; }
}
