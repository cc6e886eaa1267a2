/*
 * Serves as the abstract base for font objects, holding a subtype and an encoding that may be a
 * name string, a PdfEncoding, a delayable object or an embedded stream. When a font is read,
 * initializePdfProperties clears the encoding if the dictionary lacks a given key.
 * initializePropertyFromRealizedObject maps a name onto a matching PdfEncoding constant before
 * storing it through setEncoding. On write, writeCustomProperty emits the encoding according to
 * its kind and passes every other property to the superclass. Property names and the error message
 * come from a static table built once at class load.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * This internal class models the base PdfObject for fonts.
 */
@AtalaInternal
public abstract class PdfFont extends DelayableObject {

    private PdfFontSubtype subtype;
    /**
     * Holds only values that setEncoding accepts; null means there is no encoding, and
     * writeCustomProperty then skips the entry entirely.
     */
    private Object encoding = null;
    private static final String[] lookupStrings;
    static {
        // decode the lookup strings
        String[] encoded = { "", "", "", "" };
        String workingStrings[] = new String[4];
        // Each string is decoded in place, and the results are indexed in the same order as the
        // encoded array.
        for (int ndx = 0; ndx < encoded.length; ndx++) {
            char[] CS = encoded[ndx].toCharArray();
            for (int i = 0; i < CS.length; i++) {
                // The key is chosen by the character index modulo 5, so the pattern repeats every
                // five characters: indexes 0 and 5 share the first key, and index 4 uses the last.
                int c = i % 5;
                char key = (c == 0) ? '\025' : ((c == 1) ? '\177'
                        : ((c == 2) ? '?' : ((c == 3) ? '{' : '\t')));
                CS[i] = (char) (CS[i] ^ key);
            }
            workingStrings[ndx] = new String(CS).intern();
        }
        lookupStrings = workingStrings;
    }
    protected PdfFont(PdfFontSubtype subtype) {
        this.subtype = subtype;
    }

    @Override
    protected void initializePdfProperties(DocumentReader docReader,
                                           List<PropertyAccessor> properties,
                                           PdfDictionary dict,
                                           boolean isEmbedded,
                                           ObjectReference ref) {
        super.initializePdfProperties(docReader, properties, dict, isEmbedded, ref);
        // This runs after the superclass has loaded the properties, so a missing key overrides any
        // encoding those earlier steps set.
        if (!dict.getValue().containsKey(new PdfName(lookupStrings[0])))
            // If the underlying dictionary lacks the key, clear the encoding
            setEncoding(null);
    }

    @Override
    protected boolean writeCustomProperty(String name, Object value, ObjectWriteOptions options, HashMap<String, PdfSerializable> written, ObjectReference ref, PdfDocumentWriter writer) throws IOException {
        if (name.equals(lookupStrings[2])) {
            // Returning false without writing anything means no key is emitted for a font that has
            // no encoding.
            if (encoding == null) {
                return false;
            }
            else {
                ObjectSerializer.writeName(name, ref, writer);
            }
            // can be string, pdfname, pdfencoding or a referenced object
            if (encoding instanceof String)
                ObjectSerializer.writeName((String)encoding, ref, writer);
            else if (encoding instanceof PdfEncoding)
                ObjectSerializer.writeName(((PdfEncoding)encoding).nameString(), ref, writer);
            else if (encoding instanceof MLPdfName)
                ((MLPdfName)encoding).toStream(ref, writer);
            else if (encoding != null)
                ObjectSerializer.writeReferencedObject(encoding, ref, writer);
                
            // Returning true tells the caller that this property was fully written here.
            return true;
        }
        return super.writeCustomProperty(name, value, options, written, ref, writer);
    }

    @Override
    protected boolean initializePropertyFromRealizedObject(DocumentReader docReader,
                                                            String name,
                                                            PropertyAccessor property,
                                                            ObjectWriteOptions options,
                                                            Object val) {
        if (name.equals(lookupStrings[3])) {
            String encName = null;
            if (val instanceof String)
                encName = (String)val;
            else if (val instanceof MLPdfName)
                encName = ((MLPdfName)val).getName();
            // valueof is called on the NONE constant as a lookup. A name with no match leaves val
            // unchanged, so setEncoding then stores the raw string or the name object's text.
            if (encName != null && PdfEncoding.NONE.valueof(encName) != null) {
                val = PdfEncoding.NONE.valueof(encName);
            }
            setEncoding(val);
            return true;
        }
        return super.initializePropertyFromRealizedObject(docReader, name, property, options, val);
    }
    @PdfProperty(flags = 8)
    public final PdfElementType getType() { return PdfElementType.FONT; }
    
    @PdfProperty(flags = 8)
    public final PdfFontSubtype getSubtype() { return subtype; }
    public final void setSubtype(PdfFontSubtype value) { subtype = value; }

    @PdfProperty(flags = 14)
    public final Object getEncoding() { return encoding; }
    public final void setEncoding(Object value) {
        // Accepts the listed kinds as they are, stores an MLPdfName as its plain name string, and
        // throws IllegalArgumentException for any other type.
        if (value instanceof PdfEncoding ||
                value instanceof DelayableObject ||
                value instanceof String ||
                value instanceof EmbeddedStream ||
                value == null)
            encoding = value;
        else if(value instanceof MLPdfName)
            encoding = ((MLPdfName)value).getName();
        else
            throw new IllegalArgumentException(lookupStrings[1]);
    }
    

    /**
     * Each concrete font class supplies its own readable name.
     */
    public abstract String getUsefulFontName();
}
