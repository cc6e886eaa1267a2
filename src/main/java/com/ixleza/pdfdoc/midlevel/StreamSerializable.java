/*
 * Declares one method, toStream, which takes an object reference and a PdfDocumentWriter.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public interface StreamSerializable {

	void toStream(ObjectReference objectReference, PdfDocumentWriter pdfDocumentWriter);

}
