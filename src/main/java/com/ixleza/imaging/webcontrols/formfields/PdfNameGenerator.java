/*
 * Builds and strips generated field names of the form name[index].
 */
package com.ixleza.imaging.webcontrols.formfields;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names for form fields that have none: the field's index among its parent's fields in brackets, after the
 * name if there is one.
 */
class PdfNameGenerator {

	public static String GenerateName(String name, int index) {
		// A null name gives just the index: null and 2 give [2], while field and 2 give field[2].
		return (name == null ? "" : name) + "[" + index + "]";
	}

	/**
	 * The partial name (what follows the last period) of a full name, without the index a generated name
	 * carries; that index goes into index.
	 */
	public static String StripGeneratedName(String name, AtomicInteger index) {
		String partial = name.substring(name.lastIndexOf('.') + 1);
		int open = partial.lastIndexOf('[');
		// A partial name without a final bracketed part, or with a non-numeric one such as x[a],
		// comes back whole and leaves index unchanged; form.field[3] gives field, with index set
		// to 3.
		if (open < 0 || !partial.endsWith("]"))
			return partial;
		try {
			index.set(Integer.parseInt(partial.substring(open + 1, partial.length() - 1)));
		} catch (NumberFormatException ex) {
			return partial;
		}
		return partial.substring(0, open);
	}
}
