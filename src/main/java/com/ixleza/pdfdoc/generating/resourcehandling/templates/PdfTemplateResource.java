/*
 * Pairs a drawing template with the form built from it. The form holder stays null until a setter
 * call supplies it.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;

/** A template of the document's resources. */
public class PdfTemplateResource {
    private final DrawingTemplate template;
    private PdfFormHolder formHolder;

    public PdfTemplateResource(DrawingTemplate template) {
        this.template = template;
    }

    public DrawingTemplate getTemplate() {
        return template;
    }

    /** The form made for it, once it is made. */
    public PdfFormHolder getFormHolder() {
        return formHolder;
    }

    /**
     * Replaces any earlier holder without a check.
     */
    public void setFormHolder(PdfFormHolder value) {
        formHolder = value;
    }
}
