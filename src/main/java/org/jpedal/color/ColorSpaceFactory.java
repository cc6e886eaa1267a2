/*
 * Turns a colour space value into a ColorSpace; the value is either a name or an array whose first
 * entry names the family, and create recurses into base and alternate spaces. Anything
 * unrecognised, and any Separation or DeviceN whose tint function cannot be read, becomes RGB.
 * Tint functions are rebuilt as PDFBox objects by cos so that PDFBox can evaluate them.
 */
package org.jpedal.color;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.common.function.PDFunction;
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
        // Only objects with a reference are cached; a direct value, or a null map, is built fresh
        // each time. Two uses of the same reference share one ColorSpace, current colour included.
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
        // G and CMYK are the inline-image abbreviations. CalGray maps to gray without calibration,
        // and DeviceRGB, RGB and any unknown name fall back to RGB.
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
                    // A lookup held as a stream object is replaced by its decoded bytes; any other
                    // lookup is cast to byte[] as given.
                    lookup = ((PdfObject) lookup).getDecodedStream();
                }
                return new IndexedColorSpace(create(store, list.get(1)), ((Number) PdfObject.deref(list.get(2))).intValue(), (byte[]) lookup);
            } else if (head.equals("ICCBased") && list.size() > 1 && list.get(1) instanceof PdfObject) {
                final PdfObject profile = (PdfObject) list.get(1);
                // A profile with /Alternate uses that space instead of the ICC data. Otherwise /N
                // picks gray for 1, CMYK for 4 and RGB for anything else, including a missing N.
                final Object alternate = profile.get("Alternate");
                if (alternate != null) {
                    return create(store, alternate);
                }
                final Object n = profile.get("N");
                final int comps = n instanceof Number ? ((Number) n).intValue() : 3;
                return comps == 1 ? new DeviceGrayColorSpace() : comps == 4 ? new DeviceCMYKColorSpace() : new DefaultColorSpace();
            } else if ((head.equals("Separation") || head.equals("DeviceN")) && list.size() > 3) {
                //tints go through the tint transform into the alternate space
                final ColorSpace alternate = create(store, list.get(2));
                // The component count is the number of colourant names for DeviceN, and 1 for
                // Separation, whose entry is a single name.
                final Object names = PdfObject.deref(list.get(1));
                try {
                    final PDFunction tint = PDFunction.create(cos(store, list.get(3)));
                    return new ColorSpace(PdfObject.constantOf(head), names instanceof List ? ((List<?>) names).size() : 1) {
                        @Override
                        public int toRGB(final float[] values) {
                            try {
                                // The values go through the tint function and the result goes into
                                // the alternate space; an evaluation error gives 0, which is
                                // black.
                                return alternate.toRGB(tint.eval(values));
                            } catch (final IOException e) {
                                return 0;
                            }
                        }
                    };
                } catch (final IOException e) {
                    //an unreadable tint transform: RGB as for any other unknown space
                }
            } else if (head.equals("Pattern")) {
                // The second entry gives the base space for uncoloured patterns; without one, RGB
                // is used.
                return new PatternColorSpace(store, list.size() > 1 ? create(store, list.get(1)) : new DefaultColorSpace());
            } else if (list.size() == 1 || head.equals("CalRGB") || head.equals("CalGray")) {
                // One-entry arrays such as [/DeviceGray] are treated as their name. CalRGB becomes
                // DeviceRGB and CalGray becomes gray, dropping the calibration.
                return create(store, head.equals("CalRGB") ? "DeviceRGB" : head);
            }
        }
        return new DefaultColorSpace();
    }

    /** the value as a PDFBox object (a stream with its data decoded), for PDFBox to evaluate functions */
    private static COSBase cos(final ObjectStore store, Object value) throws IOException {
        // References are resolved before conversion, so the result holds no indirect objects.
        value = PdfObject.deref(value);
        if (value instanceof PdfObject) {
            final PdfObject obj = (PdfObject) value;
            // Objects without raw stream data are asked for their decoded stream; objects with it
            // are read through the store's object reader.
            final byte[] data = obj.stream == null ? obj.getDecodedStream() : store.getObjectReader().readStreamData(obj, true, false, false, false, false, null);
            // Only an object with data becomes a stream; one whose data is null becomes a plain
            // dictionary.
            final COSDictionary dict = data == null ? new COSDictionary() : new COSStream();
            for (final String key : obj.getValues().keySet()) {
                // Filter and DecodeParms are left out because the bytes written below are already
                // decoded; keeping them would make PDFBox decode the bytes again.
                if (!key.equals("Filter") && !key.equals("DecodeParms")) {
                    dict.setItem(key, cos(store, obj.get(key)));
                }
            }
            if (data != null) {
                // Closing the output stream through try-with-resources finishes writing the data
                // into the stream.
                try (OutputStream out = ((COSStream) dict).createOutputStream()) {
                    out.write(data);
                }
            }
            return dict;
        } else if (value instanceof List) {
            final COSArray array = new COSArray();
            for (final Object item : (List<?>) value) {
                array.add(cos(store, item));
            }
            return array;
        } else if (value instanceof Number) {
            // Integer values become COSInteger; every other number, Long included, becomes
            // COSFloat.
            return value instanceof Integer ? COSInteger.get((Integer) value) : new COSFloat(((Number) value).floatValue());
        }
        // Strings become names rather than strings, and any other type, such as a boolean, becomes
        // COSNull.
        return value instanceof String ? COSName.getPDFName((String) value) : COSNull.NULL;
    }
}
