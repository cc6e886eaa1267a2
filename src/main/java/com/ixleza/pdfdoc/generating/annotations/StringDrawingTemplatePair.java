/*
 * Immutable pairing of a drawing template with the name it is installed under.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;

/** A template and the name it is installed under. */
public class StringDrawingTemplatePair {
    private final String name;
    private final DrawingTemplate template;

    /**
     * Neither argument is checked for null, and equality is by identity because equals is not
     * overridden.
     */
    public StringDrawingTemplatePair(String name, DrawingTemplate template) {
        this.name = name;
        this.template = template;
    }

    public String getName() {
        return name;
    }

    public DrawingTemplate getTemplate() {
        return template;
    }
}
