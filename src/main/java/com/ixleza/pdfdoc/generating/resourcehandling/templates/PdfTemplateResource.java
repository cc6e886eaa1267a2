package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;

/** A template of the document's resources. */
public class PdfTemplateResource {
    private final DrawingTemplate template;

    public PdfTemplateResource(DrawingTemplate template) {
        this.template = template;
    }

    public DrawingTemplate getTemplate() {
        return template;
    }
}
