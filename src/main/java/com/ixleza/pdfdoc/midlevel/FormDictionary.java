/*
 * A typed dictionary holding a FieldMDPAction and an array of field names. The constructor fixes
 * its type name through setV, and the annotated getters expose both values as PDF properties.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The FormDictionary stores an action and a list of field names.
 */
@AtalaInternal
public class FormDictionary extends PdfTypedDictionary {

	private FieldMDPAction action;

	private String[] fields;

	private static final String keyName = "";

	public FormDictionary() {
		this.setV(keyName);
	}

	@PdfProperty(flags = 8)
	public final FieldMDPAction getAction() {
		return action;
	}

	public void setAction(FieldMDPAction action) {
		this.action = action;
	}

	@PdfProperty(flags = 4)
	public final String[] getFields() {
		return fields;
	}

	/**
	 * Keeps the caller's array itself, so later edits to that array show up in getFields.
	 */
	public void setFields(String[] fields) {
		this.fields = fields;
	}

	
}
