/*
 * Holds one batch field's attributes as bound by JAXB from XML. Field access means the public
 * fields are filled directly, and any unmapped attribute lands in xmlAnyAttribute. Validate checks
 * that a required field has a value and, for one type name, that the value parses as a short date
 * in the JVM default locale; every other type passes. BatchFieldDefinitionValidation runs similar
 * checks statically, with more types and a locale chosen by the caller.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

//**** batch field bound from XML attributes, with its own validation
@XmlAccessorType(XmlAccessType.FIELD)
public class BatchTypeBatchField {
    @XmlAttribute(name = "Name")
    public String name;

    @XmlAttribute(name = "Value")
    public String value;

    @XmlAttribute(name = "Required")
    public String required;

    @XmlAttribute(name = "Hidden")
    public String hidden;

    @XmlAttribute(name = "FieldTypeName")
    public String fieldTypeName;

    /**
     * Collects, keyed by QName, every attribute without its own mapping, so it is kept when
     * unmarshalling.
     */
    @XmlAnyAttribute
    public Map<QName, String> xmlAnyAttribute;

    /**
     * Unlike the static validator, an empty value is not skipped before the type check, so an
     * empty date value reaches DateFormat.parse and fails. A null fieldTypeName throws
     * NullPointerException inside the try and is rewrapped as IllegalArgumentException.
     */
    public void Validate() throws IllegalArgumentException {
        if (required != null)
            if (required.toLowerCase().equals(STRINGS[4]))
                if ((value == null) || (value.length() == 0)) // is it required
                                                              // and a value
                                                              // not supplied
                    throw new IllegalArgumentException(STRINGS[1] + name + STRINGS[2]);

        // try the value
        // **** here is where the value needs to be validated as well
        try {
            if (fieldTypeName.equals(STRINGS[3])) {
                // Passing null makes validateDate use Locale.getDefault().
                validateDate(value, null);
                return;
            }

            return;
        } catch (Exception e) {
            throw new IllegalArgumentException(STRINGS[5] + name + STRINGS[0]
                    + value);
        }
    }

    /**
     * Same non-lenient SHORT parse as in the static validator; a null value returns without error.
     */
    private void validateDate(String value, Locale loc) throws ParseException {
        if (value == null) // no reason to validate
            return;
        DateFormat df;
        if (loc != null) {
            df = DateFormat.getDateInstance(DateFormat.SHORT, loc);
        } else {
            df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        }
        df.setLenient(false);
        df.parse(value);
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(String s) {
        // Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 117;
                break;
            case 1:
                key = 124;
                break;
            case 2:
                key = 90;
                break;
            case 3:
                key = 91;
                break;
            default:
                key = 1;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS;
    static {
        String[] encoded = { "", "", "", "", "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }
}
