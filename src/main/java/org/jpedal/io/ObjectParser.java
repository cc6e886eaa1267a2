/*
 * Turns one object's bytes into a PdfObject with a single-pass recursive-descent reader. parse
 * skips an optional "n g obj" header, and readValue dispatches on the next byte to dictionaries,
 * arrays, names, hex and literal strings, numbers, booleans and "n g R" references. A stream body
 * that follows is cut out by Length or by searching for endstream, then handed to
 * PdfObjectReader.readStreamData for decoding. data, ptr and current hold the state of the running
 * parse, so one instance parses one object at a time; strings are decrypted with the enclosing
 * object's reference when the reader's decryptor is ready.
 */
package org.jpedal.io;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jpedal.objects.raw.PdfObject;

/**
 * parses the bytes of an object ("12 0 obj &lt;&lt;...&gt;&gt; stream ... endobj") into a PdfObject;
 * a stream is read and decoded through the reader
 */
public class ObjectParser {

    /** tag at the end of stream data */
    public static final byte[] END_STREAM_TAG = {'e', 'n', 'd', 's', 't', 'r'};

    /**
     * Passed on to every PdfObject built here, used to decode stream data and used to reach the
     * decryptor.
     */
    private final PdfObjectReader reader;

    /**
     * data is the bytes being parsed and ptr the read position in them; every helper reads and
     * moves ptr.
     */
    private byte[] data;
    private int ptr;
    /**
     * The top-level object being parsed; nested dictionaries and strings use its reference for
     * decryption.
     */
    private PdfObject current;

    public ObjectParser(final PdfObjectReader reader) {
        this.reader = reader;
    }

    /** parse the object's unresolved data into it */
    public static void parseUnresolvedData(final PdfObject pdfObject, final PdfObjectReader reader) {
        // Starts at 0, so the unresolved data must begin with the object itself or its "n g obj"
        // header.
        new ObjectParser(reader).parse(pdfObject, 0, pdfObject.getUnresolvedData());
    }

    public void parse(final PdfObject pdfObject, final int start, final byte[] data) {
        this.data = data;
        this.current = pdfObject;
        ptr = start;
        pdfObject.setReader(reader);
        pdfObject.setLoaded();

        //skip "n g obj"
        final int mark = ptr;
        // Three tokens are read in turn; if any is not what a header needs, ptr goes back to mark,
        // so data that starts straight with "<<" or "[" also parses.
        if (!(readToken() instanceof Number && readToken() instanceof Number && "obj".equals(readToken()))) {
            ptr = mark;
        }
        final Object value = readValue();
        // A top-level dictionary is merged into pdfObject itself; any other value, such as a
        // number or array, is stored as its direct value.
        if (value instanceof PdfObject) {
            pdfObject.getValues().putAll(((PdfObject) value).getValues());
        } else {
            pdfObject.setDirectValue(value);
        }
        skipSpace();
        if (startsWith("stream")) {
            ptr += 6;
            // After the stream keyword one end-of-line is skipped, either CR LF, LF or a lone CR,
            // so the data starts at its first real byte.
            if (ptr < data.length && data[ptr] == '\r') {
                ptr++;
            }
            if (ptr < data.length && data[ptr] == '\n') {
                ptr++;
            }
            final Object length = pdfObject.get("Length");
            // Length is used only when it is a Number here; for example, ptr 100 and Length 5 give
            // end 105, bytes 100 to 104.
            int end = length instanceof Number ? ptr + ((Number) length).intValue() : -1;
            // A missing or out-of-range Length falls back to searching for "endstream", then trims
            // the line breaks before it; with no endstream, the data runs to the end of the
            // buffer.
            if (end < ptr || end > data.length) {
                end = indexOf("endstream", ptr);
                if (end == -1) {
                    end = data.length;
                }
                while (end > ptr && (data[end - 1] == '\n' || data[end - 1] == '\r')) {
                    end--;
                }
            }
            final byte[] raw = new byte[end - ptr];
            System.arraycopy(data, ptr, raw, 0, raw.length);
            pdfObject.stream = raw;
            // The raw bytes are set first because readStreamData decodes from pdfObject.stream.
            reader.readStreamData(pdfObject, true, false, false, false, false, null);
        }
    }

    private boolean startsWith(final String word) {
        // Bytes are compared with ASCII chars, so a match needs the word to fit entirely before
        // the end of data.
        if (ptr + word.length() > data.length) {
            return false;
        }
        for (int n = 0; n < word.length(); n++) {
            if (data[ptr + n] != word.charAt(n)) {
                return false;
            }
        }
        return true;
    }

    private int indexOf(final String word, final int from) {
        // ptr is borrowed as the scan position for startsWith and restored to from on both exits,
        // so the caller's position is unchanged.
        for (ptr = from; ptr < data.length; ptr++) {
            if (startsWith(word)) {
                final int found = ptr;
                ptr = from;
                return found;
            }
        }
        ptr = from;
        return -1;
    }

    private static boolean isSpace(final int c) {
        // PDF whitespace, including NUL.
        return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
    }

