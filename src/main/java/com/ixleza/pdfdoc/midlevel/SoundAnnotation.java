package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/** Represents a sound annotation.
 */
@AtalaInternal
public class SoundAnnotation extends ActionTarget {
	private SoundStream sound;
	private String name;
	private static final String defaultNameValue = decode("");
	
	/** XOR-decodes a stored string. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 80;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
	
	public SoundAnnotation() {
		super();
		setAnnotSubType(AnnotationSubType.SOUND);
	}

	/** Gets the sound stream.
	 *  
	 * @return the sound stream
	 */
	@PdfProperty(flags = 1)
	public final SoundStream getSound() {
		return sound;
	}

	/** Sets the sound stream.
	 * 
	 * @param value the sound stream.
	 */
	public final void setSound(SoundStream value) {
		sound = value;
	}

	/** The name of the icon to use.
	 * 
	 * @return the name of the icon.
	 */
	@PdfProperty(flags = 12)
	public final String getName() {
		return name;
	}
	
	/** Sets the name of the icon to use.
	 * 
	 * @param value the name of the icon
	 */
	public final void setName(String value) {
		name = value;
	}
	
	public static String defaultName() {
		return defaultNameValue;
	}
}
