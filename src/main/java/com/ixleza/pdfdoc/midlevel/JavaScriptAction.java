package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
  * JavaScriptAction is a mid-level object representing an action that will run
  * specified JavaScript when the action is activated.
  */
@AtalaInternal public class JavaScriptAction extends Action
{
     private String javaScript;

     private EmbeddedStream javaScriptStream;

     private static final String[] strings = { decode(""), decode(""), decode("") };

    /**
     * JavaScriptAction constructor
     */
    public JavaScriptAction()
    {
        setS(ActionType.JAVA_SCRIPT);
    }

    /**
     * JavaScriptAction constructor
     * @param js The JavaScript we want to execute.
     *
     */
    public JavaScriptAction(String js)
    {
        this();
        setJS(js);
    }

    /**
      * Write specialized properties
      */
    @Override protected boolean writeCustomProperty(String name, Object value,
            ObjectWriteOptions options, HashMap<String, PdfSerializable> propertyMap,
            ObjectReference containingReference, PdfDocumentWriter writer)
            throws IOException
    {
        //the script property can be written as a stream or as a string
        if (name.equals(strings[2]))
        {
            ObjectSerializer.writeName(name, containingReference, writer);
            if (getJSStream() != null)
            {
                ObjectSerializer.writeReferencedObject(getJSStream(), containingReference, writer);
                return true;
            }
            
            //otherwise we write out the script as a string
            if (getJS() != null)
            {
                ObjectSerializer.stringWriter(getJS(), containingReference, writer,
                        new ObjectWriteOptions());
                return true;
            }
            
            throw new PdfException(strings[1]);
            
        }
        return super.writeCustomProperty(name, value, options, propertyMap,
                containingReference, writer);
    }
    
    @Override
    protected void initializeProperty(DocumentReader reader, String name,
            PropertyAccessor field,
            ObjectWriteOptions options, PdfObject value, boolean isDirect,
            PdfDictionary dict, ObjectReference containingRef)
    {
        if (name.equals(strings[0]))
        {
            AtomicReference<ObjectReference> reference =
                    new AtomicReference<ObjectReference>(containingRef);
            value = reader.dereferenceFileObjectIfNeeded(value, reference);
            ObjectReference newContainingRef = reference.get();
            
            //can be string or reference
            if (value.getType() == PdfObjectType.STRING)
            {
                String val = (String)ObjectSerializer.fromFilePdfObject(reader, value, null, 
                        true, newContainingRef);
                setJS(val);                          
            }
                        
            if (value.getType() == PdfObjectType.STREAM)
            {
                EmbeddedStream valStream = (EmbeddedStream)ObjectSerializer.fromFilePdfObject(
                        reader, value, EmbeddedStream.class, true, newContainingRef);
                setJSStream(valStream);                
            }
        }
        else
            super.initializeProperty(reader, name, field, options, value,
                    isDirect, dict, containingRef);
    }
    
    /**
      * Accessor for the script of the action.
      */

    @PdfProperty(flags = 2) public final String getJS()
    {
        return javaScript;
    }

    /**
      * Accessor for the script of the action.
      *
      * @see #getJS()
      */
    public final void setJS(String value)
    {
        javaScript = value;
    }

    /**
     * Accessor for the JavaScript stream
     */
    public final EmbeddedStream getJSStream()
    {
        return javaScriptStream;
    }
   
    /**
     * Accessor for the JavaScript stream
     */
    public final void setJSStream(EmbeddedStream value)
    {
        javaScriptStream = value;
    }

    /**
     * Unmasks a stored string by XOR with a repeating five-value key.
     */
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
