package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HideAction is a mid-level object representing the code for showing or hiding
 * an annotation.
 */
@AtalaInternal public class HideAction extends Action
{
    private ActionTarget target;

    /**
     * Stores the single element case. For the special case where the
     * dictionary contains a single entry for the target key, the field name for
     * this entry shall be stored here.
     */
    private String field;

    /**
     * An array of annotations/fields to be shown or hidden.
     */
    PdfObjectArray targetList;

    /**
      * The action by default will hide the annotation.
      */
    private boolean hidden = true;

    private static final String[] strings = { decode(""), decode(""), decode("") };

    public HideAction()
    {
        setS(ActionType.HIDE);
        setH(true);
    }

    /**
      * Write specialized properties
      */
    @Override protected boolean writeCustomProperty(String name, Object value,
            ObjectWriteOptions options, HashMap<String, PdfSerializable> propertyMap,
            ObjectReference containingReference, PdfDocumentWriter writer)
            throws IOException
    {
        //for the target property we can write 3 different types of output
        if (name.equals("")) //$NON-NLS-1$
        {
            ObjectSerializer.writeName(name, containingReference, writer);
            //if we have a single annotation/field reference we write out the
            //reference
            if (getT() != null)
            {
                ObjectSerializer.writeReferencedObject(getT(), containingReference, writer);
                return true;
            }

            //if we have a single element case, we write out the name of the
            //annotation/field
            if (getTString() != null)
            {
                ObjectSerializer.writeObject(getTString(), containingReference, writer,
                        new ObjectWriteOptions());
                return true;
            }

            //if we have a list of annotations/fields we write out the objects
            if (getTList() != null)
            {
                ObjectSerializer.writeArrayOfReferences(getTList(),
                        containingReference, writer);
                return true;
            }
            throw new PdfException(strings[2]);
        }

        return super.writeCustomProperty(name, value, options, propertyMap,
                containingReference, writer);
    }

    @Override protected void initializeProperty(DocumentReader reader, String name,
            PropertyAccessor field, ObjectWriteOptions options, PdfObject value,
            boolean isDirect, PdfDictionary dict, ObjectReference containingRef)
    {
        if (name.equals("")) //$NON-NLS-1$
        {
            AtomicReference<ObjectReference> reference =
                    new AtomicReference<ObjectReference>(containingRef);
            
            value = reader.dereferenceFileObjectIfNeeded(value, reference);

            ObjectReference newContainingRef = reference.get();
            
            //if we have a reference, we can just read the dictionary
            if (value.getType() == PdfObjectType.DICTIONARY)
                setT((ActionTarget)DelayableObject.fromFilePdfDict(reader,
                        (PdfDictionary)value, ActionTarget.class, true,
                        newContainingRef));

            //if we have an array we read the array
            else if (value.getType() == PdfObjectType.ARRAY)
            {
                PdfArray val = (PdfArray)value;
                PdfObjectArray retval = new PdfObjectArray();
                for (int i = 0; i < val.length(); i++)
                    retval.add(readTarget(reader, newContainingRef, val.get(i)));
                setTList(retval);
            }
            else if (value.getType() == PdfObjectType.STRING)
                setTString((String)ObjectSerializer.fromFilePdfObject(reader, value, null,
                        true, newContainingRef));
            else
                throw new PdfException(strings[1] + value.getType().toString());
        }
        else
            super.initializeProperty(reader, name, field, options, value, isDirect, dict,
                    containingRef);
    }
    
    /**
     * Helper to read object of an array
     */
    private Object readTarget(DocumentReader reader, ObjectReference containingRef,
            PdfObject value)
    {
        AtomicReference<ObjectReference> reference =
                new AtomicReference<ObjectReference>(containingRef);
        value = reader.dereferenceFileObjectIfNeeded(value, reference);
        containingRef = reference.get();
        
        if (value.getType() == PdfObjectType.DICTIONARY)
            return DelayableObject.fromFilePdfDict(reader, (PdfDictionary) value,
                    ActionTarget.class, true, containingRef);
        if (value.getType() == PdfObjectType.STRING)
            return ObjectSerializer.fromFilePdfObject(reader, value, null, true, containingRef);
        throw new PdfException(strings[0] + value.getType().toString());
    }

    /**
      * Accessor for the target object for the action.
      */
    @PdfProperty(flags = 2) public final ActionTarget getT()
    {
        return target;
    }

    /**
      * Accessor for the target object for the action.
      *
      * @see #getT()
      */
    public final void setT(ActionTarget value)
    {
        target = value;
    }

    /**
      * Accessor for the target field name for the action.
      */
    public final String getTString()
    {
        return field;
    }

    /**
      * Accessor for the target field name for the action.
      *
      * @see #getTString()
      */
    public final void setTString(String value)
    {
        field = value;
    }

    /**
      * Accessor for the list of targets object for the action.
      */
    public final PdfObjectArray getTList()
    {
        return targetList;
    }

    /**
      * Accessor for the list of targets object for the action.
      *
      * @see #getTList()
      */
    public final void setTList(PdfObjectArray value)
    {
        targetList = value;
    }

    /**
      * Accessor for the hidden property for the action.
      */
    @PdfProperty(flags = 4) public final boolean getH()
    {
        return hidden;
    }

    /**
      * Accessor for the hidden property for the action.
      *
      * @see #getH()
      */
    public final void setH(boolean value)
    {
        hidden = value;
    }

    public static boolean defaultH()
    {
        return true;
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
                    key = 47;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
