/*
 * Checks SampleBuffer row access: Access(start, count) hands out the buffer's own row arrays, so a
 * write through one access shows in the next. A request that reaches past the last row fails with
 * IllegalStateException, and the message changes once an ErrorProcessor is set.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** S14: rows of a JPEG sample buffer. */
class SampleBufferTest {

    @Test
    void accessSharesRowsOfTheBuffer() {
        final SampleBuffer buffer = new SampleBuffer(8, 4);
        // These are rows 1 to 3 of the 4 rows, so rows[1] is buffer row 2, the row that Access(2,
        // 1) reads back below.
        final byte[][] rows = buffer.Access(1, 3);
        assertEquals(3, rows.length);
        assertEquals(8, rows[0].length);
        rows[1][5] = 42;
        assertEquals(42, buffer.Access(2, 1)[0][5]);
    }

    // Past the end: the error processor ends the access; without one an IllegalStateException
    // carries the hidden (empty) message.
    @Test
    void accessPastTheEndIsRefused() {
        final SampleBuffer buffer = new SampleBuffer(8, 4);
        // Rows 2 to 4 would be needed, but the buffer only has rows 0 to 3.
        assertEquals("", assertThrows(IllegalStateException.class, () -> buffer.Access(2, 3)).getMessage());
        buffer.setErrorProcessor(new ErrorProcessor());
        final IllegalStateException e = assertThrows(IllegalStateException.class, () -> buffer.Access(4, 1));
        assertEquals(MessageCode.JERR_BAD_VIRTUAL_ACCESS.toString(), e.getMessage());
    }
}
