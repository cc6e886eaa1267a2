package com.ixleza.pdfdoc.midlevel;

/**
 * The document catalog.
 */
public class Document extends DelayableObject {
}
