package org.jpedal.objects.raw;

import org.jpedal.io.ObjectStore;

/**
 * reads the text shown by a content stream
 */
public class StreamReader {

    /** text of the strings drawn by Tj, TJ, ' and " in the stream */
    public static String readText(final ObjectStore store, final PdfObject stream) {
        final byte[] data = store.getObjectReader().readStreamData(stream, true, false, false, false, false, null);
        if (data == null) {
            return null;
        }
        final StringBuilder text = new StringBuilder();
        int depth = 0;
        for (int n = 0; n < data.length; n++) {
            final char c = (char) (data[n] & 255);
            if (c == '\\' && depth > 0 && n + 1 < data.length) {
                text.append((char) data[++n]);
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
