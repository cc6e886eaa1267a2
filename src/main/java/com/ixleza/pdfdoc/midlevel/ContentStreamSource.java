/*
 * Reads PDF syntax from a seekable image stream: the header version, the startxref pointer and
 * individual tokens. getToken reads byte by byte and steps back one byte when a token ended on the
 * byte after it, so the position always sits just after the last token returned. goToXref uses
 * getToken itself and leaves the stream at the cross-reference section, ready for further getToken
 * calls.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

/**
 * The lexer of PDF syntax: splits a stream into tokens, reads the header version and finds the last
 * cross-reference section.
 */
public class ContentStreamSource {
    private final ImageInputStream stream;

    public ContentStreamSource(ImageInputStream stream) {
        this.stream = stream;
    }

    public ImageInputStream getStream() {
        return stream;
    }

    public void seekTo(long position) throws IOException {
        stream.seek(position);
    }

    public static boolean pdfIsOctalDigit(char c) {
        return c >= '0' && c <= '7';
    }

    static boolean isWhitespace(int c) {
        // NUL, tab, line feed, form feed, carriage return and space.
        return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
    }

    static boolean isDelimiter(int c) {
        // An end-of-stream -1 is not in the string, so it never counts as a delimiter.
        return "()<>[]{}/%".indexOf(c) >= 0;
    }

    public boolean isPdf() throws IOException {
        return approximateVersion() >= 0;
    }

    /**
     * The version of the "%PDF-n.m" header within the first kilobyte, or -1 if there is none.
     */
    public double approximateVersion() throws IOException {
        stream.seek(0);
        byte[] head = new byte[1024];
        // An empty stream reads -1, which becomes a length of 0, so the header search simply
        // fails.
        int n = Math.max(0, stream.read(head));
        stream.seek(0);
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        int i = text.indexOf("%PDF-");
        if (i < 0) {
            return -1;
        }
        int end = i + 5;
        // Takes the run of digits and dots after the marker. "%PDF-1.7" gives 1.7, while a letter
        // right after the dash gives empty text and -1, as "1.7.2" does.
        while (end < n && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
            end++;
        }
        try {
            return Double.parseDouble(text.substring(i + 5, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private long length() throws IOException {
        long len = stream.length();
        // An unknown length (-1) is learnt by reading to the end, and the position is then
        // restored.
        if (len < 0) {
            long pos = stream.getStreamPosition();
            byte[] buf = new byte[8192];
            while (stream.read(buf) > 0) {
                // read to the end to learn the length
            }
            len = stream.getStreamPosition();
            stream.seek(pos);
        }
        return len;
    }

    /**
     * Moves to the offset named after the last "startxref" near the end of the file.
     */
    public boolean goToXref() throws IOException {
        long len = length();
        // Only the last 2048 bytes are searched; a shorter file is searched whole.
        long from = Math.max(0, len - 2048);
        byte[] tail = new byte[(int) (len - from)];
        stream.seek(from);
        stream.readFully(tail);
        String text = new String(tail, StandardCharsets.ISO_8859_1);
        int i = text.lastIndexOf("startxref");
        if (i < 0) {
            return false;
        }
        // Skips the 9 letters of the keyword so that the next token is the offset.
        stream.seek(from + i + 9);
        PdfToken token = getToken();
        if (token == null || token.getTokenType() != PdfTokenType.NUMBER) {
            return false;
        }
        stream.seek(Long.parseLong(token.getText()));
        return true;
    }

    private void unread() throws IOException {
        // Steps back over the byte just read. A read that hit the end did not move the position,
        // so callers skip this step then.
        stream.seek(stream.getStreamPosition() - 1);
    }

    /**
     * The next token, or null at the end of the stream.
     */
    public PdfToken getToken() throws IOException {
        int c = stream.read();
        while (isWhitespace(c)) {
            c = stream.read();
        }
        if (c < 0) {
            return null;
        }
        // The token's own start: the position after its first byte, less one.
        long offset = stream.getStreamPosition() - 1;
        StringBuilder text = new StringBuilder().append((char) c);
        switch (c) {
        case '%':
            // Keeps the comment's text and consumes the line end that stops it.
            for (c = stream.read(); c >= 0 && c != '\r' && c != '\n'; c = stream.read()) {
                text.append((char) c);
            }
            break;
        case '(':
            LiteralStringDecoder decoder = new LiteralStringDecoder(text);
            // The decoder receives every byte, including the -1 at the end, and decides when the
            // string closes.
            while (!decoder.getIsDone()) {
                decoder.addChar(stream.read());
            }
            if (decoder.getIsError()) {
                throw new IOException("Unterminated string at " + offset);
            }
            break;
        case '<':
            c = stream.read();
            // Two opening angle brackets begin a dictionary; anything else begins a hex string.
            if (c == '<') {
                text.append('<');
                break;
            }
            // Whitespace inside a hex string is kept in the token's text.
            for (; c != '>'; c = stream.read()) {
                if (c < 0) {
                    throw new IOException("Unterminated hex string at " + offset);
                }
                text.append((char) c);
            }
            text.append('>');
            break;
        case '>':
            c = stream.read();
            if (c == '>') {
                text.append('>');
            } else if (c >= 0) {
                // A lone '>' is a token by itself, and the byte after it belongs to the next
                // token.
                unread();
            }
            break;
        case '[': case ']': case '{': case '}': case ')':
            break;
        default:
            // Names, numbers and keywords run up to the next whitespace or delimiter, so
            // "/Type/Page" gives "/Type" and then "/Page".
            for (c = stream.read(); c >= 0 && !isWhitespace(c) && !isDelimiter(c); c = stream.read()) {
                text.append((char) c);
            }
            if (c >= 0) {
                // The stopping byte begins the next token, so it is put back. At the end of the
                // stream nothing was read, so nothing is put back.
                unread();
            }
        }
        return new PdfToken(offset, text.toString());
    }

    public void seekRelative(int offset) throws IOException {
        stream.seek(stream.getStreamPosition() + offset);
    }

    /**
     * Moves past the next line end (CR, LF or CR LF) and gives the position after it.
     */
    public long scanThroughNextNewline() throws IOException {
        int c = stream.read();
        while (c >= 0 && c != '\r' && c != '\n') {
            c = stream.read();
        }
        // CR LF counts as one line end; after a lone CR the following byte is put back.
        if (c == '\r' && stream.read() != '\n') {
            unread();
        }
        return stream.getStreamPosition();
    }
}
