/*
 * Pulls readable text out of a decoded content stream by scanning its bytes for literal and hex
 * strings and joining them.
 */
package org.jpedal.objects.raw;

import org.jpedal.io.ObjectStore;

/**
 * reads the text shown by a content stream
 */
public class StreamReader {

    /** text of the strings (literal and hex) drawn by Tj, TJ, ' and " in the stream */
    public static String readText(final ObjectStore store, final PdfObject stream) {
        // A null result from the reader is passed on as null.
        final byte[] data = store.getObjectReader().readStreamData(stream, true, false, false, false, false, null);
        if (data == null) {
            return null;
        }
        final StringBuilder text = new StringBuilder();
        // depth counts open parentheses. Bytes are kept only inside a literal string, and balanced
        // nested parentheses are kept as text.
        int depth = 0;
        for (int n = 0; n < data.length; n++) {
            // Each byte becomes one char from 0 to 255.
            final char c = (char) (data[n] & 255);
            // Escapes count only inside a literal; a backslash as the last byte is kept as it is.
            if (c == '\\' && depth > 0 && n + 1 < data.length) {
                //escape: up to three octal digits, one of "nrtbf", a line end (dropped) or the character itself
                int code = 0, digits = 0;
                while (digits < 3 && n + 1 < data.length && data[n + 1] >= '0' && data[n + 1] <= '7') {
                    // Example "\053": 0*8+5 = 5, then 5*8+3 = 43.
                    code = code * 8 + data[++n] - '0';
                    digits++;
                }
                if (digits > 0) {
                    // Three octal digits can exceed a byte (777 is 511), so only the low 8 bits
                    // are kept, turning 511 into 255.
                    text.append((char) (code & 255));
                } else if (data[++n] != '\r' && data[n] != '\n') {
                    final int letter = "nrtbf".indexOf(data[n]);
                    text.append(letter >= 0 ? "\n\r\t\b\f".charAt(letter) : (char) (data[n] & 255));
                } else if (data[n] == '\r' && n + 1 < data.length && data[n + 1] == '\n') {
                    n++;
                }
            } else if (c == '<' && depth == 0) {
                //hex string, two digits a byte (a last lone digit is followed by 0); "<<" opens a dictionary
                int value = 0, digits = 0;
                // A '<' also ends the loop, so "<<" appends nothing and the outer loop steps over
                // the second '<'.
                while (++n < data.length && data[n] != '>' && data[n] != '<') {
                    final int digit = Character.digit(data[n], 16);
                    if (digit >= 0) {
                        value = value * 16 + digit;
                        if (++digits % 2 == 0) {
                            text.append((char) value);
                            value = 0;
                        }
                    }
                }
                // Example: <48656> gives 0x48, then 0x65, then 6 * 16 = 0x60.
                if (digits % 2 == 1) {
                    text.append((char) (value * 16));
                }
            } else if (c == '(') {
                if (depth++ > 0) {
                    text.append(c);
                }
            } else if (c == ')') {
                if (--depth > 0) {
                    text.append(c);
                }
            } else if (depth > 0) {
                text.append(c);
            }
        }
        return text.toString();
    }
}
