package com.ixleza.pdfdoc.generating.rendering;

/** The surface a page renderer draws text on. */
public abstract class PdfTextSurface {
}
