package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/** Represents a 'text' annotation.
 */
@AtalaInternal
public class TextAnnotation extends AnnotationMemo {
	private boolean open;
	private String name = defaultNameValue;
	private String state;
	private String stateModel;
	private static final String defaultNameValue = decode("");

	/** XOR-decodes a stored string. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 108;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	public TextAnnotation() {
		super();
		setAnnotSubType(AnnotationSubType.TEXT);
	}
	
	public TextAnnotation(String content, String title) {
		this();
		setContents(content);
		setT(title);
	}

	/** Creates a new instance of the annotation with the given content
	 * 
	 * @param content
	 */
	public TextAnnotation(String content) {
		this(content, null);
	}

	/** Shows whether or not the text is open.
	 *  
	 * @return true if the text annotation is open.
	 */
	@PdfProperty(flags = 4)
	public final boolean getOpen() {
		return this.open;
	}
	
	/** Sets whether or not the text is open.
	 * 
	 * @param value true to mark the text annotation as open
	 */
	public final void setOpen(boolean value) {
		open = value;
	}
	
	public static boolean defaultOpen() {
		return false;
	}
	
	/** The name of the icon to use with this annotation.
	 */
	@PdfProperty(flags = 12)
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final String getState() {
		return state;
	}
	
	public final void setState(String state) {
		this.state = state;
	}
	
	@PdfProperty(flags = 4, version = 1.5)
	public final String getStateModel() {
		return stateModel;
	}
	
	public final void setStateModel(String stateModel) {
		this.stateModel = stateModel;
	}
}
