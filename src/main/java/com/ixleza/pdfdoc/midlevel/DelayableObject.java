package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;

import java.beans.Introspector;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the mid-level dictionary objects. Each public getter marked with {@link PdfProperty} is an entry of
 * the dictionary, keyed by the getter's name without "get"; entries without a property are kept as extra
 * entries. Reading sets each property from the file dictionary through its setter; writing writes each property
 * (flags of {@link PdfProperty}) and the extra entries. A plain instance stands for a dictionary of no known type.
 */
public class DelayableObject extends ObjectSerializer implements Cloneable, PdfSerializable {
    private static final Map<Class<?>, List<PropertyAccessor>> propertyCache = new HashMap<>();
    private Map<String, Object> extraEntries = new LinkedHashMap<>();
    private boolean delayWriting;

    public Map<String, Object> getExtraEntries() {
        return extraEntries;
    }

    public boolean getDelayWriting() {
        return delayWriting;
    }

    public void setDelayWriting(boolean delayWriting) {
        this.delayWriting = delayWriting;
    }

    @Override
    public Object clone() {
        try {
            DelayableObject copy = (DelayableObject) super.clone();
            copy.extraEntries = new LinkedHashMap<>(extraEntries);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The dictionary key of a property.
     */
    static String keyOf(PropertyAccessor property) {
        String name = property.getReadMethod().getName();
        return name.substring(name.startsWith("is") ? 2 : 3);
    }

    static PdfProperty annotationOf(PropertyAccessor property) {
        return property.getReadMethod().getAnnotation(PdfProperty.class);
    }

    /**
     * The PDF properties of a class, in the order of its getters.
     */
    static synchronized List<PropertyAccessor> pdfProperties(Class<?> c) {
        List<PropertyAccessor> list = propertyCache.get(c);
        if (list == null) {
            list = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Method m : c.getMethods()) {
                if (m.isAnnotationPresent(PdfProperty.class) && m.getParameterCount() == 0
                        && seen.add(m.getName())) {
                    String key = m.getName().substring(m.getName().startsWith("is") ? 2 : 3);
                    PropertyAccessor p = PropertyAccessor.fromName(c, Introspector.decapitalize(key));
                    if (p != null && p.getReadMethod() != null) {
                        list.add(p);
                    }
                }
            }
            propertyCache.put(c, list);
        }
        return list;
    }

    /**
     * The options a property is read and written with: its flags and its static defaultX() value.
     */
    ObjectWriteOptions optionsOf(PropertyAccessor property) {
        ObjectWriteOptions options = new ObjectWriteOptions();
        options.setFlags(annotationOf(property).flags());
        try {
            options.setDefaultValue(getClass().getMethod("default" + keyOf(property)).invoke(null));
        } catch (ReflectiveOperationException e) {
            // no default
        }
        return options;
    }

    public static Object fromFilePdfDict(DocumentReader reader, PdfDictionary dict, Class<?> type, ObjectReference ref) {
        return fromFilePdfDict(reader, dict, type, true, ref);
    }

    /**
     * Creates the mid-level object of the dictionary: the class the dictionary's type entries select (else the
     * given one), its properties read from the entries. An indirect object is realized once per reader.
     */
    public static Object fromFilePdfDict(DocumentReader reader, PdfDictionary dict, Class<?> type, boolean realize, ObjectReference ref) {
        boolean own = reader != null && ref != null && ref.getObj() == dict;
        if (own && reader.getRealized(ref) != null) {
            return reader.getRealized(ref);
        }
        Class<?> actual = PdfObjectTypes.objectTypeFromFilePdfDict(reader, dict, type, ref);
        if (actual == null) {
            actual = type;
        }
        DelayableObject obj;
        try {
            Constructor<?> c = actual.getDeclaredConstructor();
            c.setAccessible(true);
            obj = (DelayableObject) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PdfException("Cannot create " + actual.getName() + ": " + e);
        }
        if (own) {
            reader.setRealized(ref, obj);
        }
        obj.initializePdfProperties(reader, pdfProperties(actual), dict, !own, ref);
        if (obj instanceof EmbeddedStream && dict.getIsStream()) {
            ((EmbeddedStream) obj).readData(reader, dict);
        }
        return obj;
    }

    protected void initializePdfProperties(DocumentReader reader, List<PropertyAccessor> properties, PdfDictionary dict, boolean isEmbedded, ObjectReference ref) {
        Set<String> keys = new HashSet<>();
        for (PropertyAccessor p : properties) {
            String key = keyOf(p);
            keys.add(key);
            PdfObject value = dict.get(key);
            if (value != null) {
                initializeProperty(reader, key, p, optionsOf(p), value, !(value instanceof PdfIndirectObject), dict, ref);
            }
        }
        for (Map.Entry<PdfName, PdfObject> e : dict.getValue().entrySet()) {
            String key = e.getKey().getValue();
            if (!keys.contains(key) && !(dict.getIsStream() && EmbeddedStream.isStreamKey(key))) {
                PdfObject v = e.getValue();
                extraEntries.put(key, v instanceof PdfDictionary || v instanceof PdfArray || v instanceof PdfIndirectObject
                        ? v : fromFilePdfObject(reader, v, null, true, ref));
            }
        }
    }

    protected void initializeProperty(DocumentReader reader, String name, PropertyAccessor property, ObjectWriteOptions options,
            PdfObject value, boolean isDirect, PdfDictionary dict, ObjectReference ref) {
        Class<?> type = getSuggestedType(reader, name, property, value, dict, ref);
        Object realized = realize(reader, value, type, annotationOf(property).elementClass(), ref);
        initializePropertyFromRealizedObject(reader, name, property, options, realized);
    }

    protected Class<?> getSuggestedType(DocumentReader reader, String name, PropertyAccessor property, PdfObject value,
            PdfDictionary dict, ObjectReference ref) {
        return property.getPropertyType();
    }

    /**
     * Sets the property to the value read; false if the property cannot take it.
     */
    protected boolean initializePropertyFromRealizedObject(DocumentReader reader, String name, PropertyAccessor property,
            ObjectWriteOptions options, Object value) {
        if (!property.canWrite()) {
            return false;
        }
        property.setValue(this, value);
        return true;
    }

    /**
     * Writes this object: its definition when the reference is its own and unwritten, a reference to it when it
     * has another one in the writer, else the dictionary in place.
     */
    @Override
    public void toStream(ObjectReference ref, PdfDocumentWriter w) {
        try {
            boolean indirect = w.hasReference(this);
            if (indirect) {
                ObjectReference own = w.getReference(this);
                if (own != ref || !own.isUnwritten()) {
                    writeReferencedObject(this, ref, w);
                    return;
                }
                writeReferenceDefinitionBegin(this, own, w);
            }
            w.getWriter().print("<<");
            w.getWriter().indent();
            w.getWriter().println();
            writeProperties(ref, w);
            for (Map.Entry<String, Object> e : extraEntries.entrySet()) {
                writeName(e.getKey(), ref, w);
                writeObject(e.getValue(), ref, w, new ObjectWriteOptions());
                w.getWriter().println();
            }
            w.getWriter().printlnExdent(">>");
            writeStreamData(ref, w);
            if (indirect) {
                writeReferenceDefinitionEnd(this, ref, w);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the data after a stream's dictionary; nothing for a dictionary.
     */
    void writeStreamData(ObjectReference ref, PdfDocumentWriter w) throws IOException {
    }

    /**
     * Writes every property that has a value, through writeCustomProperty for the custom-streamed ones.
     */
    protected void writeProperties(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        HashMap<String, PdfSerializable> written = new HashMap<>();
        for (PropertyAccessor p : pdfProperties(getClass())) {
            String key = keyOf(p);
            Object value = p.getValue(this);
            ObjectWriteOptions options = optionsOf(p);
            double version = annotationOf(p).version();
            if (version > w.getVersion() && hasOptionalValue(key, value, options)) {
                w.conditionallyThrowOnBadVersion(version);
            }
            boolean done = isPropertyCustomStreamed(key, options)
                    ? writeCustomProperty(key, value, options, written, ref, w)
                    : writeProperty(key, value, options, written, ref, w);
            if (done) {
                w.getWriter().println();
            }
        }
    }

    protected boolean isPropertyCustomStreamed(String name, ObjectWriteOptions options) {
        return (options.getFlags() & 2) != 0;
    }

    /**
     * Writes a property that the object writes itself; false if it wrote nothing.
     */
    protected boolean writeCustomProperty(String name, Object value, ObjectWriteOptions options, HashMap<String, PdfSerializable> written,
            ObjectReference ref, PdfDocumentWriter w) throws IOException {
        return false;
    }

    /**
     * Writes the key and value of a property (a reference for flag 1); false if it has no value to write.
     */
    protected boolean writeProperty(String name, Object value, ObjectWriteOptions options, HashMap<String, PdfSerializable> written,
            ObjectReference ref, PdfDocumentWriter w) throws IOException {
        if (!hasOptionalValue(name, value, options)) {
            return false;
        }
        writeName(name, ref, w);
        if ((options.getFlags() & 1) != 0) {
            writeReferencedObject(value, ref, w);
        } else {
            writeObject(value, ref, w, options);
        }
        if (value instanceof PdfSerializable) {
            written.put(name, (PdfSerializable) value);
        }
        return true;
    }

    /**
     * Whether the property has a value to write: not null, and for an optional one (flag 4) not its default
     * nor an empty set.
     */
    protected boolean hasOptionalValue(String name, Object value, ObjectWriteOptions options) {
        if (value == null) {
            return false;
        }
        if ((options.getFlags() & 4) == 0) {
            return true;
        }
        if (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty()) {
            return false;
        }
        Object dflt = options.getDefaultValue();
        if (dflt == null) {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            return !(value instanceof Number) || ((Number) value).doubleValue() != 0;
        }
        return !dflt.equals(value);
    }

    /**
     * Sets the values an object must have before it is written; nothing by default.
     */
    protected void solidifyInitialValues() {
    }
}