    private static boolean isDelimiter(final int c) {
        // PDF delimiters; they end a token or name without being part of it.
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}' || c == '/' || c == '%';
    }

    private void skipSpace() {
        while (ptr < data.length) {
            if (isSpace(data[ptr])) {
                ptr++;
            } else if (data[ptr] == '%') {
                while (ptr < data.length && data[ptr] != '\n' && data[ptr] != '\r') {
                    ptr++;
                }
            } else {
                break;
            }
        }
    }

    /** a number, or a keyword as a String */
    private Object readToken() {
        skipSpace();
        final int start = ptr;
        while (ptr < data.length && !isSpace(data[ptr]) && !isDelimiter(data[ptr])) {
            ptr++;
        }
        final String token = new String(data, start, ptr - start);
        // An empty token means ptr is at a delimiter or at the end of data; null tells readValue
        // to step over that byte.
        if (token.isEmpty()) {
            return null;
        }
        try {
            // Text without a dot is tried as an Integer and text with one as a Float, for example
            // "-3" gives Integer -3 and "2.5" gives Float 2.5; anything else, such as "R" or
            // "obj", comes back as a String.
            if (token.indexOf('.') == -1) {
                return Integer.valueOf(token);
            }
            return Float.valueOf(token);
        } catch (final NumberFormatException e) {
            return token;
        }
    }

    private Object readValue() {
        skipSpace();
        if (ptr >= data.length) {
            return null;
        }
        final int c = data[ptr];
        if (c == '<' && ptr + 1 < data.length && data[ptr + 1] == '<') {
            ptr += 2;
            final PdfObject dict = new PdfObject();
            dict.setReader(reader);
            while (true) {
                skipSpace();
                // The loop ends at the first '>' or at the end of data, stepping over two bytes
                // for ">>".
                if (ptr >= data.length || data[ptr] == '>') {
                    ptr += 2;
                    return dict;
                }
                final Object key = readValue();
                // A key that is not a name is dropped and the loop reads on, so its value is then
                // read as the next key.
                if (!(key instanceof String)) {
                    continue;
                }
                dict.put((String) key, readValue());
            }
        } else if (c == '<') {
            return readHexString();
        } else if (c == '(') {
            return readLiteralString();
        } else if (c == '[') {
            ptr++;
            final List<Object> list = new ArrayList<>();
            while (true) {
                skipSpace();
                if (ptr >= data.length || data[ptr] == ']') {
                    // ptr moves past ']', or past the end when the array is unterminated; both
                    // exit the loop.
                    ptr++;
                    return list;
                }
                list.add(readValue());
            }
        } else if (c == '/') {
            ptr++;
            final int start = ptr;
            while (ptr < data.length && !isSpace(data[ptr]) && !isDelimiter(data[ptr])) {
                ptr++;
            }
            // The slash is not kept, so /Type gives "Type", the same String type a keyword has.
            return new String(data, start, ptr - start);
        }
        final Object token = readToken();
        if (token == null) {
            // Steps over an unexpected delimiter such as ')' or '>' so that the dictionary and
            // array loops always advance.
            ptr++;
            return null;
        } else if (token instanceof Integer) {
            //a reference "n g R"?
            final int mark = ptr;
            final Object generation = readToken();
            if (generation instanceof Integer && "R".equals(readToken())) {
                final PdfObject ref = new PdfObject(token + " " + generation + " R");
                ref.setReader(reader);
                return ref;
            }
            ptr = mark;
            return token;
        } else if ("true".equals(token) || "false".equals(token)) {
            return Boolean.valueOf((String) token);
        } else if ("null".equals(token)) {
            return null;
        }
        return token;
    }

    private byte[] readHexString() {
        ptr++;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int high = -1;
        while (ptr < data.length && data[ptr] != '>') {
            // Whitespace and any other non-hex byte are skipped, so "<48 65>" gives the two bytes
            // 0x48 and 0x65.
            final int digit = Character.digit(data[ptr++], 16);
            if (digit == -1) {
                continue;
            }
            if (high == -1) {
                high = digit;
            } else {
                out.write(high * 16 + digit);
                high = -1;
            }
        }
        // An odd final digit is padded with zero: "<7>" gives 0x70.
        if (high != -1) {
            out.write(high * 16);
        }
        ptr++;
        return decrypt(out.toByteArray());
    }

    private byte[] readLiteralString() {
        ptr++;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Counts unescaped parentheses: inner balanced pairs are kept in the string, and only the
        // ')' that brings depth to 0 ends it and is not written.
        int depth = 1;
        while (ptr < data.length) {
            int c = data[ptr++] & 255;
            if (c == '\\' && ptr < data.length) {
                c = data[ptr++] & 255;
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    // A backslash before a line break joins the lines; CR LF counts as one break.
                    case '\r':
                        if (ptr < data.length && data[ptr] == '\n') {
                            ptr++;
                        }
                        continue;
                    case '\n':
                        continue;
                    default:
                        // Up to three octal digits make one byte, for example "\101" gives 65;
                        // other escaped chars such as "\(" are written as the char itself.
                        if (c >= '0' && c <= '7') {
                            int value = c - '0';
                            for (int n = 0; n < 2 && ptr < data.length && data[ptr] >= '0' && data[ptr] <= '7'; n++) {
                                value = value * 8 + data[ptr++] - '0';
                            }
                            c = value & 255;
                        }
                }
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                break;
            }
            out.write(c);
        }
        return decrypt(out.toByteArray());
    }

    /** strings of encrypted files are decrypted with their object's key (not inside object streams) */
    private byte[] decrypt(final byte[] string) {
        final DecryptionHandler decryptor = reader == null ? null : reader.getDecryptor();
        // Left as they are when there is no ready decryptor, when the object lies inside a
        // compressed object stream, or when it has no reference number, for example a trailer.
        if (decryptor == null || !decryptor.canDecrypt(0) || current.isCompressedStream() || current.getObjectRefID() < 0) {
            return string;
        }
        try {
            return decryptor.decrypt(string, current.getReference(), true, null, false, false);
        } catch (final org.jpedal.exception.PdfSecurityException ex) {
            // A decryption failure keeps the bytes as read rather than stopping the parse.
            return string;
        }
    }
}
