/*
 * Holds one index field's attributes as mapped from XML and checks its value. JAXB fills the
 * public fields directly because the access type is FIELD, each from the XML attribute named in
 * its annotation. Validate then reads required, fieldTypeName, fieldValue and name: it first
 * enforces a required value, and then, for one type name, parses the value as a short-style date
 * in the default locale. Failures surface as IllegalArgumentException.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
// fields in document class
public class IndexFieldDefinition
{
    @XmlAttribute(name = "Name")
    public String name;

    @XmlAttribute(name = "FieldTypeName")
    public String fieldTypeName;

    @XmlAttribute(name = "Required")
    public String required;

    @XmlAttribute(name = "_2XReleaseID")
    public String _2XReleaseID;

    @XmlAttribute(name = "DefaultValue")
    public String defaultValue;

    @XmlAttribute(name = "Hidden")
    public String hidden;

    @XmlAttribute(name = "FieldValue")
    public String fieldValue;
    
    /**
     * The required check throws directly, while only errors from the type check below are caught
     * and rewrapped with the field name and value. The required flag is lowercased before
     * comparing, so its case does not matter.
     */
    public void Validate() throws IllegalArgumentException
    {
        // check required field value
        if (required != null && required.toLowerCase().equals(STRINGS[1]))
        {
            if (fieldValue == null || fieldValue.length() == 0)
            {
                throw new IllegalArgumentException(STRINGS[5] + name + STRINGS[2]);
            }
        }
        
        // check valid numeric, date values
        try
        {
            // currently, only date validation is supported,
            // using the default locale
            if (fieldTypeName.equals(STRINGS[0]))
            {
                // Passing null makes validateDate use Locale.getDefault(). Any exception from this
                // try block, including a ParseException, becomes the IllegalArgumentException
                // below.
                validateDate(fieldValue, null);                    
            }
        }
        catch (final Exception ex)
        {
            throw new IllegalArgumentException(STRINGS[4] + name + STRINGS[3] + fieldValue);
        }            
        
    }
    
    private void validateDate(String dateStr, Locale locale) throws ParseException
    {
        // A null value counts as valid, but an empty string still reaches the parser and fails
        // there.
        if (dateStr == null)
        {
            return;
        }
        
        DateFormat format = null;
        
        if (locale != null)
        {
            format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        else
        {
            format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        }
        
        // Non-lenient parsing rejects out-of-range parts, such as a month of 13, instead of
        // rolling them into a later date. parse(String) still only needs a leading date, so
        // trailing text after it is not rejected.
        format.setLenient(false);

        // parse validates date value
        format.parse(dateStr);
    }
    
    private static final String[] STRINGS;

    static {
        String[] strings = new String[6];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        STRINGS = strings;
    }

    // stored strings are XOR-ed with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
