/*
 * Reads the "objnum offset" pairs at the start of an object stream into two string maps.
 */
package org.jpedal.io.types;

import java.util.Map;

/**
 * reads the header of an object stream ("objnum offset" pairs before First)
 */
public class ObjectStreamHeader {

    /** fill objnum -> offset and objnum -> offset of the next object (both relative to First) */
    public static void readOffsets(final Map offsets, final Map lengths, final int first, final byte[] streamData, final int streamNum, final XRefTable xref) {
        // Only the bytes before First hold the pairs; First is clamped to the data length.
        final String[] numbers = new String(streamData, 0, Math.max(0, Math.min(first, streamData.length))).trim().split("\\s+");
        String previous = null;
        for (int n = 0; n + 1 < numbers.length; n += 2) {
            offsets.put(numbers[n], numbers[n + 1]);
            if (previous != null) {
                // Each object's end is the next object's offset: "10 0 11 25 12 40" gives offsets
                // {10=0, 11=25, 12=40} and lengths {10=25, 11=40}, so the last object has no entry
                // in lengths.
                lengths.put(previous, numbers[n + 1]);
            }
            previous = numbers[n];
        }
    }
}
