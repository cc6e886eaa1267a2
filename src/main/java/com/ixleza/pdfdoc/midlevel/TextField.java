package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * This class represents a text-oriented form field.  See the FormField documentation
 * for the inherited values and flags.
 */
@AtalaInternal
public class TextField extends FormField {

    public TextField() {
        // FileSelect cannot be set on a Text field
        EnumSet<FormFieldFlag> ff = getFf();
        ff.remove(FormFieldFlag.FILE_SELECT);  // remove if isn't set... fine
        setFf(ff);
    }
    
    @Override
    protected void implementMe() {
        // nothing yet
    }

    @Override
    public void toStream(ObjectReference ref, PdfDocumentWriter writer) {
        super.toStream(ref, writer);
    }

    @Override
    protected boolean initializePropertyFromRealizedObject(
            DocumentReader docReader, String name, PropertyAccessor property,
            ObjectWriteOptions options, Object val) {
        
        Class<?> cls = this.getClass();
        // special case the value field - it can be a string or a value stream
        if (name.equals(valueFieldName)) 
            return ObjectSerializer.setStringOrStreamProperty(PropertyAccessor.fromName(cls, name), PropertyAccessor.fromName(cls, valueStreamFieldName),
                this, val);
        return super.initializePropertyFromRealizedObject(docReader, name, property, options, val);
    }

    @Override
    protected boolean writeCustomProperty(String name, Object value, ObjectWriteOptions options, HashMap<String, PdfSerializable> written, ObjectReference ref, PdfDocumentWriter writer) throws IOException {
        // special case the value fields
        if (name.equals(valueFieldName)) {
            if (this.value == null && valueStream == null)
                return false;
            ObjectSerializer.writeName(name, ref, writer);
            if (valueStream != null)
                writer.getReference(valueStream);
            if ((options.getFlags() & 1) != 0 ||
                    writer.hasReference(value)) {
                writeReferencedObject(value, ref, writer);
                return true;
            }
            value = this.value==null?valueStream:this.value;
            ObjectSerializer.writeObject(value, ref, writer, options);
            return true;
        }
        return super.writeCustomProperty(name, value, options, written, ref, writer);
    }

    
    private String value;
    private final static String valueFieldName = "";
    /**
     * A string value - this is the normal way to provide a value in a textfield
     */
    @PdfProperty(flags = 6)    
    public final String getV() { return value; }
    public final void setV(String value) {
        if (value != null)
            valueStream = null; // only one can be set
        this.value = value;
    }

    private EmbeddedStream valueStream;
    private final static String valueStreamFieldName;
    static {
        // decode the lookup string
        String t = "";
        char[] CS = t.toCharArray();
        for (int i = 0; i < CS.length; i++) {
            int c = i % 5;
            char key = (c == 0) ? '=' : ((c == 1) ? '/' : ((c == 2) ? '!'
                    : ((c == 3) ? '\023' : ']')));
            CS[i] = (char) (CS[i] ^ key);
        }
        valueStreamFieldName = new String(CS).intern();
    }
    public final EmbeddedStream getVStream() { return valueStream; }
    public final void setVStream(EmbeddedStream value) {
        if (value != null)
            this.value = null;  // one of these, not both
        this.valueStream = value;
    }
    
    private String defaultValue;
    /**
     * The default value - if null, there isn't one.
     */
    @PdfProperty(flags = 4)
    public final String getDV() { return defaultValue; }
    public final void setDV(String dv) { defaultValue = dv; }
    public static int defaultMaxLen() { return 0; }
    private int maxLen;
    /**
     * The maximum length of a text value.
     */
    @PdfProperty(flags = 36)
    public final int getMaxLen() { return maxLen; }
    public final void setMaxLen(int ml) { maxLen = ml; }    
}
