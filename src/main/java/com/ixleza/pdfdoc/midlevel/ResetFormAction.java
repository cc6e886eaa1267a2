package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
  * ResetFormAction is a mid-level object representing an action that will
  * reset a form.
  */
@AtalaInternal public class ResetFormAction extends Action
{
    /**
     * Flags controlling the reset.
     */
    private EnumSet<FormFieldFlag> flags;

    /**
     * An array of form fields to be reset.
     */
    private PdfObjectArray fields;

    private static final String propertyKey = decode("");

    public ResetFormAction()
    {
        setS(ActionType.RESET_FORM);
    }
    
    @Override
    protected boolean writeCustomProperty(String name, Object value,
            ObjectWriteOptions options, HashMap<String, PdfSerializable> propertyMap,
            ObjectReference containingReference, PdfDocumentWriter writer)
            throws IOException
    {
        if (name.equals(propertyKey))
        {
            // this field is a list property, it's not writeable by the
            // standard mechanism
            if (getFields() != null && getFields().size() != 0)
            {
                for (Object o : getFields())
                {
                    // This cannot be a String for Encoder because
                    // objects in the list need to be references
                    if (!(o instanceof String))
                        writer.getReference(o);
                }
            }
            else
                return false;
            ObjectWriteOptions newOptions = new ObjectWriteOptions(options);
            newOptions.setFlags(newOptions.getFlags() & ~2);
            return super.writeProperty(name, value, newOptions, propertyMap,
                    containingReference, writer);
        }            
        return super.writeCustomProperty(name, value, options, propertyMap,
                containingReference, writer);
    }

    /**
      * Accessor for the flags object for the action.
      */
    @PdfProperty(flags = 544, elementClass = FormFieldFlag.class) public final EnumSet<FormFieldFlag> getFlags()
    {
        return flags;
    }

    /**
      * Accessor for the flags object for the action.
      *
      * @see #getFlags()
      */
    public final void setFlags(EnumSet<FormFieldFlag> value)
    {
        flags = EnumSet.copyOf(value);
    }

    public static EnumSet<FormFieldFlag> defaultFlags()
    {
        return EnumSet.noneOf(FormFieldFlag.class);
    }

    /**
      * Accessor for the fields object for the action.
      */
    @PdfProperty(flags = 2) public final PdfObjectArray getFields()
    {
        return fields;
    }

    /**
      * Accessor for the fields object for the action.
      *
      * @see #getFields()
      */
    public final void setFields(PdfObjectArray value)
    {
        fields = value;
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
                    key = 24;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
