package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;

/**
 * Extensible way to change the pixel format of a given image.
 * 
 */
public abstract class PixelFormatChanger {

	/**
	 * Change the pixel format of an image to the desired format.
	 * 
	 * @param src the source image
	 * @param format the desired pixel format
	 * @param colorProfile
	 * @return an image with the desired pixel format
	 */
	public final AtalaImage changePixelFormat(AtalaImage src, PixelFormat format, ColorProfile colorProfile) {
		if(src==null)
			throw new IllegalArgumentException(messages[1]+format.toString());
		if(format==src.getPixelFormat())
			throw new IncompatiblePixelFormatException(messages[2]);
		AtalaImage bm = lowLevelChangePixelFormat(src, format, colorProfile);
		if(bm==null)
			throw new NullPointerException(messages[0]+format.toString()+src.getPixelFormat().toString());
		
		// When you change the format, keep the resolution the same
		Dpi resolution = src.getResolution();
		bm.setResolution(new Dpi(resolution.getX(),
				resolution.getY(),
				resolution.getUnits()));
		
		return bm;
	}

	/**
	 * 
	 * @param src the source image
	 * @param format the desired pixel format
	 * @return an image with the desired pixel format
	 */
	protected abstract AtalaImage lowLevelChangePixelFormat(AtalaImage src, PixelFormat format, ColorProfile colorProfile);
    private static final String[] messages = {"", "", ""};
}
