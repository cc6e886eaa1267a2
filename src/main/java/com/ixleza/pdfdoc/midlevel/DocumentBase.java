/*
 * Holds a document's base URI and changes how one property is initialized from an already realized
 * object. When the property name equals specialPropertyName, initialization reports success just
 * when the realized object is non-null and reads nothing from it; every other property goes to
 * DelayableObject's handling.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.net.URI;

@AtalaInternal
public class DocumentBase extends DelayableObject{
    private URI base;

    @PdfProperty(flags=4)
    public final URI getBase() {
        return base;
    }

    public final void setBase(URI value) {
        this.base = value;
    }

    @Override
    protected boolean initializePropertyFromRealizedObject(DocumentReader reader,
              String propertyName,
              PropertyAccessor propertyHandler,
              ObjectWriteOptions optionForProperty,
              Object realizedObject)
    {
        // equals is called on propertyName, so a null name throws NullPointerException before any
        // delegation.
        if (propertyName.equals(specialPropertyName)) {
            return realizedObject != null;
        } else {
            return super.initializePropertyFromRealizedObject(reader, propertyName, propertyHandler, optionForProperty, realizedObject);
        }
    }


	  /**
	   * Decoded once when the class loads, through decodeString and mask below.
	   */
	  private final static String specialPropertyName = decodeString("");

    // the string is stored XOR-masked with a mask that cycles every five characters
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            chars[position] = (char) (chars[position] ^ mask(position));
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static int mask(int position) {
        switch (position % 5) {
            case 0:
                return 80;
            case 1:
                return 74;
            case 2:
                return 101;
            case 3:
                return 85;
            default:
                return 121;
        }
    }


}
