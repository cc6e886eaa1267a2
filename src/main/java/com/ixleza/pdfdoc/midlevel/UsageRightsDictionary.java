/*
 * A typed dictionary that lists rights as arrays of names, one array for each of document,
 * annotations, form, signature and embedded files. It also holds a message string and a boolean P.
 * The annotations give every array property and P a version: 1.5 for most and 1.6 for EF and P.
 * The constructor sets the type name through setV.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The Usage Rights dictionary specifies sets of rights granted to users of the
 * document.
 */
@AtalaInternal
public class UsageRightsDictionary extends PdfTypedDictionary {

	private MLPdfName[] document;
	private String msg;
	private MLPdfName[] annots;
	private MLPdfName[] form;
	private MLPdfName[] signature;
	private MLPdfName[] embeddedFiles;
	/**
	 * Defaults to false until setP runs.
	 */
	private boolean flagged;

	private static final String keyName = "";

	public UsageRightsDictionary() {
		this.setV(keyName);
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final MLPdfName[] getDocument() {
		return document;
	}

	/**
	 * This setter and the other array setters keep the caller's array rather than a copy, so later
	 * edits to that array show up in the getter.
	 */
	public void setDocument(MLPdfName[] document) {
		this.document = document;
	}

	@PdfProperty(flags = 4)
	public final String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final MLPdfName[] getAnnots() {
		return annots;
	}

	public void setAnnots(MLPdfName[] annots) {
		this.annots = annots;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final MLPdfName[] getForm() {
		return form;
	}

	public void setForm(MLPdfName[] form) {
		this.form = form;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final MLPdfName[] getSignature() {
		return signature;
	}

	public void setSignature(MLPdfName[] signature) {
		this.signature = signature;
	}
	
	@PdfProperty(flags = 4, version = 1.6)
	public final MLPdfName[] getEF() {
		return embeddedFiles;
	}

	public void setEF(MLPdfName[] embeddedFiles) {
		this.embeddedFiles = embeddedFiles;
	}

	@PdfProperty(flags = 4, version = 1.6)
	public final boolean getP() {
		return flagged;
	}

	public void setP(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * Only runs the base class step; no value of this class is changed here.
	 */
	@Override
	protected void solidifyInitialValues(){
		super.solidifyInitialValues();
	}
}
