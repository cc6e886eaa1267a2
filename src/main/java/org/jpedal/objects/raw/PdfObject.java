package org.jpedal.objects.raw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jpedal.io.PdfObjectReader;

/**
 * a PDF object (dictionary, stream or direct value) read by PdfObjectReader; keys are the int
 * ids the callers use, each standing for the PDF name listed in KEYS
 */
public class PdfObject {

    /** int key ids used by the callers and the PDF names they stand for */
    static final Map<Integer, String> KEYS = new HashMap<>();

    /** int constants used by the callers for PDF name values */
    static final Map<String, Integer> CONSTANTS = new HashMap<>();

    public static final int COLORSPACE = 2087749783;

    static {
        final Object[] keys = {960643930, "First", 959926393, "Width", 959726687, "Height", 1043816557, "Length",
                894663815, "Extends", 1011108731, "Filter", 1216184967, "Contents", COLORSPACE, "ColorSpace",
                1147962727, "Subtype", 19, "C", 1785890247, "QuadPoints", 506543413, "Name", 573911876, "Rect",
                4384, "AP", 30, "N"};
        for (int n = 0; n < keys.length; n += 2) {
            KEYS.put((Integer) keys[n], (String) keys[n + 1]);
        }
        final Object[] constants = {"Pattern", 1146450818, "ICCBased", 1247168582, "DeviceN", -2073385820,
                "DeviceRGB", 1785221209, "Indexed", 1498837125, "DeviceGray", 1568372915, "DeviceCMYK", 1498297433,
                "Highlight", 1919840408, "Text", 607471684, "DCTDecode", 1399277700, "JPXDecode", 1180911742};
        for (int n = 0; n < constants.length; n += 2) {
            CONSTANTS.put((String) constants[n], (Integer) constants[n + 1]);
        }
    }

    /** values by PDF name: Number, Boolean, String (a name), byte[] (a string), List, PdfObject */
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** value of an object that is not a dictionary (array, number...) */
    protected Object directValue;

    /** raw (still encoded) stream bytes */
    public byte[] stream;

    private byte[] decodedStream, unresolvedData;

    private String ref;
    private int objNum = -1, generation;
    private boolean isRefOnly, dataExternal, compressedStream, inCompressedStream, fullyResolved = true, cached;
    private int status, lastFilter = -1, unresolvedKey;
    protected int objectType = -1;

    private PdfObjectReader reader;

    public PdfObject() {
    }

    /** object known by its reference ("12 0 R") or by a name */
    public PdfObject(final String ref) {
        setRef(ref);
    }

    public PdfObject(final int objNum, final int generation) {
        setRef(objNum + " " + generation + " R");
    }

    public final void setRef(final String ref) {
        this.ref = ref;
        final String[] parts = ref.trim().split("\\s+");
        if (parts.length == 3 && parts[2].equals("R")) {
            try {
                objNum = Integer.parseInt(parts[0]);
                generation = Integer.parseInt(parts[1]);
                isRefOnly = true;
            } catch (final NumberFormatException e) {
                objNum = -1;
            }
        }
    }

    public void setReader(final PdfObjectReader reader) {
        this.reader = reader;
    }

    /** set by the parser once the object's data is read in */
    public void setLoaded() {
        isRefOnly = false;
    }

    public String getReference() {
        return ref;
    }

    public int getObjectRefID() {
        return objNum;
    }

    public int getObjectRefGeneration() {
        return generation;
    }

    public int getObjectType() {
        return objectType;
    }

