/*
 * An ordinary ArrayList of untyped values, used as a PDF array.
 */
package com.ixleza.pdfdoc.internals;

import java.util.ArrayList;

/**
 * A PDF array of mid-level values (objects, strings, numbers).
 */
public class PdfObjectArray extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;
}
