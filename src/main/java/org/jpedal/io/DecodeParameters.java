/*
 * Turns parsed PDF values into PDFBox COS objects so that PDFBox's stream filters can read a
 * stream's decode settings. read copies a fixed set of keys into a new dictionary. toCOSBase
 * converts each value recursively, and DecryptionHandler also uses it to build the encryption
 * dictionary.
 */
package org.jpedal.io;

import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSString;
import org.jpedal.objects.raw.PdfObject;

/**
 * decode parameters of a stream, in the form PDFBox's filters read them
 */
public class DecodeParameters {

    /** stream dictionary with its Filter and DecodeParms (references resolved) */
    public static COSDictionary read(final PdfObject pdfObject, final PdfObjectReader reader) {
        // Only the filter names, their parameters and the image sizes some filters need are
        // copied; every other key of the stream dictionary is left out, and a key that is absent
        // is skipped rather than stored as null.
        final COSDictionary params = new COSDictionary();
        for (final String key : new String[]{"Filter", "DecodeParms", "DP", "Columns", "Width", "Height", "BitsPerComponent"}) {
            final Object value = pdfObject.get(key);
            if (value != null) {
                params.setItem(COSName.getPDFName(key), toCOSBase(value));
            }
        }
        return params;
    }

    /** a parsed value as a PDFBox object */
    public static COSBase toCOSBase(Object value) {
        // References are resolved first, so a value such as "7 0 R" is converted from the object
        // it points to.
        value = PdfObject.deref(value);
        // Integer is tested before Number so that whole numbers stay integers; any other Number,
        // such as the Float ObjectParser gives for "2.5", becomes a COSFloat.
        if (value instanceof Integer) {
            return COSInteger.get((Integer) value);
        } else if (value instanceof Number) {
            return new COSFloat(((Number) value).floatValue());
        } else if (value instanceof Boolean) {
            return COSBoolean.getBoolean((Boolean) value);
        } else if (value instanceof String) {
            // ObjectParser returns names and bare keywords alike as String, so every String
            // becomes a name, for example "FlateDecode" becomes /FlateDecode; string literals
            // arrive as byte[] instead.
            return COSName.getPDFName((String) value);
        } else if (value instanceof byte[]) {
            return new COSString((byte[]) value);
        } else if (value instanceof List) {
            final COSArray array = new COSArray();
            for (final Object item : (List<?>) value) {
                array.add(toCOSBase(item));
            }
            return array;
        } else if (value instanceof PdfObject) {
            final COSDictionary dict = new COSDictionary();
            for (final Map.Entry<String, Object> entry : ((PdfObject) value).getValues().entrySet()) {
                dict.setItem(COSName.getPDFName(entry.getKey()), toCOSBase(entry.getValue()));
            }
            return dict;
        }
        // null and any type not handled above become COSNull, so the result is never Java null.
        return COSNull.NULL;
    }
}