    public void put(final String key, final Object value) {
        values.put(key, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setDirectValue(final Object value) {
        directValue = value;
    }

    /** value of the object itself: its direct value if it has one, else the object */
    public Object getDirectValue() {
        resolve();
        return directValue;
    }

    private void resolve() {
        if (isRefOnly && reader != null) {
            isRefOnly = false;
            reader.loadObject(this);
        }
    }

    /** value under a PDF name, indirect references resolved */
    public Object get(final String key) {
        resolve();
        return deref(values.get(key));
    }

    /** an indirect reference becomes its direct value (or the loaded object) */
    public static Object deref(final Object value) {
        if (value instanceof PdfObject) {
            final PdfObject obj = (PdfObject) value;
            obj.resolve();
            if (obj.directValue != null) {
                return obj.directValue;
            }
        }
        return value;
    }

    private Object get(final int key) {
        final String name = KEYS.get(key);
        return name == null ? null : get(name);
    }

    public int getInt(final int key) {
        final Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    public float[] getFloatArray(final int key) {
        return toFloats(get(key));
    }

    public float[] getFloatArray(final String key) {
        return toFloats(get(key));
    }

    public static float[] toFloats(final Object value) {
        if (!(value instanceof List)) {
            return null;
        }
        final List<?> list = (List<?>) value;
        final float[] result = new float[list.size()];
        for (int n = 0; n < result.length; n++) {
            final Object item = deref(list.get(n));
            result[n] = item instanceof Number ? ((Number) item).floatValue() : 0;
        }
        return result;
    }

    public void setFloatArray(final int key, final float[] array) {
        final List<Object> list = new ArrayList<>();
        for (final float f : array) {
            list.add(f);
        }
        values.put(KEYS.get(key), list);
    }

    public String getName(final int key) {
        final Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getConstant(final int key) {
        return constantOf(get(key));
    }

    public int getParameterConstant(final int key) {
        return getConstant(key);
    }

    /** int constant standing for a PDF name value, -1 if none */
    public static int constantOf(final Object value) {
        if (value instanceof String) {
            final Integer constant = CONSTANTS.get(value);
            return constant == null ? ((String) value).hashCode() : constant;
        }
        return -1;
    }

    public PdfObject getDictionary(final int key) {
        final String name = KEYS.get(key);
        return name == null ? null : getDictionary(name);
    }

    public PdfObject getDictionary(final String key) {
        resolve();
        final Object value = values.get(key);
        if (value instanceof PdfObject) {
            ((PdfObject) value).resolve();
            return (PdfObject) value;
        } else if (value != null) {
            //a name or array held directly
            final PdfObject holder = new PdfObject();
            holder.directValue = value;
            holder.reader = reader;
            return holder;
        }
        return null;
    }

    /** filter names as a NameIterator */
    public NameIterator getMixedArray(final int key) {
        final Object value = get(key);
        if (value instanceof String) {
            return new NameIterator(List.of(value));
        } else if (value instanceof List) {
            final List<Object> names = new ArrayList<>();
            for (final Object item : (List<?>) value) {
                names.add(deref(item));
            }
            return new NameIterator(names);
        }
        return null;
    }

    /** references held under the key (one or an array) as their bytes */
    public byte[][] getKeyArray(final int key) {
        resolve();
        final Object value = values.get(KEYS.get(key));
        final List<?> list = value instanceof List ? (List<?>) value : value == null ? List.of() : List.of(value);
        final byte[][] result = new byte[list.size()][];
        for (int n = 0; n < result.length; n++) {
            if (list.get(n) instanceof PdfObject) {
                result[n] = ((PdfObject) list.get(n)).getReference().getBytes();
            }
        }
        return result;
    }

    public String getCacheName(final PdfObjectReader reader) {
        return ref != null ? ref : String.valueOf(System.identityHashCode(this));
    }

    public byte[] getDecodedStream() {
        return decodedStream;
    }

    public void setDecodedStream(final byte[] data) {
        decodedStream = data;
    }

    public boolean isDataExternal() {
        return dataExternal;
    }

    public void setDataExternal(final boolean dataExternal) {
        this.dataExternal = dataExternal;
    }

    public void setCompressedStream(final boolean compressedStream) {
        this.compressedStream = compressedStream;
    }

    public boolean isCompressedStream() {
        return compressedStream;
    }

    public void setInCompressedStream(final boolean inCompressedStream) {
        this.inCompressedStream = inCompressedStream;
    }

    public void setFullyResolved(final boolean fullyResolved) {
        this.fullyResolved = fullyResolved;
    }

    /** stream held in a cache file rather than in memory */
    public boolean isCached() {
        return cached;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setUnresolvedData(final byte[] data, final int key) {
        unresolvedData = data;
        unresolvedKey = key;
    }

    public byte[] getUnresolvedData() {
        return unresolvedData;
    }

    public void setLastFilter(final int filter) {
        lastFilter = filter;
    }
}
