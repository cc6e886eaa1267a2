package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.HashMap;

/**
  * SubmitFormAction is a mid-level object that represents code to submit
  * a form via a post request to a remote web site.
  */
@AtalaInternal public class SubmitFormAction extends Action
{
    /**
     * A url to which the data shall be posted.
     */
    private FileSpecification fileSpec;

    /**
     * A set of flags describing various actions associated
     * with the post.
     */
    private EnumSet<FormFieldFlag> flags =
      EnumSet.noneOf(FormFieldFlag.class);

    /**
     * An array of form fields to post.
     */
    private PdfObjectArray fields;

    private static final String[] strings = { decode(""), decode("") };
    
    public SubmitFormAction()
    {
        setS(ActionType.SUBMIT_FORM);
    }

    public SubmitFormAction(URI uri)
    {
        this();
        setF(new FileSpecification());
        getF().setFS(strings[1]); //$NON-NLS-1$
        getF().setF(uri.normalize().toString());
    }

    /**
      * Write specialized properties
      */
    @Override protected boolean writeCustomProperty(String name, Object value, 
            ObjectWriteOptions options, HashMap<String, PdfSerializable> propertyMap,
            ObjectReference containingReference, PdfDocumentWriter writer)
            throws IOException
    {
        if (name.equals(strings[0]))
        {
            if (getFields() == null || getFields().size() == 0)
                return false;

            // loop through and correctly write references to the values
            // that are in the field list
            for (Object o : getFields())
            {
                // This cannot be a String for Encoder because
                // objects in the list need to be references
                if (!(o instanceof String))
                    writer.getReference(o);
            }
            
            ObjectWriteOptions newOptions = new ObjectWriteOptions(options);
            newOptions.setFlags(newOptions.getFlags() & ~2);
            return super.writeProperty(name, value, newOptions, propertyMap,
                    containingReference, writer);
        }
        return super.writeCustomProperty(name, value, options, propertyMap,
                containingReference, writer);
    }

    /**
      * Accessor for the file specification object for the action.  A file
      * spec.
      */
    @PdfProperty public final FileSpecification getF()
    {
        return fileSpec;
    }

    /**
      * Accessor for the file specification object for the action.  A file
      * spec.
      *
      * @see #getF()
      */
    public final void setF(FileSpecification value)
    {
        fileSpec = value;
    }

    /**
      * Accessor for the flags object for the action, which
      * dictate the submit behavior.
      */
    @PdfProperty(flags = 544, elementClass = FormFieldFlag.class) public EnumSet<FormFieldFlag> getFlags()
    {
        return flags;
    }

    /**
      * Accessor for the flags object for the action, which
      * dictate the submit behavior.
      *
      * @see #getFlags()
      */
    public final void setFlags(EnumSet<FormFieldFlag> value)
    {
        flags = EnumSet.copyOf(value);
    }

    public static final EnumSet<FormFieldFlag> defaultFlags()
    {
        return EnumSet.noneOf(FormFieldFlag.class);
    }

    /**
      * Accessor for the fields object for the action.  The fields to
      * be submitted.
      */
    @PdfProperty(flags = 2) public final PdfObjectArray getFields()
    {
        return fields;
    }

    /**
      * Accessor for the fields object for the action.  The fields to
      * be submitted.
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
                    key = 113;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
