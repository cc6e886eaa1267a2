/*
 * Holds the registry, ordering and supplement that describe the character collection of a CID
 * font. The annotated getters expose these values as PDF properties, and getUCS is a factory for
 * one preset collection.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The CIDSystemInfo dictionary in a CID Font contains information about the
 * Registry, ordering and Supplement of a character collection.
 */
@AtalaInternal
public class CIDSystemInfo extends DelayableObject {

	private String registry;
	private String ordering;
	private int supplement;

	/**
	 * Leaves both strings null and the supplement 0 until the setters run.
	 */
	public CIDSystemInfo(){}
		
	/**
	 * Stores the values as given, without checks, so null strings are kept.
	 */
	public CIDSystemInfo(String reg, String ord, int supp){
		this.registry = reg;
		this.ordering = ord;
		this.supplement = supp;
	}

	@PdfProperty
	public final String getRegistry() {
		return registry;
	}

	public final void setRegistry(String value) {
		this.registry = value;
	}

	@PdfProperty
	public final String getOrdering() {
		return ordering;
	}

	public final void setOrdering(String value) {
		this.ordering = value;
	}

	@PdfProperty
	public final int getSupplement() {
		return supplement;
	}

	public final void setSupplement(int value) {
		this.supplement = value;
	}

	/**
	 * Returns a new instance on each call, with supplement 0. The registry comes from strings[1]
	 * and the ordering from strings[0], in that order.
	 */
	public static CIDSystemInfo getUCS(){
		return new CIDSystemInfo(strings[1], strings[0], 0);
	}
	
	private static final String[] strings = {
		/* 0 */ "",
		/* 1 */ "",
	};
}
