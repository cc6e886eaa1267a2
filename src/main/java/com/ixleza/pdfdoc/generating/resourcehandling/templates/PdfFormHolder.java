/*
 * Holds a form stream that is fixed at construction and never replaced.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.midlevel.PdfStream;

/** The form XObject made for a template resource. */
public class PdfFormHolder {
    private final PdfStream form;

    public PdfFormHolder(PdfStream form) {
        this.form = form;
    }

    public PdfStream getForm() {
        return form;
    }
}
