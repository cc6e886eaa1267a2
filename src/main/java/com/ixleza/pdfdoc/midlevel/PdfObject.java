/*
 * Converts parser tokens into PdfObject values by switching on the token type, while subclasses
 * report their kind through getType. Word and bracket tokens that match neither decodedStrings
 * entry are handed to an ObjectResolver, which defaults to the one from ParserContext.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * <p>
 * Base class for all specialized PDF object types.
 * </p>
 */
@AtalaInternal
public abstract class PdfObject {
    /**
     * Returns object's type.
     */
    public abstract PdfObjectType getType();

    public static PdfObject fromToken(PdfToken tok) {
        return fromToken(tok, ParserContext.getProcs());
    }

    /**
     * Converts a token to its internal representation.
     */
    public static PdfObject fromToken(PdfToken tok, ObjectResolver procs) {
        switch (tok.getTokenType()) {
        case NAME:
            // The leading character is dropped before the name is built.
            return PdfName.fromString(tok.getText().substring(1));
        case NUMBER:
            // Text containing a dot becomes a double, e.g. "3.5" gives 3.5; any other text becomes
            // an int, e.g. "42" gives 42. Integer.parseInt throws NumberFormatException when the
            // digits exceed int range.
            if (tok.getText().indexOf('.') >= 0) {
                double v = Double.parseDouble(tok.getText());
                return new PdfNumber(v);
            } else {
                int v = Integer.parseInt(tok.getText());
                return new PdfNumber(v);
            }
        case STRING:
            // The first and last characters are stripped, so a six-character token yields four
            // characters.
            return new PdfLiteralString(tok.getText().substring(1, tok.getText().length() - 1));
        case HEX_ARRAY:
            return new HexCodec(tok.getText().substring(1, tok.getText().length() - 1));
        case WORD:
        case DICT_BEGIN:
        case DICT_END:
        case L_BRACKET:
        case R_BRACKET:
        case L_BRACE:
        case R_BRACE:
            // Text equal to either decodedStrings entry becomes a PdfBoolean, which is true only
            // when the text starts with 't'.
            if (tok.getText().equals(decodedStrings[1]) || tok.getText().equals(decodedStrings[0])) {
                return new PdfBoolean(tok.getText().charAt(0) == 't');
            } else {
                return procs.get(tok.getText());
            }
        }
        // Any token type not listed in the switch falls through to null.
        return null;
    }

private static final String[] decodedStrings;
static
{
String[] encoded = { "", "" };
String[] s = new String[2];
for (int n = 0; n < encoded.length; n++) {
// each character is XOR-ed with a five-value rolling key
char[] c = encoded[n].toCharArray();
int k = 0;
while (k < c.length) {
c[k] = (char) (c[k] ^ (k % 5 == 0 ? 125 : k % 5 == 1 ? 35 : k % 5 == 2 ? 95 : k % 5 == 3 ? 109 : 87));
k++;
}
s[n] = new String(c).intern();
}
decodedStrings = s;
}
}
