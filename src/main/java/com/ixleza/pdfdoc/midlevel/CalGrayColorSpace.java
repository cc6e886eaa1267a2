/*
 * Models a calibrated gray colorspace with one component and a single gamma value, added on top of
 * the BaseColorSpace state. Gamma starts at defaultGamma and may be loaded from a dictionary's
 * extra entries in initializeFromPdfDictionary. setGamma rejects negative values, and equals and
 * hashCode both take gamma into account.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The class for a calibrated gray colorspace in the PDF file.
 */
@AtalaInternal
public class CalGrayColorSpace extends BaseColorSpace {

	private double gamma = defaultGamma();

	@Override
	public boolean equals(Object obj){
		if(obj == null) return false;
		if(!(obj instanceof CalGrayColorSpace)) return false;
		CalGrayColorSpace other = (CalGrayColorSpace)obj;
		if(!super.equals(obj)) return false;
		// This is an exact double comparison, so 2.2 and 2.2000001 count as different.
		if(this.gamma != other.gamma) return false;
		return true;
	}

	@Override
	public int hashCode(){
		// Scales gamma by 10000 and truncates it, so 2.2 gives 22000. Equal objects share both
		// gamma and the base hash, which keeps hashCode consistent with equals.
		return (int)(this.gamma * 10000) + super.hashCode();
	}

	@Override
	public void initializeFromPdfDictionary(DelayableObject dict){
		super.initializeFromPdfDictionary(dict);
		// The entry may be a PdfNumber or an already converted Double; any other type is ignored,
		// and gamma keeps its current value.
		Object value = dict.getExtraEntries().get(strings[1]);
		if(value == null) return;
		if(value instanceof PdfNumber){
			// The value goes through setGamma, so a negative gamma in the file throws
			// IllegalArgumentException.
			setGamma(((PdfNumber)value).getValue());
		}else if(value instanceof Double){
			setGamma((Double)value);
		}
	}

	@Override
	protected int getLLComponents(){
		return 1;
	}

	@Override
	protected ColorSpaceType getLLColorSpace() {
		return ColorSpaceType.CAL_GRAY;
	}

	@PdfProperty(flags=4)
	public final double getGamma(){ return this.gamma; }

	public final void setGamma(double value){
		// Zero is accepted; only values below zero are rejected.
		if(value < 0) throw new IllegalArgumentException(strings[0]);
		this.gamma = value;
	}

	/**
	 * The float literal 1.0f widens to exactly 1.0.
	 */
	public static double defaultGamma(){ return 1.0f; }

	@PdfProperty(flags=12)
	public ColorSpaceType getAtalCS(){ return ColorSpaceType.CAL_GRAY; }

	private static final String[] strings = {
		/* 0 */ "",
		/* 1 */ "",
	};
}
