/*
 * Buffers all pushed bytes, then at the end encodes them in one pass with the PDFBox filter looked
 * up by name, and pushes the result downstream. The empty COSDictionary passed as parameters means
 * the filter runs with its defaults.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.FilterFactory;

/** Encodes the data, at their end, with PDFBox's filter of the given PDF name (LZWDecode, RunLengthDecode). */
public class MLPushWriteStreamPdfFilter extends MLPushWriteStream {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private final String filterName;

    public MLPushWriteStreamPdfFilter(String filterName) {
        this.filterName = filterName;
    }

    @Override
    public void push(byte[] data, int offset, int length) {
        this.data.write(data, offset, length);
    }

    @Override
    protected void onEnd() throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // The last argument, 0, is the filter's index in the stream's filter list.
        FilterFactory.INSTANCE.getFilter(COSName.getPDFName(filterName))
                .encode(new ByteArrayInputStream(data.toByteArray()), encoded, new COSDictionary(), 0);
        getNext().push(encoded.toByteArray(), 0, encoded.size());
    }
}
