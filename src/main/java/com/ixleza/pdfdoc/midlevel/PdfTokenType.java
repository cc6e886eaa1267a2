/*
 * Plain constants with no fields, so a token's kind is compared by identity.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of tokens the PDF lexer produces.
 */
public enum PdfTokenType {
    COMMENT, STRING, HEX_ARRAY, DICT_BEGIN, DICT_END, L_ANGLE, R_ANGLE, L_BRACKET, R_BRACKET, L_BRACE, R_BRACE, NAME, NUMBER, WORD
}
