package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The Usage Rights dictionary specifies sets of rights granted to users of the
 * document.
 */
@AtalaInternal
public class UsageRightsDictionary extends PdfTypedDictionary {

	private PdfName2[] document;
	private String msg;
	private PdfName2[] annots;
	private PdfName2[] form;
	private PdfName2[] signature;
	private PdfName2[] embeddedFiles;
	private boolean flagged;

	private static final String keyName = "";

	public UsageRightsDictionary() {
		this.setV(keyName);
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final PdfName2[] getDocument() {
		return document;
	}

	public void setDocument(PdfName2[] document) {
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
	public final PdfName2[] getAnnots() {
		return annots;
	}

	public void setAnnots(PdfName2[] annots) {
		this.annots = annots;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final PdfName2[] getForm() {
		return form;
	}

	public void setForm(PdfName2[] form) {
		this.form = form;
	}

	@PdfProperty(flags = 4, version = 1.5)
	public final PdfName2[] getSignature() {
		return signature;
	}

	public void setSignature(PdfName2[] signature) {
		this.signature = signature;
	}
	
	@PdfProperty(flags = 4, version = 1.6)
	public final PdfName2[] getEF() {
		return embeddedFiles;
	}

	public void setEF(PdfName2[] embeddedFiles) {
		this.embeddedFiles = embeddedFiles;
	}

	@PdfProperty(flags = 4, version = 1.6)
	public final boolean getP() {
		return flagged;
	}

	public void setP(boolean flagged) {
		this.flagged = flagged;
	}

	@Override
	protected void solidifyInitialValues(){
		super.solidifyInitialValues();
	}
}
