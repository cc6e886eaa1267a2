package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.imaging.codec.office.interop.word.WordPdfExporter;

import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.imageio.stream.ImageInputStream;

final class WordPdfDecoder extends PdfDecoder {
    private WordPdfExporter exporter;
    private static final String[] STRINGS;
    public WordPdfDecoder(final String executablePath) {
        this.exporter = new WordPdfExporter(executablePath);
    }
    
    @Override
    public boolean isValidFormat(final ImageInputStream stream) throws IOException {
        MimeType oasis;
        try {
            oasis = new MimeType(STRINGS[2]);
        } catch (MimeTypeParseException ex) {
            throw new IOException(STRINGS[1], ex);
        }
        return OfficeFormatDetector.isOfficeOpenXml(stream, STRINGS[0]) || OfficeFormatDetector.isLegacySubtype(stream, -324681472) || OfficeFormatDetector.isOfficeXml(stream, STRINGS[3]) || OfficeFormatDetector.isRtf(stream) || OfficeFormatDetector.isOasisContentType(stream, oasis);
    }
    
    @Override
    public AtalaImage read(final ImageInputStream stream, final ProgressEventHandler events) throws IOException {
        return super.read(this.exporter.exportToPdf(stream), events);
    }
    
    @Override
    public int getFrameCount(final ImageInputStream stream) throws IOException {
        return super.getFrameCount(this.exporter.exportToPdf(stream));
    }
    
    @Override
    public ImageInfo getImageInfo(final ImageInputStream stream, final int frame) throws IOException {
        return super.getImageInfo(this.exporter.exportToPdf(stream), frame);
    }
    
    @Override
    public AtalaImage read(final ImageInputStream stream, final int frame, final ProgressEventHandler events) throws IOException {
        return super.read(this.exporter.exportToPdf(stream), frame, events);
    }
    
    // XORs each character with a key that repeats every five characters
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
    
    static {
        final String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;
    }
}
