package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.products.office.JoltOfficeProduct;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class OfficeAdapterDecoder extends MultiFramedImageDecoder {
    private static final int DEFAULT_RESOLUTION = 96;
    private final WordPdfDecoder wordDecoder;
    private final ExcelPdfDecoder excelDecoder;
    private static final String[] STRINGS;
    
    public OfficeAdapterDecoder(final String executablePath) {
        JoltOfficeProduct.checkLicense();
        this.wordDecoder = new WordPdfDecoder(executablePath);
        this.excelDecoder = new ExcelPdfDecoder(executablePath);
        this.setResolution(DEFAULT_RESOLUTION);
    }
    
    private PdfDecoder selectDecoder(final ImageInputStream stream) throws IOException {
        if (this.wordDecoder.isValidFormat(stream)) {
            return this.wordDecoder;
        }
        if (this.excelDecoder.isValidFormat(stream)) {
            return this.excelDecoder;
        }
        throw new CodecException(STRINGS[0]);
    }
    
    /**
     * Gets the resolution used.
     * @see #setResolution(int)
     * @return the resolution.
     */
    public int getResolution() {
        return wordDecoder.getResolution();
    }
    /**
     * Sets the resolution to be used.  The default resolution is 96.
     * @param resolution the new resolution.
     */
    public void setResolution(int resolution) {
        wordDecoder.setResolution(resolution);
        excelDecoder.setResolution(resolution);
    }
    
    @Override
    public int getFrameCount(final ImageInputStream stream) throws IOException {
        return this.selectDecoder(stream).getFrameCount(stream);
    }
    
    @Override
    public boolean isValidFormat(final ImageInputStream stream) throws IOException {
        return wordDecoder.isValidFormat(stream) || excelDecoder.isValidFormat(stream);
    }
    
    @Override
    public ImageInfo getImageInfo(final ImageInputStream stream) throws IOException {
        return this.getImageInfo(stream, 0);
    }
    
    @Override
    public ImageInfo getImageInfo(final ImageInputStream stream, final int frame) throws IOException {
        final PdfDecoder decoder = this.selectDecoder(stream);
        final ImageInfo imageInfo = decoder.getImageInfo(stream, frame);
        if (decoder == this.wordDecoder) {
            return new OfficeImageInfo(imageInfo, OfficeApplicationType.WORD);
        }
        if (decoder == this.excelDecoder) {
            return new OfficeImageInfo(imageInfo, OfficeApplicationType.EXCEL);
        }
        throw new CodecException(STRINGS[1]);
    }
    
    @Override
    public AtalaImage read(final ImageInputStream stream, final ProgressEventHandler events) throws IOException {
        return this.read(stream, 0, events);
    }
    
    @Override
    public AtalaImage read(final ImageInputStream stream, final int frame, final ProgressEventHandler events) throws IOException {
        return this.selectDecoder(stream).read(stream, frame, events);
    }
    
    // XORs each character with a key that repeats every five characters
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
    
    static {
        final String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
    }
}
