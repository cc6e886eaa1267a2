/*
 * Parses hex digits into bytes once, in the constructor, and keeps them as binary data.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.ByteArrayOutputStream;

/**
 * A PDF hexadecimal string; also converts hex digit pairs to bytes.
 */
public class HexCodec extends PdfObject {
    private final byte[] data;

    public HexCodec(String hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int high = -1;
        for (int i = 0; i < hex.length(); i++) {
            int d = Character.digit(hex.charAt(i), 16);
            // Whitespace and any other non-hex character is skipped, so digits pair up across it.
            if (d < 0) {
                continue;
            }
            if (high < 0) {
                high = d;
            } else {
                out.write(high << 4 | d);
                high = -1;
            }
        }
        // An odd trailing digit is padded with a zero low nibble: "414" gives 0x41 then 0x40.
        if (high >= 0) {
            out.write(high << 4);
        }
        data = out.toByteArray();
    }

    /**
     * The byte of two hex digits, or null if either is not a hex digit.
     */
    public static Byte hexToByte(char c1, char c2) {
        // Character.digit returns -1 for a non-hex character, which leads to the null result here.
        int h = Character.digit(c1, 16), l = Character.digit(c2, 16);
        if (h < 0 || l < 0) {
            return null;
        }
        return (byte) (h << 4 | l);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.BINARY_DATA;
    }
}
