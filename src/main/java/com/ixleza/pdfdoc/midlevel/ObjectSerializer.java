/*
 * Converts in both directions between file objects and the Java values of mid-level properties.
 * Reading goes through realize. It dereferences indirect objects and picks a target type, either
 * the one asked for or a natural one. Then it either lets the type build itself from a file
 * constructor, or maps the object by kind through helpers for text, dates, flags, enums, colours
 * and rectangles. Writing goes through writeObject, which chooses between a reference, an inline
 * object definition and the value itself, and writeValue, which prints each Java kind; every
 * printer ends its token with a space. The ref passed everywhere is the entry of the object being
 * read or written: it keys string encryption and is handed on to nested constructors.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfObjectArray;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Base of the mid-level objects: converts file objects to the Java values of their properties, and writes
 * values, names, strings and references through a document writer.
 */
public abstract class ObjectSerializer implements StreamSerializable {

    /**
     * Same as the typed overload with no type, so the result has the object's natural Java type.
     */
    public static Object fromFilePdfObject(DocumentReader reader, PdfObject obj, boolean realize, ObjectReference ref) {
        return fromFilePdfObject(reader, obj, null, realize, ref);
    }

    /**
     * The file object (dereferenced through the reader) as a value of the given type, or of its natural type
     * for null or Object.
     */
    public static Object fromFilePdfObject(DocumentReader reader, PdfObject obj, Class<?> type, boolean realize, ObjectReference ref) {
        // No element type is known here, so collections read this way hold naturally typed
        // elements, and number flags cannot become an EnumSet.
        return realize(reader, obj, type, null, ref);
    }

