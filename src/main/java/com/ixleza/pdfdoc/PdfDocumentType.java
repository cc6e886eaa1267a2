/*
 * Standards a written PDF can conform to; PDF_A_1B is the only one here.
 */
package com.ixleza.pdfdoc;

/**
 * The standards a written PDF document keeps to.
 */
public enum PdfDocumentType {
	PDF_A_1B
}
