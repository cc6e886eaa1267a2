/*
 * A stack marker that carries its kind; the parser's >> and ] handlers each pop through a mark of
 * their own kind.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A mark on the operand stack where a dictionary, array or procedure begins.
 */
public class PdfMark extends PdfObject {
    private final MarkType markType;

    public PdfMark(MarkType markType) {
        this.markType = markType;
    }

    public MarkType getMarkType() {
        return markType;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.MARK;
    }
}
