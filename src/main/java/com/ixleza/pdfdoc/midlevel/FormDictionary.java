package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The FormDictionary stores an action and a list of field names.
 */
@AtalaInternal
public class FormDictionary extends PdfTypedDictionary {

	private PdfAction2 action;

	private String[] fields;

	private static final String keyName = "";

	public FormDictionary() {
		this.setV(keyName);
	}

	@PdfProperty(flags = 8)
	public final PdfAction2 getAction() {
		return action;
	}

	public void setAction(PdfAction2 action) {
		this.action = action;
	}

	@PdfProperty(flags = 4)
	public final String[] getFields() {
		return fields;
	}

	public void setFields(String[] fields) {
		this.fields = fields;
	}

	
}
