/*
 * Runs stream data through its filters in order using PDFBox's decoders. It stops at the first
 * image filter, leaving that data still encoded, and remembers the last filter it applied.
 */
package org.jpedal.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.filter.FilterFactory;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.objects.raw.NameIterator;

/**
 * filter chain: decodes stream data with PDFBox's filters, up to an image filter (DCT, JPX) which stays encoded
 */
public class FilterDecoder {

    /**
     * Values PdfObject.constantOf gives for the two image filter names that end decoding.
     */
    static final int DCT = 1399277700, JPX = 1180911742;

    /**
     * Stays -1 if no filter has been applied yet; it is never reset between calls.
     */
    private int lastFilter = -1;

    public byte[] decode(final COSDictionary params, byte[] data, final NameIterator filters, final int height, final int width, final String details) throws IOException {
        for (int index = 0; index < filters.names.size(); index++) {
            final Object name = PdfObject.deref(filters.names.get(index));
            final int constant = PdfObject.constantOf(name);
            // Filters after an image filter are also skipped, since the loop ends here rather than
            // continuing.
            if (constant == DCT || constant == JPX) {
                break;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The index tells PDFBox which DecodeParms entry belongs to this filter when several
            // filters are chained.
            FilterFactory.INSTANCE.getFilter((String) name).decode(new ByteArrayInputStream(data), out, params, index);
            data = out.toByteArray();
            lastFilter = constant;
        }
        return data;
    }

    /** constant of the last filter applied */
    public int getLastFilter() {
        return lastFilter;
    }
}
