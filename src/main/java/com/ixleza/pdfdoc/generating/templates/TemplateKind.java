/*
 * Flags held in DrawingTemplate's kind set; TRANSPARENCY is the only one.
 */
package com.ixleza.pdfdoc.generating.templates;

/** What kind of form a template is made into. */
public enum TemplateKind {
    TRANSPARENCY
}
