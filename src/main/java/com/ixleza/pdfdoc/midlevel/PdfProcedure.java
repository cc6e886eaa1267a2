/*
 * Wraps a callback that acts on a parser's operand stack: execute hands the parser to the body,
 * and the terminal flag, fixed at construction, is read back through isTerminal.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.function.Consumer;

/**
 * An operator of PDF syntax, run on the operand stack of a parser.
 */
public class PdfProcedure extends PdfObject {
    private final Consumer<PdfStackParser> body;
    private final boolean terminal;

    public PdfProcedure(Consumer<PdfStackParser> body, boolean terminal) {
        this.body = body;
        this.terminal = terminal;
    }

    public void execute(PdfStackParser parser) {
        body.accept(parser);
    }

    /**
     * Whether the parser stops after running this procedure.
     */
    public boolean isTerminal() {
        return terminal;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.PROCEDURE;
    }
}
