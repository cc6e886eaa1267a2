/*
 * One lookup that maps a syntax keyword to its object.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Resolves a keyword of PDF syntax to the object (often a procedure) it stands for.
 */
public interface ObjectResolver {
    PdfObject get(String key);
}
