package com.ixleza.pdfdoc.generating.resourcehandling.colors;

/** A colour space of the document's resources. */
public abstract class PdfColorSpaceResource {
}
