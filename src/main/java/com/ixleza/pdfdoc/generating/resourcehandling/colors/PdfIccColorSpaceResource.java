/*
 * Wraps an ICC profile so that it can be written as a stream and its data colour space read from
 * the profile header. The profile bytes are kept by reference and read again on each call.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfStream;

import java.nio.charset.StandardCharsets;

/** An ICC-based colour space: the profile's bytes. */
public class PdfIccColorSpaceResource extends PdfColorSpaceResource {
    private final byte[] profileBytes;

    public PdfIccColorSpaceResource(byte[] profileBytes) {
        this.profileBytes = profileBytes;
    }

    public byte[] getProfileBytes() {
        return profileBytes;
    }

    /** The colour space of the profile's data (bytes 16 to 19 of its header). */
    public PdfColorSpaceType getColorSpaceType() {
        // The four header bytes are decoded as ISO-8859-1, so each byte becomes exactly one
        // character, and a signature such as "RGB " keeps its trailing space. A profile shorter
        // than 20 bytes gets a signature that matches no case, so it throws below.
        String signature = profileBytes.length < 20 ? "" : new String(profileBytes, 16, 4, StandardCharsets.ISO_8859_1);
        switch (signature) {
            case "GRAY":
                return PdfColorSpaceType.DeviceGray;
            case "RGB ":
                return PdfColorSpaceType.DeviceRgb;
            case "CMYK":
                return PdfColorSpaceType.DeviceCmyk;
            case "Lab ":
                return PdfColorSpaceType.Lab;
            default:
                // Any signature other than the four listed ones, including one read from a short
                // profile, ends in an exception that carries the signature text.
                throw new PdfException("ICC data colour space not supported: " + signature);
        }
    }

    /** A stream whose data is the profile. */
    public PdfStream getStream() {
        PdfStream stream = new PdfStream();
        // The profile array is passed as the stream data, with no filter or dictionary entries set
        // here.
        stream.setData(profileBytes);
        return stream;
    }
}
