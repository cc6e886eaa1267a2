/*
 * A stamp annotation whose icon name comes from an MLPdfName at construction, with keys[1] as the
 * default. It answers hasOptionalValue for one property by comparing that name with keys[2].
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/** Stamp annotation.
 */
@AtalaInternal
public class StampAnnotation extends AnnotationMemo {
	
	private static final String spareKey = decode("");
	/**
	 * Instance initializers run after static initialization finishes, so keys is already filled
	 * here even though it is declared below; every constructor then overwrites this value.
	 */
	String name = keys[0];
	private static final String[] keys = { decode(""), decode(""), decode(""), decode("") };
	
	/** XOR-decodes a stored string. */
	private static String decode(String encoded) {
		// Each char is XORed with a key chosen by its position modulo 5, repeating every five
		// chars, and the result is interned.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 62;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
	
	public StampAnnotation() {
		this(MLPdfName.fromString(keys[1]));
	}
	
	public StampAnnotation(MLPdfName name) {
		super();
		// The argument must be non-null, since getName is called on it.
		this.name = name.getName();
		setAnnotSubType(AnnotationSubType.STAMP);
	}
	
	@Override
	protected boolean hasOptionalValue(String propertyName, Object value, ObjectWriteOptions writeOptions) {
		// For the property named by keys[3], the answer depends only on the current name and
		// ignores the value passed in.
		if (propertyName.equals(keys[3])) {
			return name.equals(keys[2]);
		}
		return super.hasOptionalValue(propertyName, value, writeOptions);
	}

	@PdfProperty(flags = 12)
	public final String getName() {
		return name;
	}
	
	public final void setName(String value) {
		name = value;
	}	
}