    static Object realize(DocumentReader reader, PdfObject obj, Class<?> type, Class<?> element, ObjectReference ref) {
        // Without a reader a reference cannot be resolved, so it reads as null.
        if (obj instanceof PdfIndirectObject) {
            if (reader == null) {
                return null;
            }
            AtomicReference<ObjectReference> target = new AtomicReference<>(ref);
            obj = reader.dereferenceFileObjectIfNeeded(obj, target);
            // From here on, ref is the dereferenced object's own entry, passed to file
            // constructors and nested reads.
            ref = target.get();
        }
        // A missing or PDF null value gives null whatever type was asked for, even a primitive
        // one.
        if (obj == null || obj.getType() == PdfObjectType.NULL) {
            return null;
        }
        if (type == null || type == Object.class) {
            type = naturalType(obj);
        }
        // A file object already of the asked type is returned unchanged, such as a PdfDictionary
        // when Object was asked for.
        if (type.isInstance(obj)) {
            return obj;
        }
        // A type with a public (PdfObject, DocumentReader, ObjectReference) constructor builds
        // itself and skips the mapping below. A failure inside that constructor surfaces as a
        // PdfException carrying the cause's text.
        Constructor<?> fromFile = fileConstructor(type);
        if (fromFile != null) {
            try {
                return fromFile.newInstance(obj, reader, ref);
            } catch (ReflectiveOperationException e) {
                throw new PdfException("Cannot read " + type.getSimpleName() + ": " + e.getCause());
            }
        }
        if (type.isPrimitive()) {
            // Boxes a primitive type by reading the default element of a one-element array:
            // int.class gives an int[] holding 0, which Array.get returns as an Integer, so type
            // becomes Integer.class.
            type = Array.get(Array.newInstance(type, 1), 0).getClass();
        } else if (Collection.class.isAssignableFrom(type) && type != EnumSet.class && obj.getType() != PdfObjectType.ARRAY) {
            obj = new PdfArray(obj);
        }
        switch (obj.getType()) {
        case NUMBER:
            PdfNumber n = (PdfNumber) obj;
            if (type == Integer.class) {
                return n.getIValue();
            } else if (type == Long.class) {
                // Long and Float are cast from the double value, so a fractional number is
                // truncated for Long.
                return (long) n.getValue();
            } else if (type == Double.class) {
                return n.getValue();
            } else if (type == Float.class) {
                return (float) n.getValue();
            } else if (type.isEnum()) {
                // The number is the constant's position: 0 gives the first constant.
                return type.getEnumConstants()[n.getIValue()];
            } else if (type == EnumSet.class && element != null) {
                // Needs the element type, which only callers passing a non-null element supply.
                return flagsFromInt(element, n.getIValue());
            }
            // Every case left unmatched breaks to the PdfException at the end.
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
            } else if (type == MLPdfName.class) {
                return MLPdfName.fromString(name);
            } else if (type.isEnum()) {
                // A name that matches no constant falls through to the exception.
                Object e = enumFromName(type, name);
                if (e != null) {
                    return e;
                }
            }
            break;
        case STRING:
        case BINARY_DATA:
            // Hex strings give their decoded bytes; a literal string's value is turned back into
            // bytes, one char per byte.
            byte[] bytes = obj instanceof HexCodec ? ((HexCodec) obj).getData()
                    : ((PdfLiteralString) obj).getValue().getBytes(StandardCharsets.ISO_8859_1);
            if (type == byte[].class) {
                return bytes;
            } else if (type == String.class) {
                // String, DateTime and URI all decode the bytes as a PDF text string first.
                return textString(bytes);
            } else if (type == DateTime.class) {
                return parseDate(textString(bytes));
            } else if (type == URI.class) {
                return URI.create(textString(bytes));
            } else if (type == RawBytes.class) {
                RawBytes raw = new RawBytes();
                raw.setData(bytes);
                return raw;
            }
            break;
        case ARRAY:
            PdfArray a = (PdfArray) obj;
            if (type.isArray()) {
                Object result = Array.newInstance(type.getComponentType(), a.length());
                for (int i = 0; i < a.length(); i++) {
                    // Each element is realized with the component type, so a number array asked
                    // for as double[] gives primitive doubles.
                    Array.set(result, i, realize(reader, a.get(i), type.getComponentType(), null, ref));
                }
                return result;
            } else if (Collection.class.isAssignableFrom(type)) {
                // Any type that PdfObjectArray can be assigned to gets a PdfObjectArray. Other
                // collection classes are created by their no-argument constructor.
                Collection<Object> list = type.isAssignableFrom(PdfObjectArray.class) ? new PdfObjectArray() : newInstance(type);
                for (int i = 0; i < a.length(); i++) {
                    // Elements use the element type, or their natural type when element is null.
                    list.add(realize(reader, a.get(i), element, null, ref));
                }
                return list;
            } else if (type == Color.class && a.length() != 2) {
                float[] c = (float[]) realize(reader, a, float[].class, null, ref);
                // The colour follows the component count: none gives fully transparent black, one
                // gives grey, three give RGB. Anything else is taken as CMYK from the first four
                // values; for example, [0 1 1 0] gives (1, 0, 0), which is red. The float Color
                // constructor rejects components outside 0..1.
                return c.length == 0 ? new Color(0, true) : c.length == 1 ? new Color(c[0], c[0], c[0])
                        : c.length == 3 ? new Color(c[0], c[1], c[2])
                        : new Color((1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3]));
            } else if (type == Rectangle2D.Float.class && a.length() == 4) {
                // Corners may come in any order: [10 20 0 5] gives x 0, y 5, width 10, height 15.
                double[] c = (double[]) realize(reader, a, double[].class, null, ref);
                return new Rectangle2D.Float((float) Math.min(c[0], c[2]), (float) Math.min(c[1], c[3]),
                        (float) Math.abs(c[2] - c[0]), (float) Math.abs(c[3] - c[1]));
            }
            break;
        case DICTIONARY:
        case STREAM:
            if (DelayableObject.class.isAssignableFrom(type)) {
                // Dictionaries and streams become mid-level objects only for DelayableObject
                // subtypes.
                return DelayableObject.fromFilePdfDict(reader, (PdfDictionary) obj, type, ref);
            }
            break;
        default:
            break;
        }
        // Reached by every pairing of file kind and type not handled above.
        throw new PdfException("Cannot read " + obj.getType() + " " + obj + " as " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newInstance(Class<?> type) {
        // Needs a no-argument constructor that is accessible here; otherwise it throws
        // PdfException.
        try {
            return (Collection<Object>) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PdfException("Cannot create " + type.getName());
        }
    }

    /**
     * The constructor (PdfObject, DocumentReader, ObjectReference) of a type read by its own code, or null.
     */
    private static Constructor<?> fileConstructor(Class<?> type) {
        try {
            // getConstructor finds public constructors only, so a non-public one counts as absent.
            return type.getConstructor(PdfObject.class, DocumentReader.class, ObjectReference.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Class<?> naturalType(PdfObject obj) {
        switch (obj.getType()) {
        case NUMBER:
            // Whole numbers stay Integer; other numbers become Double.
            return ((PdfNumber) obj).isInt() ? Integer.class : Double.class;
        case BOOLEAN:
            return Boolean.class;
        case STRING:
        case BINARY_DATA:
            // Strings decode as text, not bytes.
            return String.class;
        case NAME:
            return MLPdfName.class;
        case ARRAY:
            // Object[] makes each array element realize by its own natural type.
            return Object[].class;
        case STREAM:
            return PdfStream.class;
        case DICTIONARY:
            return PdfDictionary.class;
        default:
            // Other kinds fall back to the object's own class, so realize returns the object
            // unchanged at the isInstance check.
            return obj.getClass();
        }
    }

    /**
     * A PDF text string: UTF-16BE after a byte order mark, else one character per byte.
     */
    static String textString(byte[] b) {
        // FE FF starts UTF-16BE text, so bytes FE FF 00 41 give A. Without the mark, each byte is
        // one Latin-1 char.
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * The constant whose name, or whose nameString(), matches the PDF name, ignoring case and underscores.
     */
    static Object enumFromName(Class<?> type, String name) {
        // The first pass ignores underscores and case, so UseNone matches USE_NONE and UseOC
        // matches USE_OC, the forms enumName writes.
        String wanted = name.replace("_", "").toUpperCase();
        for (Object c : type.getEnumConstants()) {
            if (((Enum<?>) c).name().replace("_", "").toUpperCase().equals(wanted)) {
                return c;
            }
        }
        try {
            // The second pass needs an exact match on nameString, for constants whose PDF names do
            // not follow their Java names.
            Method m = type.getMethod("nameString");
            for (Object c : type.getEnumConstants()) {
                if (name.equals(m.invoke(c))) {
                    return c;
                }
            }
        } catch (ReflectiveOperationException e) {
            // no PDF names of its own
        }
        // No match gives null; the caller decides whether that is an error.
        return null;
    }

    /**
     * The bit (1 = lowest) a flag constant stands for: its getBit(), else its position plus one.
     */
    static int bitOf(Enum<?> flag) {
        try {
            // getBit must return an int. Any reflective failure, including a missing getBit, falls
            // back to the position.
            return (Integer) flag.getClass().getMethod("getBit").invoke(flag);
        } catch (ReflectiveOperationException e) {
            // The third constant gives bit 3, which is value 4.
            return flag.ordinal() + 1;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static EnumSet<?> flagsFromInt(Class<?> element, int value) {
        EnumSet set = EnumSet.noneOf((Class<Enum>) element);
        for (Object c : element.getEnumConstants()) {
            // Shift binds looser than minus, so this is 1 << (bit - 1): value 5 (binary 101)
            // selects the constants with bits 1 and 3.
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
        // Defaults for absent parts: month and day are 1, the time parts 0.
        int[] f = {0, 1, 1, 0, 0, 0};
        int[] len = {4, 2, 2, 2, 2, 2};
        int pos = 0;
        // Reads the year, then two-digit month, day, hour, minute and second. It stops at the
        // first part that is too short or does not start with a digit, leaving pos just after the
        // last part read.
        for (int i = 0; i < 6 && pos + len[i] <= d.length() && Character.isDigit(d.charAt(pos)); pos += len[i++]) {
            f[i] = Integer.parseInt(d.substring(pos, pos + len[i]));
        }
        // No offset, or a Z, means UTC.
        DateTimeZone zone = DateTimeZone.UTC;
        if (pos < d.length() && (d.charAt(pos) == '+' || d.charAt(pos) == '-')) {
            // Quotes become spaces, so +05'30' splits into 05 and 30, which is 330 minutes.
            String[] hm = d.substring(pos + 1).replace("'", " ").trim().split(" +");
            int minutes = Integer.parseInt(hm[0]) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
            // A minus sign makes the offset negative; minutes are turned into milliseconds.
            zone = DateTimeZone.forOffsetMillis((d.charAt(pos) == '-' ? -minutes : minutes) * 60000);
        }
        // Joda rejects out-of-range fields, such as month 13, with an exception.
        return new DateTime(f[0], f[1], f[2], f[3], f[4], f[5], zone);
    }

    /**
     * Sets the string property for a string value, the stream property for a stream; false for anything else.
     */
    public static boolean setStringOrStreamProperty(PropertyAccessor stringProperty, PropertyAccessor streamProperty, Object target, Object value) {
        // A null accessor means that form is not accepted for this property.
        if (value instanceof String && stringProperty != null) {
            stringProperty.setValue(target, value);
            return true;
        } else if (value instanceof EmbeddedStream && streamProperty != null) {
            streamProperty.setValue(target, value);
            return true;
        }
        return false;
    }

    /**
     * The numbers of an array read from a file, or null if an element is not a number.
     */
    public static double[] doubleArrayFromArrayOfPdfNumber(Object array) {
        // Only Object[] is accepted, so primitive arrays give null.
        if (!(array instanceof Object[])) {
            return null;
        }
        Object[] items = (Object[]) array;
        double[] result = new double[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof PdfNumber) {
                result[i] = ((PdfNumber) items[i]).getValue();
            } else if (items[i] instanceof Number) {
                result[i] = ((Number) items[i]).doubleValue();
            } else {
                // One element that is not a number makes the whole result null, not a partial
                // array.
                return null;
            }
        }
        return result;
    }

    /**
     * A name with the characters outside ! to ~ and the delimiters written as #xx.
     */
    static String nameText(String name) {
        StringBuilder sb = new StringBuilder("/");
        for (char c : name.toCharArray()) {
            // Example: "A B" becomes /A#20B. # itself is written #23, because it starts an escape.
            if (c < 0x21 || c > 0x7e || "()<>[]{}/%#".indexOf(c) >= 0) {
                sb.append('#').append(String.format("%02X", c & 0xff));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Parts that enumName keeps in capitals.
     */
    private static final java.util.Set<String> ACRONYMS = java.util.Set.of("OC", "CID", "MM");

    /**
     * The PDF name of an enum constant: its nameString(), else its words joined with capitals (USE_NONE: UseNone),
     * abbreviations kept in capitals (USE_OC: UseOC, CID_FONT_TYPE2: CIDFontType2).
     */
    static String enumName(Enum<?> e) {
        try {
            // A nameString method takes precedence over the naming rule.
            return (String) e.getClass().getMethod("nameString").invoke(e);
        } catch (ReflectiveOperationException ex) {
            StringBuilder sb = new StringBuilder();
            for (String part : e.name().split("_")) {
                // Empty parts, which come from doubled underscores, add nothing.
                sb.append(part.isEmpty() || ACRONYMS.contains(part) ? part : part.charAt(0) + part.substring(1).toLowerCase());
            }
            return sb.toString();
        }
    }

    public static void writeName(String name, ObjectReference ref, PdfDocumentWriter w) throws IOException {
        // The trailing space keeps this token apart from the next, as with every printer here. ref
        // is not used.
        w.getWriter().print(nameText(name) + " ");
    }

    public static void writeReferencedObject(Object obj, ObjectReference ref, PdfDocumentWriter w) throws IOException {
        // Prints the writer's number for obj, not any number the object had in a source file.
        ObjectReference target = w.getReference(obj);
        w.getWriter().print(target.getID());
        w.getWriter().print(' ');
        w.getWriter().print(target.getGeneration());
        w.getWriter().print(" R ");
    }

    public static void writeReferenceDefinitionBegin(Object obj, ObjectReference ref, PdfDocumentWriter w) throws IOException {
        // The writer is told of the object before its header is printed; the numbers printed are
        // those of ref.
        w.beginWritingReferenceableObject(obj);
        w.getWriter().print(ref.getID());
        w.getWriter().print(' ');
        w.getWriter().print(ref.getGeneration());
        w.getWriter().print(" obj");
        w.getWriter().println();
    }

    public static void writeReferenceDefinitionEnd(Object obj, ObjectReference ref, PdfDocumentWriter w) throws IOException {
        // Puts endobj at the start of its own line without doubling a line break.
        w.getWriter().printNewlineIfNotPrevious();
        w.getWriter().print("endobj");
        w.getWriter().println();
    }

    public static void intWriter(int value, ObjectReference ref, PdfDocumentWriter w, ObjectWriteOptions options) throws IOException {
        w.getWriter().print(value);
        w.getWriter().print(' ');
    }

    /**
     * A text string: literal with escapes, or UTF-16BE hex for characters past Latin-1; encrypted while the
     * writer encrypts.
     */
    public static void stringWriter(String s, ObjectReference ref, PdfDocumentWriter w, ObjectWriteOptions options) throws IOException {
        // Latin-1 text is written literally. Anything wider gets a U+FEFF mark and UTF-16BE
        // encoding, which textString reads back.
        boolean latin1 = s.chars().allMatch(c -> c < 256);
        byte[] bytes = latin1 ? s.getBytes(StandardCharsets.ISO_8859_1) : ("\ufeff" + s).getBytes(StandardCharsets.UTF_16BE);
        if (w.isEncrypting()) {
            // Encryption is keyed on ref, so ref must be the entry of the object that holds the
            // string. Encrypted bytes are always written in hex.
            bytes = w.getEncryption().crypt(bytes, ref);
            latin1 = false;
        }
        if (!latin1) {
            w.getWriter().print(RawBytes.toPdfString(bytes, true) + " ");
            return;
        }
        StringBuilder sb = new StringBuilder("(");
        for (char c : s.toCharArray()) {
            // Escapes parentheses, backslash, CR and LF: a(b becomes (a\(b).
            sb.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c == '\r' ? "\\r" : c == '\n' ? "\\n" : String.valueOf(c));
        }
        w.getWriter().print(sb.append(") ").toString());
    }

    public static void writeArrayOfReferences(PdfObjectArray array, ObjectReference ref, PdfDocumentWriter w) throws IOException {
        w.getWriter().print("[");
        for (Object o : array) {
            // Strings are written inline; every other element must have a reference in the writer.
            if (o instanceof String) {
                stringWriter((String) o, ref, w, new ObjectWriteOptions());
            } else {
                writeReferencedObject(o, ref, w);
            }
        }
        w.getWriter().print("] ");
    }

    public static void writeArray(double[] values, ObjectReference ref, PdfDocumentWriter w, ObjectWriteOptions options) throws IOException {
        w.getWriter().print("[");
        for (double v : values) {
            w.getWriter().print(v);
            w.getWriter().print(' ');
        }
        w.getWriter().print("] ");
    }

    /**
     * Writes the key and the colour's RGB components if the colour is to be written.
     */
    public static boolean writeColorOptional(String key, Color color, ObjectReference ref, PdfDocumentWriter w, boolean write, ObjectWriteOptions options) throws IOException {
        // Writes nothing and returns false when write is false or color is null. Only RGB is
        // written; alpha is dropped.
        if (!write || color == null) {
            return false;
        }
        writeName(key, ref, w);
        float[] c = color.getRGBColorComponents(null);
        writeArray(new double[] {c[0], c[1], c[2]}, ref, w, options);
        return true;
    }

    public static void rectangleFloatWriter(Rectangle2D.Float r, ObjectReference ref, PdfDocumentWriter w, ObjectWriteOptions options) throws IOException {
        // Converts back to corner form: x 0, y 5, width 10, height 15 gives [0 5 10 20], the
        // reverse of realize.
        writeArray(new double[] {r.x, r.y, r.x + r.width, r.y + r.height}, ref, w, options);
    }

    /**
     * Writes a value: a reference for an object that has one in the writer (its definition when the reference
     * is its own and still unwritten), else the value itself.
     */
    public static void writeObject(Object value, ObjectReference ref, PdfDocumentWriter w, ObjectWriteOptions options) throws IOException {
        int flags = options == null ? 0 : options.getFlags();
        PdfIndentingWriter out = w.getWriter();
        if (value == null) {
            out.print("null ");
        } else if (!(value instanceof Boolean || value instanceof Number || value instanceof Enum) && w.hasReference(value)
                && (w.getReference(value) != ref || !ref.isUnwritten())) {
            // Reached when the writer holds a reference for a value that is not a boolean, number
            // or enum, and that reference belongs to another object or is already written. Only n
            // g R is printed.
            writeReferencedObject(value, ref, w);
        } else if (!(value instanceof StreamSerializable) && w.hasReference(value)) {
            // Any non-serializable value with a reference that was not handled above gets its full
            // n g obj ... endobj definition here, written with default options. This notably
            // includes the value whose own unwritten reference is ref.
            writeReferenceDefinitionBegin(value, ref, w);
            writeValue(value, ref, w, new ObjectWriteOptions());
            writeReferenceDefinitionEnd(value, ref, w);
        } else {
            // Values without a reference, and serializable ones at their own unwritten reference,
            // are written as themselves.
            writeValue(value, ref, w, options);
        }
    }

    /**
     * Writes a value itself, not a reference to it.
     */
    private static void writeValue(Object value, ObjectReference ref, PdfDocumentWriter w, ObjectWriteOptions options) throws IOException {
        int flags = options == null ? 0 : options.getFlags();
        PdfIndentingWriter out = w.getWriter();
        if (value instanceof StreamSerializable) {
            ((StreamSerializable) value).toStream(ref, w);
        } else if (value instanceof String) {
            // Flag 8 writes a String as a name instead of a text string.
            if ((flags & 8) != 0) {
                writeName((String) value, ref, w);
            } else {
                stringWriter((String) value, ref, w, options);
            }
        } else if (value instanceof Enum) {
            // Flag 512 writes an enum as its position instead of its name.
            if ((flags & 512) != 0) {
                intWriter(((Enum<?>) value).ordinal(), ref, w, options);
            } else {
                writeName(enumName((Enum<?>) value), ref, w);
            }
        } else if (value instanceof EnumSet) {
            int bits = 0;
            for (Object e : (EnumSet<?>) value) {
                // Combines the bits from bitOf: constants with bits 1 and 3 give 5.
                bits |= 1 << bitOf((Enum<?>) e) - 1;
            }
            intWriter(bits, ref, w, options);
        } else if (value instanceof Boolean) {
            out.print(((Boolean) value).booleanValue());
            out.print(' ');
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            // Whole-number types print as integers; every other Number, Float and Double included,
            // prints as a double.
            out.print(((Number) value).longValue());
            out.print(' ');
        } else if (value instanceof Number) {
            out.print(((Number) value).doubleValue());
            out.print(' ');
        } else if (value instanceof byte[]) {
            // Each byte becomes one Latin-1 char, so stringWriter writes the same bytes back, in
            // hex when encrypting.
            stringWriter(new String((byte[]) value, StandardCharsets.ISO_8859_1), ref, w, options);
        } else if (value instanceof DateTime) {
            // Written in UTC ending in Z, which parseDate reads back as UTC.
            DateTime d = ((DateTime) value).toDateTime(DateTimeZone.UTC);
            stringWriter(d.toString("'D:'yyyyMMddHHmmss'Z'"), ref, w, options);
        } else if (value instanceof URI) {
            stringWriter(value.toString(), ref, w, options);
        } else if (value instanceof Rectangle2D.Float) {
            rectangleFloatWriter((Rectangle2D.Float) value, ref, w, options);
        } else if (value instanceof Color) {
            // Writes the RGB components only; alpha is lost.
            float[] c = ((Color) value).getRGBColorComponents(null);
            writeArray(new double[] {c[0], c[1], c[2]}, ref, w, options);
        } else if (value instanceof Collection || value.getClass().isArray()) {
            out.print("[");
            // Collections are copied to an array; Java arrays, primitive ones included, are read
            // through reflection.
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
            int n = items != null ? items.length : Array.getLength(value);
            ObjectWriteOptions elementOptions = new ObjectWriteOptions();
            // Elements keep only the name flag 8; 512 and every other flag do not reach them.
            elementOptions.setFlags(flags & 8);
            for (int i = 0; i < n; i++) {
                // Goes through writeObject, not writeValue, so elements that have references in
                // the writer are written as references.
                writeObject(items != null ? items[i] : Array.get(value, i), ref, w, elementOptions);
            }
            out.print("] ");
        } else if (value instanceof PdfObject) {
            // Objects kept as read from a file are written in their file form.
            writeFileObject((PdfObject) value, ref, w);
        } else {
            // Any other Java kind ends in a PdfException.
            throw new PdfException("Cannot write " + value.getClass().getName());
        }
    }

    /**
     * Whether the writer refers to the objects of the file the reader read by their numbers in that file: it
     * appends an update to that file, or is told to use its peer documents' numbers.
     */
    static boolean keepsNumbersOf(PdfDocumentWriter w, DocumentReader source) {
        // Walks the writer's chain of cross-reference tables. Finding the source's table means the
        // output extends that file, so the file's numbers stay valid.
        for (PdfXrefTable t = w.getXrefTable(); t != null; t = t.getNext()) {
            if (t == source.getXrefTable()) {
                return true;
            }
        }
        // Otherwise the numbers are kept only when peer-document numbering is on and the source is
        // one of the peers.
        return w.getUsePeerDocumentsForReferences() && w.getPeerDocuments().contains(source);
    }

    /**
     * The object a reference read from a file points to, as the writer is to write it: the mid-level object
     * read from it if there is one, a stream read as one, else the file object; null if the file has none.
     */
    private static Object sourceObject(PdfIndirectObject ind) {
        DocumentReader source = ind.getSource();
        ObjectReference entry = source.getXrefTable().get(ind.getId(), ind.getGeneration());
        // A missing or free entry means the reference points at nothing, which is written as null.
        if (entry == null || entry.getIsFree()) {
            return null;
        }
        Object realized = source.getRealized(entry);
        PdfObject obj = source.dereferenceFileObjectIfNeeded(ind);
        // A mid-level object realized from this entry comes first. A stream without one is
        // realized as its natural stream type. Anything else is returned as its file object.
        return realized != null ? realized : obj instanceof PdfDictionary && ((PdfDictionary) obj).getIsStream()
                ? realize(source, ind, null, null, null) : obj;
    }

    /**
     * Writes an object kept as read from a file; a reference read from a file as a reference to the object it
     * points to, written by this writer (unless the writer keeps the file's numbers).
     */
    static void writeFileObject(PdfObject obj, ObjectReference ref, PdfDocumentWriter w) throws IOException {
        PdfIndentingWriter out = w.getWriter();
        switch (obj.getType()) {
        case NAME:
            writeName(((PdfName) obj).getValue(), ref, w);
            break;
        case NUMBER:
            // The cast to Object keeps an int as an Integer. Without it, the conditional would
            // promote the int to double, and it would be written as a real number.
            writeObject(((PdfNumber) obj).isInt() ? (Object) ((PdfNumber) obj).getIValue() : ((PdfNumber) obj).getValue(), ref, w, null);
            break;
        case BOOLEAN:
            writeObject(((PdfBoolean) obj).getValue(), ref, w, null);
            break;
        case STRING:
            stringWriter(((PdfLiteralString) obj).getValue(), ref, w, null);
            break;
        case BINARY_DATA:
            // Hex data go through the byte[] path of writeValue.
            writeObject(((HexCodec) obj).getData(), ref, w, null);
            break;
        case ARRAY:
            out.print("[");
            for (int i = 0; i < ((PdfArray) obj).length(); i++) {
                writeFileObject(((PdfArray) obj).get(i), ref, w);
            }
            out.print("] ");
            break;
        case DICTIONARY:
        case STREAM:
            out.print("<< ");
            for (Map.Entry<PdfName, PdfObject> e : ((PdfDictionary) obj).getValue().entrySet()) {
                writeName(e.getKey().getValue(), ref, w);
                writeFileObject(e.getValue(), ref, w);
            }
            out.print(">> ");
            break;
        case OBJECT_DEF:
            PdfIndirectObject ind = (PdfIndirectObject) obj;
            // A reference that carries its source file is renumbered to the writer's reference for
            // the object it points to, unless the writer keeps that file's numbers. A reference
            // without a source is printed as read.
            if (ind.getSource() != null && !keepsNumbersOf(w, ind.getSource())) {
                Object target = sourceObject(ind);
                if (target == null) {
                    out.print("null ");
                } else {
                    writeReferencedObject(target, ref, w);
                }
                break;
            }
            out.print(ind.getId());
            out.print(' ');
            out.print(ind.getGeneration());
            out.print(" R ");
            break;
        default:
            // Any other kind is written as null.
            out.print("null ");
        }
    }
}
