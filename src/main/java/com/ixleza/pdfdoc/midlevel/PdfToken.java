/*
 * Represents one lexical token of PDF syntax together with its offset in the source. The
 * constructor classifies the raw text by its leading characters and then, for names only, replaces
 * #xx hex escapes. As a result, getText and toString return the decoded form rather than the raw
 * input.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PdfToken {
    private String text;
    private static final String hexArrayMarker;

    public PdfToken(long offset, String text) {
        this.offset = offset;
        // Classification must run first because decoding depends on the type; text must be
        // non-empty, or charAt(0) throws.
        this.tokenType = classifyToken(text);
        this.text = decodeName(tokenType, text);
    }

    private static String decodeName(PdfTokenType pdfTokenType, String s) {
        if (pdfTokenType != PdfTokenType.NAME) {
            return s;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '#') {
                builder.append(c);
            }
            else if (i >= s.length() - 2) {
                builder.append('#');
            }
            else {
                char c1 = s.charAt(i + 1);
                char c2 = s.charAt(i + 2);
                Byte b = HexCodec.hexToByte(c1, c2);
                // A non-hex pair leaves the '#' as a literal, and the characters after it are
                // processed normally.
                if (b == null) {
                    builder.append('#');
                }
                else {
                    // Skips both hex digits; for /A#20B this yields /A B, since 0x20 is a space.
                    i += 2;
                    builder.append((char) (b & 0xFF));
                }
            }
        }
        return builder.toString();
    }

    private static PdfTokenType classifyToken(String text) {
        char chr0 = text.charAt(0);
        if (chr0 == '%') {
            return PdfTokenType.COMMENT;
        }

        if (chr0 == '(') {
            return PdfTokenType.STRING;
        }

        if (chr0 == '<') {
            // This exact text is matched first and is always classed as HEX_ARRAY.
            if (text.equals(hexArrayMarker)) {
                return PdfTokenType.HEX_ARRAY;
            }

            // '<<', or any text whose third character is '<', opens a dictionary. '<' alone is
            // L_ANGLE, and longer text such as <48656C> is a hex string.
            if (text.length() != 1 && (text.length() == 2 || text.charAt(2) == '<')) {
                return PdfTokenType.DICT_BEGIN;
            }

            if (text.length() == 1) {
                return PdfTokenType.L_ANGLE;
            }

            return PdfTokenType.HEX_ARRAY;
        }

        if (chr0 == '/') {
            return PdfTokenType.NAME;
        }

        if (chr0 == '[') {
            return PdfTokenType.L_BRACKET;
        }

        if (chr0 == ']') {
            return PdfTokenType.R_BRACKET;
        }

        if (chr0 == '{') {
            return PdfTokenType.L_BRACE;
        }

        if (chr0 == '}') {
            return PdfTokenType.R_BRACE;
        }

        if (chr0 == '>' && text.length() == 1) {
            return PdfTokenType.R_ANGLE;
        }

        // Other texts that start with '>', such as '>>>', fall through to WORD.
        if (chr0 == '>' && text.length() == 2 && text.charAt(1) == '>') {
            return PdfTokenType.DICT_END;
        }

        // A number starts with a digit, with a sign or dot followed by a digit, or with a sign, a
        // dot and a digit. So -5, .5 and -.5 qualify, while ..5 and +. become WORD.
        if (Character.isDigit(chr0) || ((chr0 == '.' || chr0 == '+' || chr0 == '-') && (text.length() > 1 && Character.isDigit(text.charAt(1)) || text.length() > 2 && chr0 != '.' && text.charAt(1) == '.' && Character.isDigit(text.charAt(2))))) {
            return PdfTokenType.NUMBER;
        }

        return PdfTokenType.WORD;
    }

    public final String getText() {
        return this.text;
    }

    long offset;
    public final long getOffset() {
        return this.offset;
    }

    PdfTokenType tokenType;
    public final PdfTokenType getTokenType() {
        return this.tokenType;
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        char[] stringToUse = "".toCharArray();

        for (int a = 0; a < stringToUse.length; a++) {
            char c = stringToUse[a];
            switch (a % 5) {
                case 0:
                    c = (char) (c ^ (char) 3);
                    break;
                case 1:
                    c = (char) (c ^ (char) 2);
                    break;
                case 2:
                    c = (char) (c ^ (char) 42);
                    break;
                case 3:
                    c = (char) (c ^ (char) 118);
                    break;
                default:
                    c = (char) (c ^ (char) 88);
                    break;
            }
            stringToUse[a] = c;
        }
        hexArrayMarker = new String(stringToUse).intern();
    }
}
