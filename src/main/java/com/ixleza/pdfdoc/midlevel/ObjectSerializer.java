package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Base of the mid-level objects: converts file objects to the Java values of their properties.
 */
public abstract class ObjectSerializer {

    public static Object fromFilePdfObject(DocumentReader reader, PdfObject obj, boolean realize, ObjectReference ref) {
        return fromFilePdfObject(reader, obj, null, realize, ref);
    }

    /**
     * The file object (dereferenced through the reader) as a value of the given type, or of its natural type
     * for null or Object.
     */
    public static Object fromFilePdfObject(DocumentReader reader, PdfObject obj, Class<?> type, boolean realize, ObjectReference ref) {
        return realize(reader, obj, type, null, ref);
    }

    static Object realize(DocumentReader reader, PdfObject obj, Class<?> type, Class<?> element, ObjectReference ref) {
        if (obj instanceof PdfIndirectObject) {
            if (reader == null) {
                return null;
            }
            AtomicReference<ObjectReference> target = new AtomicReference<>(ref);
            obj = reader.dereferenceFileObjectIfNeeded(obj, target);
            ref = target.get();
        }
        if (obj == null || obj.getType() == PdfObjectType.NULL) {
            return null;
        }
        if (type == null || type == Object.class) {
            type = naturalType(obj);
        }
        if (type.isInstance(obj)) {
            return obj;
        }
        if (type.isPrimitive()) {
            type = Array.get(Array.newInstance(type, 1), 0).getClass();
        }
        switch (obj.getType()) {
        case NUMBER:
            PdfNumber n = (PdfNumber) obj;
            if (type == Integer.class) {
                return n.getIValue();
            } else if (type == Long.class) {
                return (long) n.getValue();
            } else if (type == Double.class) {
                return n.getValue();
            } else if (type == Float.class) {
                return (float) n.getValue();
            } else if (type.isEnum()) {
                return type.getEnumConstants()[n.getIValue()];
            } else if (type == EnumSet.class && element != null) {
                return flagsFromInt(element, n.getIValue());
            }
            break;
        case BOOLEAN:
            if (type == Boolean.class) {
                return ((PdfBoolean) obj).getValue();
            }
            break;
        case NAME:
            String name = ((PdfName) obj).getValue();
            if (type == String.class) {
                return name;
            } else if (type.isEnum()) {
                Object e = enumFromName(type, name);
                if (e != null) {
                    return e;
                }
            }
            break;
        case STRING:
        case BINARY_DATA:
            byte[] bytes = obj instanceof HexCodec ? ((HexCodec) obj).getData()
                    : ((PdfLiteralString) obj).getValue().getBytes(StandardCharsets.ISO_8859_1);
            if (type == byte[].class) {
                return bytes;
            } else if (type == String.class) {
                return textString(bytes);
            } else if (type == DateTime.class) {
                return parseDate(textString(bytes));
            }
            break;
        case ARRAY:
            PdfArray a = (PdfArray) obj;
            if (type.isArray()) {
                Object result = Array.newInstance(type.getComponentType(), a.length());
                for (int i = 0; i < a.length(); i++) {
                    Array.set(result, i, realize(reader, a.get(i), type.getComponentType(), null, ref));
                }
                return result;
            } else if (type == Rectangle2D.Float.class && a.length() == 4) {
                double[] c = (double[]) realize(reader, a, double[].class, null, ref);
                return new Rectangle2D.Float((float) Math.min(c[0], c[2]), (float) Math.min(c[1], c[3]),
                        (float) Math.abs(c[2] - c[0]), (float) Math.abs(c[3] - c[1]));
            }
            break;
        case DICTIONARY:
            if (DelayableObject.class.isAssignableFrom(type)) {
                return DelayableObject.fromFilePdfDict(reader, (PdfDictionary) obj, type, ref);
            }
            break;
        default:
            break;
        }
        throw new PdfException("Cannot read " + obj.getType() + " " + obj + " as " + type.getSimpleName());
    }

    private static Class<?> naturalType(PdfObject obj) {
        switch (obj.getType()) {
        case NUMBER:
            return ((PdfNumber) obj).isInt() ? Integer.class : Double.class;
        case BOOLEAN:
            return Boolean.class;
        case STRING:
        case BINARY_DATA:
        case NAME:
            return String.class;
        case DICTIONARY:
            return ((PdfDictionary) obj).getIsStream() ? EmbeddedStream.class : PdfDictionary.class;
        default:
            return obj.getClass();
        }
    }

    /**
     * A PDF text string: UTF-16BE after a byte order mark, else one character per byte.
     */
    static String textString(byte[] b) {
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * The constant whose name, or whose nameString(), matches the PDF name, ignoring case and underscores.
     */
    static Object enumFromName(Class<?> type, String name) {
        String wanted = name.replace("_", "").toUpperCase();
        for (Object c : type.getEnumConstants()) {
            if (((Enum<?>) c).name().replace("_", "").toUpperCase().equals(wanted)) {
                return c;
            }
        }
        try {
            Method m = type.getMethod("nameString");
            for (Object c : type.getEnumConstants()) {
                if (name.equals(m.invoke(c))) {
                    return c;
                }
            }
        } catch (ReflectiveOperationException e) {
            // no PDF names of its own
        }
        return null;
    }

    /**
     * The bit (1 = lowest) a flag constant stands for: its getBit(), else its position plus one.
     */
    static int bitOf(Enum<?> flag) {
        try {
            return (Integer) flag.getClass().getMethod("getBit").invoke(flag);
        } catch (ReflectiveOperationException e) {
            return flag.ordinal() + 1;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static EnumSet<?> flagsFromInt(Class<?> element, int value) {
        EnumSet set = EnumSet.noneOf((Class<Enum>) element);
        for (Object c : element.getEnumConstants()) {
            if ((value & 1 << bitOf((Enum<?>) c) - 1) != 0) {
                set.add(c);
            }
        }
        return set;
    }

    /**
     * A date string "D:YYYYMMDDHHmmSSOHH'mm'" (parts after the year may be left out).
     */
    static DateTime parseDate(String s) {
        String d = s.startsWith("D:") ? s.substring(2) : s;
        int[] f = {0, 1, 1, 0, 0, 0};
        int[] len = {4, 2, 2, 2, 2, 2};
        int pos = 0;
        for (int i = 0; i < 6 && pos + len[i] <= d.length() && Character.isDigit(d.charAt(pos)); pos += len[i++]) {
            f[i] = Integer.parseInt(d.substring(pos, pos + len[i]));
        }
        DateTimeZone zone = DateTimeZone.UTC;
        if (pos < d.length() && (d.charAt(pos) == '+' || d.charAt(pos) == '-')) {
            String[] hm = d.substring(pos + 1).replace("'", " ").trim().split(" +");
            int minutes = Integer.parseInt(hm[0]) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
            zone = DateTimeZone.forOffsetMillis((d.charAt(pos) == '-' ? -minutes : minutes) * 60000);
        }
        return new DateTime(f[0], f[1], f[2], f[3], f[4], f[5], zone);
    }
}
