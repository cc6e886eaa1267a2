/*
 * Models a signature reference dictionary whose type is always SIG_REF and which holds a transform
 * method and transform parameters. When a dictionary is read, the class chosen for one property
 * depends on a name entry in the same dictionary, so its value can be read into a permissions,
 * usage-rights or form dictionary.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class SignatureReference extends DelayableObject {

    private TransformMethod transformMethod;
    private PdfTypedDictionary transformParams;
	private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once at class load
    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    @Override
    protected Class<?> getSuggestedType(DocumentReader reader, String propertyName, com.ixleza.internals.reflection.PropertyAccessor propertyType, PdfObject value, PdfDictionary dictionaryContext, ObjectReference owningReference) {
        if(propertyName.equals(strings[2]))
        {
            // the class of this property depends on the value of another name entry in the dictionary
            PdfName transformType = dictionaryContext.getAndDereference(PdfName.class, reader, strings[4], owningReference);
            // The name entry is looked up and dereferenced from the same dictionary, so an
            // indirect reference is followed; when it is absent the base class decides.
            if(transformType == null)
                return super.getSuggestedType(reader, propertyName, propertyType, value, dictionaryContext, owningReference);
            if(strings[1].equals(transformType.getValue()))
            {
                return PermissionsDictionary.class;
            }
            else if(strings[3].equals(transformType.getValue()))
            {
                return UsageRightsDictionary.class;
            }
            else if(strings[0].equals(transformType.getValue()))
            {
                return FormDictionary.class;
            }
        }

        return super.getSuggestedType(reader, propertyName, propertyType, value, dictionaryContext, owningReference);
    }

    @PdfProperty(flags = 8)
    public final DictionaryType getType() {
        return DictionaryType.SIG_REF;
    }

    @PdfProperty(flags = 8)
    public final TransformMethod getTransformMethod() {
        return transformMethod;
    }

    /**
     * Stores the value as given, with no check against the transform parameters.
     */
    public final void setTransformMethod(TransformMethod transformMethod) {
        this.transformMethod = transformMethod;
    }

    @PdfProperty(flags = 4)
    public final PdfTypedDictionary getTransformParams() {
        return transformParams;
    }

    /**
     * Any typed dictionary is accepted; the subclass that getSuggestedType would choose is not
     * enforced when setting.
     */
    public final void setTransformParams(PdfTypedDictionary transformParams) {
        this.transformParams = transformParams;
    }
}
