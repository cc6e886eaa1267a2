package com.ixleza.ocr.pdftranslator;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.ocr.OcrException;
import com.ixleza.pdfdoc.midlevel.CompressionType;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfImage;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * A class to wrap a bitmap and meta data that will be written out.
 */
public class PdfImageTicket {

	AtalaImage image;
	String path;
	CompressionType compression;
	ImageInputStream inputStream;
	long offset, length;
	int width, height, bitDepth;
	ColorSpaceType colorSpace;
    Dpi resolution;
    private double jpeg2000CompressionFactor;
    private int jpegQuality;

    // message texts are stored XOR-masked and decoded on class load
    private static final String[] MESSAGES = {
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Constructs a PdfImageTicket from an AtalaImage.
     * @param image image to create a ticket for
     * @param ct CompressionType used when encoding the specified image
     */
    public PdfImageTicket(AtalaImage image, PdfImageCompressionType ct) {
        if (image == null)
            throw new IllegalArgumentException(MESSAGES[2]);
        compression = ct.toMLBitmapCompressionType();
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
        Dpi sourceDpi = image.getResolution();
        this.resolution = new Dpi(sourceDpi.getX(), sourceDpi.getY(), sourceDpi.getUnits());
    }

	/**
	 * Constructs a PdfImageTicket from a stream.
	 * @param stream stream containing bitmap data
	 * @param offset starting position of bitmap data
	 * @param size length of bitmap data
	 * @param width width of the image
	 * @param height height of the image
	 * @param bitDepth bit depth of the image
	 * @param ct CompressionType used when encoding the specified image
	 * @param colorType type of color information in the image
	 * @param dpi resolution of the image
	 */
	public PdfImageTicket(ImageInputStream stream, long offset, long size, int width, int height, 
			int bitDepth, PdfColorSpace colorType, PdfImageCompressionType ct, Dpi dpi) {
		if (stream == null)
			throw new IllegalArgumentException(MESSAGES[6]);
		this.inputStream = stream;
		this.offset = offset;
		this.length = size;
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
		this.colorSpace = colorType.toMLColorSpace();
		compression = ct.toMLBitmapCompressionType();
        this.resolution = new Dpi(dpi.getX(), dpi.getY(), dpi.getUnits());
	}

	/**
	 * Constructs a PdfImageTicket from a file path.
	 * @param pathname path to the image
	 * @param ct CompresionType used when encoding the specified image
	 * @param width width of the image
	 * @param height height of the image
	 * @param dpi resolution of the image
	 */
	public PdfImageTicket(String pathname, PdfImageCompressionType ct, int width, int height, Dpi dpi) {
		if (pathname == null)
			throw new IllegalArgumentException(MESSAGES[5]);
		path = pathname;
		compression = ct.toMLBitmapCompressionType();
        this.resolution = new Dpi(dpi.getX(), dpi.getY(), dpi.getUnits());
		this.width = width;
		this.height = height;
	}

	@AtalaInternal
	public PdfImage getBitmap() throws IOException {
		if (inputStream != null) {
			return createStreamBitmap();
		} else if (image != null) {
			return createImageBitmap();
		} else if (path != null) {
			// load the image from the path, then build a bitmap from it
			FileImageInputStream fais = null;
			try {
				File imageFile = new File(path);
				fais = new FileImageInputStream(imageFile);

				image = new AtalaImage(fais, null);
				if (image == null) 
					throw new OcrException(MESSAGES[0]);
				width = image.getWidth();
				height = image.getHeight();
                Dpi sourceDpi = image.getResolution();
                this.resolution = new Dpi(sourceDpi.getX(), sourceDpi.getY(), sourceDpi.getUnits());

				return createImageBitmap();
			} finally {
				if (fais != null) fais.close();
			}
		} else {
			throw new OcrException(MESSAGES[1]);
		}
	}

	private PdfImage createStreamBitmap() {
		PdfImage bitmap = new PdfImage(inputStream, offset, length, width, height, 
				bitDepth, colorSpace, compression);
		bitmap.setJpeg2000CompressionFactor(jpeg2000CompressionFactor);
		bitmap.setJpegQuality(jpegQuality);
		return bitmap;
	}

	private PdfImage createImageBitmap() {
		PdfImage bitmap = new PdfImage(image, compression);
		bitmap.setJpeg2000CompressionFactor(jpeg2000CompressionFactor);
		bitmap.setJpegQuality(jpegQuality);
		return bitmap;
	}

	public final AtalaImage getImage() throws IOException {
		if (image != null) {
			return image;
		} else if (path != null) {
			image = new AtalaImage(path);
			return image;
		} else {
			return null;
		}
	}

	public final void clearImage() {
		if (image != null) {
			image.dispose();
			image = null;
		}
	}

	public final void clearPath() {
		if (path != null) {
			File file = new File(path);
			file.delete();
		}
	}

	public final Dpi getResolution() { return resolution; }
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }

	/**
	 * Gets the JPEG2000 compression factor.
	 */
	public final double getJpeg2000CompressionFactor() {
		return jpeg2000CompressionFactor;
	}

	/**
	 * Sets the JPEG2000 compression factor.
	 * @param value factor to set
	 */
	public final void setJpeg2000CompressionFactor(double value) {
		jpeg2000CompressionFactor = value;
	}

	/**
	 * Validates the jpeg quality value.
	 * @param propertyName property name to use when building argument exception messages
	 * @param currentValue value to validate
	 * @return the currentValue
	 */
	private int validateJpegQuality(String propertyName, int currentValue) {
		if (currentValue <= 0) throw new IllegalArgumentException(propertyName + MESSAGES[3]);
		if (currentValue > 100) throw new IllegalArgumentException(propertyName + MESSAGES[4]);
		return currentValue;
	}

    /**
     * Gets the JPEG quality.
     */
    public final int getJpegQuality() { return jpegQuality; }

    /**
     * Sets the JPEG quality.
     * @param value value to set
     */
    public final void setJpegQuality(int value) {
        jpegQuality = validateJpegQuality(MESSAGES[7], value);
    }
}
