/*
 * A static helper that tests the Type entry of the dictionary an indirect object defines.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfIndirectObject;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObject;

public final class RepairUtil {
    private RepairUtil() {
    }

    /**
     * Whether the object defined is a dictionary whose Type is the given name.
     */
    public static boolean isOfType(PdfIndirectObject obj, String typeName) {
        PdfObject value = obj.getObject(null);
        // A value that is not a dictionary, null included, gives false.
        if (!(value instanceof PdfDictionary)) {
            return false;
        }
        PdfObject type = ((PdfDictionary) value).get("Type");
        // A missing Type, or one that is not a name, gives false; the comparison is
        // case-sensitive, so "page" does not match "Page".
        return type instanceof PdfName && ((PdfName) type).getValue().equals(typeName);
    }
}
