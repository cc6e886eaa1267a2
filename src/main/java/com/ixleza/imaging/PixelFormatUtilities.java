package com.ixleza.imaging;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

/**
 * Some utility methods and tables for PixelFormat, general
 * 
 */
public final class PixelFormatUtilities {
	private static int colorFlag = 1;
	private static int grayFlag = 2;
	private static int multiByteFlag = 4;
	private static int alphaFlag = 8;
	private static int colorMappedFlag = 16;

	private static HashMap<PixelFormat, PixelFormatInfo> formatInfoMap;
	
	static {
		formatInfoMap = new HashMap<PixelFormat, PixelFormatInfo>();
		formatInfoMap.put(PixelFormat.PIXEL_16BPP_GRAYSCALE, new PixelFormatInfo(16, 1, 16, grayFlag | multiByteFlag));
		formatInfoMap.put(PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, new PixelFormatInfo(16, 2, 8, alphaFlag | grayFlag));
		formatInfoMap.put(PixelFormat.PIXEL_1BPP_INDEXED, new PixelFormatInfo(1, 1, 1, colorMappedFlag));
		formatInfoMap.put(PixelFormat.PIXEL_24BPP_BGR, new PixelFormatInfo(24, 3, 8, colorFlag));
		formatInfoMap.put(PixelFormat.PIXEL_32BPP_BGR, new PixelFormatInfo(32, 3, 8, colorFlag));
		formatInfoMap.put(PixelFormat.PIXEL_32BPP_BGRA, new PixelFormatInfo(32, 4, 8, colorFlag | alphaFlag));
		formatInfoMap.put(PixelFormat.PIXEL_32BPP_CMYK, new PixelFormatInfo(32, 4, 8, colorFlag));
		formatInfoMap.put(PixelFormat.PIXEL_48BPP_BGR, new PixelFormatInfo(48, 3, 16, colorFlag | multiByteFlag));
		formatInfoMap.put(PixelFormat.PIXEL_4BPP_INDEXED, new PixelFormatInfo(4, 1, 4, colorMappedFlag));
		formatInfoMap.put(PixelFormat.PIXEL_64BPP_BGRA, new PixelFormatInfo(64, 4, 16,colorFlag | alphaFlag | multiByteFlag));
		formatInfoMap.put(PixelFormat.PIXEL_8BPP_GRAYSCALE, new PixelFormatInfo(8, 1, 8, grayFlag));		
		formatInfoMap.put(PixelFormat.PIXEL_8BPP_INDEXED, new PixelFormatInfo(8, 1, 8, colorMappedFlag));		
	}

	private static PixelFormatInfo getInfo(PixelFormat pf) {
		PixelFormatInfo retVal = formatInfoMap.get(pf);
		if(retVal==null)
			throw new IllegalArgumentException();
		else
			return retVal;
	}
	
	/**
	 * Is this a color-model?
	 * @param pf
	 * @return
	 */
	public static boolean isColor(PixelFormat pf) {
		return (getInfo(pf).Flags & colorFlag)!=0;
	}
	/**
	 * Is this a gray-model?
	 * @param pf
	 * @return
	 */
	public static boolean isGray(PixelFormat pf) {
		return (getInfo(pf).Flags & grayFlag)!=0;
	}
	/**
	 * Is this a paletted format?
	 * @param pf
	 * @return
	 */
	public static boolean isColorMapped(PixelFormat pf) {
		return (getInfo(pf).Flags & colorMappedFlag)!=0;
	}
	/**
	 * Does this format store channel data in more than 8 bits. per channel?
	 * @param pf
	 * @return true when pixel formats store channel data with more than one byte per channel.
	 */
	public static boolean isMultiByte(PixelFormat pf) {
		return (getInfo(pf).Flags & multiByteFlag)!=0;
	}
	/**
	 * Does this format include an alpha-channel?
	 * @param pf
	 * @return true when the pixel formats store alpha channel data.
	 */
	public static boolean hasAlpha(PixelFormat pf) {
		return (getInfo(pf).Flags & alphaFlag)!=0;
	}
	/**
	 * Is this a continuous tone format, that is, not a color-mapped one?
	 */
	public static boolean isContinuous(PixelFormat pf) {
		return !isColorMapped(pf);
	}
	/**
	 * Is this a continuous color format other than CMYK?
	 * @return true for continuous non-CMYK color formats.
	 */
	public static boolean isRGBColor(PixelFormat pf) {
		if(isColor(pf)&&isContinuous(pf))
			return pf!=PixelFormat.PIXEL_32BPP_CMYK;
		else
			return false;
	}
	/**
	 * Returns the number of bits per pixel in the specified pixel format.
	 * @param pf The pixel format.
	 * @return The number of bits per pixel in the specified pixel format.
	 */
	public static int bitsPerPixel(PixelFormat pf) {return getInfo(pf).BitsPerPixel;}
	/**
	 * Returns the number of channels per pixel in the specified pixel format.
	 * @param pf The pixel format.
	 * @return The number of channels per pixel in the specified pixel format.
	 */
	public static int channelsPerPixel(PixelFormat pf) {return getInfo(pf).ChannelsPerPixel;}
	/**
	 * Returns the number of bits per channel in the specified pixel format.
	 * @param pf The pixel format.
	 * @return The number of bits per channel in the specified pixel format.
	 */
	public static int bitsPerChannel(PixelFormat pf) {return getInfo(pf).BitsPerChannel;}
	
