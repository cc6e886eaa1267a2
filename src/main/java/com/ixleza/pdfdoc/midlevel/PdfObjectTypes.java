package com.ixleza.pdfdoc.midlevel;

/**
 * Chooses the mid-level class of a file dictionary from its type entries.
 */
public final class PdfObjectTypes {
    private PdfObjectTypes() {
    }

    private static String name(PdfDictionary dict, String key) {
        PdfObject v = dict.get(key);
        return v instanceof PdfName ? ((PdfName) v).getValue() : null;
    }

    /**
     * The class for the dictionary: the one its Type entry selects if it fits the suggested class, else the
     * suggested class (a stream's class for a stream without one); null if none is known.
     */
    public static Class<?> objectTypeFromFilePdfDict(DocumentReader reader, PdfDictionary dict, Class<?> suggested, ObjectReference ref) {
        Class<?> c = null;
        if ("ObjStm".equals(name(dict, "Type"))) {
            c = XrefTable.class;
        }
        if (c != null && (suggested == null || suggested.isAssignableFrom(c))) {
            return c;
        }
        if (suggested == null || suggested == Object.class) {
            return dict.getIsStream() ? EmbeddedStream.class : null;
        }
        return suggested;
    }
}
