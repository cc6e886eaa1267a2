/*
 * A typed dictionary holding one integer permission value, P, which starts at 2. The constructor
 * sets its type name through setV.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The permissions dictionary of a PDF document.
 */
@AtalaInternal
public class PermissionsDictionary extends PdfTypedDictionary {

	private int permissions = 2;

	private static final String keyName = "";

	public PermissionsDictionary() {
		this.setV(keyName);
	}

	/**
	 * Reports no optional value for the one name checked here, and defers to the base class for
	 * every other name.
	 */
	@Override
	protected boolean hasOptionalValue(String name, Object value, ObjectWriteOptions writeOptions) {
		if (name.equals(""))
			return false;

		return super.hasOptionalValue(name, value, writeOptions);
	}

	@PdfProperty(flags = 4)
	public final int getP() {
		return permissions;
	}

	public void setP(int permissions) {
		this.permissions = permissions;
	}
}
