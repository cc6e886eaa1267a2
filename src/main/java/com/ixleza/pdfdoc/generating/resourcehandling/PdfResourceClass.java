/*
 * Tags each resource manager subclass with the kind of resource it holds.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

/** The kind of resource a manager holds. */
public enum PdfResourceClass {
    IMAGES, TEMPLATES, COLOR_SPACES, FONTS
}
