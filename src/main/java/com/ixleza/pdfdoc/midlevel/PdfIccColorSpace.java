/*
 * Serializes an ICC-based color space for a PdfImage. The ColorProfile's bytes become the body of
 * a PdfStream, the component count and alternate color space are added to it as extra entries, and
 * that stream is written as a referenced object after a name entry. When the document writer holds
 * a reference to this object, the output is bracketed by the reference definition begin and end
 * calls. An IOException raised while reading the profile is rethrown as a PdfException with the
 * original message appended.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

class PdfIccColorSpace extends ObjectSerializer {
    ColorSpaceType alternateColorSpace;
    int componentCount;
    final PdfImage owner;
    ColorProfile colorProfile;

    // message texts are stored XOR-masked and decoded on class load
    private static final String[] MESSAGES = {
        decode(""), decode(""), decode("")
    };

    /**
     * Each character is XORed with one of five masks chosen by its index modulo 5, so the mask
     * pattern repeats every five characters; the result is interned so that equal texts share one
     * instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 89;
                    break;
                default:
                    mask = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * No argument is checked here; colorProfile is first dereferenced in toStream, so a null
     * profile fails when writing rather than when constructing.
     */
    public PdfIccColorSpace(PdfImage owner, ColorProfile colorProfile, ColorSpaceType alternateColorSpace, int componentCount) {
        this.owner = owner;
        this.colorProfile = colorProfile;
        this.alternateColorSpace = alternateColorSpace;
        this.componentCount = componentCount;
    }

    @Override
    public void toStream(ObjectReference streamWriter, PdfDocumentWriter settings) {
        try {
            // The raw profile bytes are the stream body, and componentCount is stored as a number
            // entry next to them.
            ByteArrayImageInputStream data = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
            PdfStream pdfStream = new PdfStream(data);
            pdfStream.getExtraEntries().put("", new PdfNumber(componentCount));
            pdfStream.getExtraEntries().put(MESSAGES[0], alternateColorSpace);
            // The same hasReference test guards the begin and end calls, so a referenced
            // definition is always both opened and closed.
            if (settings.hasReference(this))
                writeReferenceDefinitionBegin(this, streamWriter, settings);
            settings.getWriter().println("");
            settings.getWriter().indent();
            writeName(MESSAGES[2], streamWriter, settings);
            writeReferencedObject(pdfStream, streamWriter, settings);
            settings.getWriter().printlnExdent("");
            if (settings.hasReference(this))
                writeReferenceDefinitionEnd(this, streamWriter, settings);
        } catch (IOException ex) {
            throw new PdfException(MESSAGES[1] + ex.getMessage());
        }
    }

    public final ColorSpaceType getAlternate() { return alternateColorSpace; }
    public final ColorProfile getColorProfile() { return colorProfile; }


}
