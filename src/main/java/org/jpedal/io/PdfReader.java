package org.jpedal.io;

/**
 * a PDF reader handed to the viewer's objects (type only)
 */
public class PdfReader {
}
