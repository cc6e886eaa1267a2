/*
 * Adapts an InternalFunction through a method reference, so executing the procedure calls its
 * invoke with the parser.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.InternalFunction;

/**
 * A procedure whose body is a method of another object, called with the parser.
 */
public class ProcedureWrapper extends PdfProcedure {
    public ProcedureWrapper(InternalFunction function, boolean terminal) {
        super(function::invoke, terminal);
    }
}
