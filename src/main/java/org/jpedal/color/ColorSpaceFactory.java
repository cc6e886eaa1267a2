package org.jpedal.color;

import java.util.List;
import java.util.Map;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.raw.PdfObject;

/**
 * makes the colour space a PDF colour space value (a name or an array) describes
 */
public class ColorSpaceFactory {

    public static ColorSpace createColorSpace(final ObjectStore store, final PdfObject colorSpace) {
        return create(store, colorSpace == null ? null : colorSpace.getDirectValue());
    }

    /** colour space of the object, kept in used by the object's reference */
    public static ColorSpace getColorSpaceInstance(final ObjectStore store, final PdfObject colorSpace, final Map currentUsedColorSpaces) {
        final String key = colorSpace == null ? null : colorSpace.getReference();
        if (key != null && currentUsedColorSpaces != null && currentUsedColorSpaces.containsKey(key)) {
            return (ColorSpace) currentUsedColorSpaces.get(key);
        }
        final ColorSpace cs = createColorSpace(store, colorSpace);
        if (key != null && currentUsedColorSpaces != null) {
            currentUsedColorSpaces.put(key, cs);
        }
        return cs;
    }

    static ColorSpace create(final ObjectStore store, Object value) {
        value = PdfObject.deref(value);
        if (value instanceof String) {
            switch ((String) value) {
                case "DeviceGray":
                case "G":
                case "CalGray":
                    return new DeviceGrayColorSpace();
                case "DeviceCMYK":
                case "CMYK":
                    return new DeviceCMYKColorSpace();
                case "Pattern":
                    return new PatternColorSpace(store, new DefaultColorSpace());
                default:
                    return new DefaultColorSpace();
            }
        } else if (value instanceof List && !((List<?>) value).isEmpty()) {
            final List<?> list = (List<?>) value;
            final Object head = PdfObject.deref(list.get(0));
            if ((head.equals("Indexed") || head.equals("I")) && list.size() > 3) {
                Object lookup = list.get(3);
                if (lookup instanceof PdfObject) {
                    ((PdfObject) lookup).getDirectValue();
                    lookup = ((PdfObject) lookup).getDecodedStream();
                }
                return new IndexedColorSpace(create(store, list.get(1)), ((Number) PdfObject.deref(list.get(2))).intValue(), (byte[]) lookup);
            } else if (head.equals("ICCBased") && list.size() > 1 && list.get(1) instanceof PdfObject) {
                final PdfObject profile = (PdfObject) list.get(1);
                final Object alternate = profile.get("Alternate");
                if (alternate != null) {
                    return create(store, alternate);
                }
                final Object n = profile.get("N");
                final int comps = n instanceof Number ? ((Number) n).intValue() : 3;
                return comps == 1 ? new DeviceGrayColorSpace() : comps == 4 ? new DeviceCMYKColorSpace() : new DefaultColorSpace();
            } else if (head.equals("Pattern")) {
                return new PatternColorSpace(store, list.size() > 1 ? create(store, list.get(1)) : new DefaultColorSpace());
            } else if (list.size() == 1 || head.equals("CalRGB") || head.equals("CalGray")) {
                return create(store, head.equals("CalRGB") ? "DeviceRGB" : head);
            }
        }
        return new DefaultColorSpace();
    }
}
