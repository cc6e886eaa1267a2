/*
 * Holds group attributes, with the colour space kept in one of two forms: a ColorSpaceType for a
 * name, or a PdfObjectArray for an array. On read, initializeProperty sends any array value to
 * csArray and everything else to the normal handling. On write, writeCustomProperty emits the
 * single CS entry from whichever form is set.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.PdfObjectArray;

import java.io.IOException;
import java.util.HashMap;

/**
 * The group attributes dictionary of a form XObject: a transparency group, isolated and knockout, with its
 * colour space given by name (CS) or as a colour space array (CSArray); both are the entry CS.
 */
public class MLPdfGroupAttributes extends DelayableObject {
    /**
     * S starts as Transparency, the only group type this class names.
     */
    private String s = "Transparency";
    private boolean i;
    private boolean k;
    private ColorSpaceType cs;
    private PdfObjectArray csArray;

    @PdfProperty(flags = 8)
    public String getS() {
        return s;
    }

    public void setS(String value) {
        s = value;
    }

    @PdfProperty(flags = 4)
    public boolean getI() {
        return i;
    }

    public void setI(boolean value) {
        i = value;
    }

    @PdfProperty(flags = 4)
    public boolean getK() {
        return k;
    }

    public void setK(boolean value) {
        k = value;
    }

    @PdfProperty(flags = 6)
    public ColorSpaceType getCS() {
        return cs;
    }

    public void setCS(ColorSpaceType value) {
        cs = value;
    }

    public PdfObjectArray getCSArray() {
        return csArray;
    }

    public void setCSArray(PdfObjectArray value) {
        csArray = value;
    }

    @Override
    protected void initializeProperty(DocumentReader reader, String name, com.ixleza.internals.reflection.PropertyAccessor property,
            ObjectWriteOptions options, PdfObject value, boolean isDirect, PdfDictionary dict, ObjectReference ref) {
        // References are resolved first, so an array stored as an indirect object is still
        // recognised as an array. With no reader, the value is used as it stands.
        PdfObject v = reader == null ? value : reader.dereferenceFileObjectIfNeeded(value);
        if (v instanceof PdfArray) {
            // The array test does not check the entry name.
            csArray = (PdfObjectArray) realize(reader, v, PdfObjectArray.class, null, ref);
        } else {
            super.initializeProperty(reader, name, property, options, value, isDirect, dict, ref);
        }
    }

    @Override
    protected boolean writeCustomProperty(String name, Object value, ObjectWriteOptions options, HashMap<String, PdfSerializable> written,
            ObjectReference ref, PdfDocumentWriter w) throws IOException {
        if (csArray == null && cs == null) {
            // With neither form set, nothing is written and false is returned.
            return false;
        }
        writeName(name, ref, w);
        if (csArray != null) {
            // When both forms are set, the array is written and cs is ignored.
            writeObject(csArray, ref, w, null);
        } else {
            writeName(cs.nameString(), ref, w);
        }
        return true;
    }
}
