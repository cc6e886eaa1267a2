/*
 * A colour space object that also accepts a plain name in place of a reference.
 */
package org.jpedal.objects.raw;

import java.util.List;

/**
 * a colour space, known by name ("DeviceRGB") or by reference
 */
public class ColorSpaceObject extends PdfObject {

    public ColorSpaceObject(final String ref) {
        super(ref);
        objectType = COLORSPACE;
        // A ref with no object number yields -1 here, so the text itself, such as "DeviceRGB",
        // becomes the direct value.
        if (getObjectRefID() == -1) {
            setDirectValue(ref);
        }
    }

    /** the ColorSpace key gives the kind of colour space (first name of an array) */
    @Override
    public int getConstant(final int key) {
        // For an array value, only its first entry (dereferenced) decides the constant; every
        // other key is handled by PdfObject.
        if (key == COLORSPACE) {
            Object value = getDirectValue();
            if (value instanceof List) {
                value = deref(((List<?>) value).get(0));
            }
            return constantOf(value);
        }
        return super.getConstant(key);
    }
}
