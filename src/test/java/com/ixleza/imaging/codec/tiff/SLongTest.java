package com.ixleza.imaging.codec.tiff;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** C17: SLong read from bytes in both TIFF byte orders and copied back. */
class SLongTest {
    private static final byte[] BIG = {(byte) 0xFE, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};

    @Test
    void fromBytesAndBackInBothOrders() {
        byte[] little = new byte[9];
        for (int i = 0; i < 8; i++)
            little[1 + i] = BIG[7 - i];

        SLong mac = new SLong();
        assertEquals(8, SLong.fromBytes(mac, BIG, 0, 8, TiffByteOrder.MAC));
        assertEquals(0xFE01020304050607L, mac.longValue());
        SLong intel = new SLong();
        assertEquals(9, SLong.fromBytes(intel, little, 1, 8, TiffByteOrder.INTEL));
        assertEquals(0, mac.compareTo(intel));
        assertTrue(mac.longValue() < 0);

        UByteArray out = new UByteArray(10);
        mac.llCopyBytes(out, TiffByteOrder.INTEL, 2);
        assertArrayEquals(little, java.util.Arrays.copyOfRange(out.getBytes(), 1, 10));
        mac.llCopyBytes(out, TiffByteOrder.MAC, 0);
        assertArrayEquals(BIG, java.util.Arrays.copyOf(out.getBytes(), 8));
        assertEquals(8, mac.getSizeInBytes());
    }

    @Test
    void fractionalValuesRefusedWholeOnesKept() {
        // the refusal messages are hidden strings (""), so only the exception type is seen
        assertThrows(IllegalArgumentException.class, () -> new SLong(2.5));
        assertThrows(IllegalArgumentException.class, () -> new SLong(-0.5f));
        assertEquals(-3L, new SLong(-3.0).longValue());
        assertEquals(1L << 40, new SLong((float) (1L << 40)).longValue());
        assertEquals(-1, new SLong(-5).compareTo(new SLong('a')));
        assertEquals(1, new SLong(Long.MAX_VALUE).compareTo(new SLong(-1)));
        assertEquals(-1, new SLong(Long.MIN_VALUE).compareTo(new SLong(1)));
    }
}