	/**
	 * A function that reports the alignment padded row-size given a set
	 *  of arguments.  BMPs are padded to 32-bit boundaries although this
	 *  function can report any alignment.
	 * @param bpp Bits Per Pixel
	 * @param rowAlignment Byte alignment for each row data (i.e. 4 bytes, 0x4)
	 * @return
	 */
	@AtalaInternal
	public static int paddedRowWidth(int bpp, int rowWidth, int rowAlignment) {
		// trigger divide-by-zero before (to handle logical error)
		if(rowAlignment==0)
			throw new IllegalArgumentException(messages[13]);
		// must have alignment factor in bits!
		rowAlignment*=8;
		return ((bpp*rowWidth + (rowAlignment-1))/rowAlignment)*(rowAlignment/8);
	}
	
	/// <summary>
	/// A helper function that calculates the byte width of an image's row.  It
	/// is used to help calculate addressing and is a function of the PixelFormat,
	/// Image Width and the Default byte-alignement.
	/// </summary>
	/// <param name="pixelFormat">Pixel Format to base Row Width on</param>
	/// <param name="imageWidth">Image Width</param>
	/// <returns>Per Row Byte-Width of image</returns>
	public static int rowStride(PixelFormat pixelFormat, int imageWidth) {
		return paddedRowWidth(bitsPerPixel(pixelFormat),imageWidth,4);
	}
	/// <summary>
	/// A helper function that calculates the byte width of an image's row.  It
	/// is used to help calculate addressing and is a function of the PixelFormat,
	/// Image Width and the Default byte-alignement.
	/// </summary>
	/// <param name="bitsPerPixel">Pixel Width to base Row Width on</param>
	/// <param name="imageWidth">Image Width</param>
	/// <returns>Per Row Byte-Width of image</returns>
	public static int rowStride(int bitsPerPixel, int imageWidth) {
		return paddedRowWidth(bitsPerPixel,imageWidth,4);
	}

	/// <summary>
	/// A helper function that calculates the byte size of an image.
	/// </summary>
	/// <param name="pixelFormat">Pixel Format to base image-size on</param>
	/// <param name="imageWidth">Image Width</param>
	/// <param name="imageHeight">Image Height</param>
	/// <returns>Byte size of image</returns>
	public static int imageSize(PixelFormat pixelFormat, int imageWidth, int imageHeight) {
		return rowStride(pixelFormat,imageWidth)*imageHeight;
	}
	
	@AtalaInternal
	public static PixelFormat pixelFormatFromBitsPerPixel(int bpp) {
		PixelFormat retVal = PixelFormat.PIXEL_24BPP_BGR;
		switch (bpp) {
		case 1:
			retVal = PixelFormat.PIXEL_1BPP_INDEXED;
			break;
		case 4:
			retVal = PixelFormat.PIXEL_4BPP_INDEXED;
			break;
		case 8:
			retVal = PixelFormat.PIXEL_8BPP_INDEXED;
			break;
		case 24:
			retVal = PixelFormat.PIXEL_24BPP_BGR;
			break;
		case 32:
			retVal = PixelFormat.PIXEL_32BPP_BGR;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return retVal;
	}
	@AtalaInternal
	public static final String getFriendlyName(PixelFormat pixelFormat) {
		switch(pixelFormat) {
		case PIXEL_1BPP_INDEXED:
			return messages[4];
		case PIXEL_4BPP_INDEXED:
			return messages[2];
		case PIXEL_8BPP_INDEXED:
			return messages[11];
		case PIXEL_8BPP_GRAYSCALE:
			return messages[3];
		case PIXEL_16BPP_GRAYSCALE:
			return messages[12];
		case PIXEL_16BPP_GRAYSCALE_ALPHA:
			return messages[9];
		case PIXEL_24BPP_BGR:
			return messages[8];
		case PIXEL_32BPP_BGR:
			return messages[6];
		case PIXEL_32BPP_CMYK:
			return messages[0];
		case PIXEL_32BPP_BGRA:
			return messages[5];
		case PIXEL_48BPP_BGR:
			return messages[7];
		case PIXEL_64BPP_BGRA:
			return messages[1];
		default:
			throw new IllegalArgumentException(messages[10]);
		}		
	}
    private static final String[] messages = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
}
