/*
 * Static helpers for reading big-endian values; the class cannot be instantiated.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads the big-endian values of TrueType and ICC data.
 */
public final class TrueTypeStreamReader {
    private TrueTypeStreamReader() {
    }

    /**
     * Reads a 16-bit value into value[0]; false at the end of the stream.
     */
    public static boolean read(ImageInputStream stream, short[] value) throws IOException {
        int high = stream.read();
        int low = stream.read();
        // read gives -1 at the end, so the OR is negative if either byte is missing; a lone byte
        // already read stays consumed.
        if ((high | low) < 0)
            return false;
        // High byte first: 0x12 then 0x34 gives 0x1234, and 0xFF then 0xFE gives -2 after the
        // cast.
        value[0] = (short) ((high << 8) | low);
        return true;
    }
}
