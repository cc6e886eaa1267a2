package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.imaging.codec.office.interop.excel.ExcelPdfExporter;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

final class ExcelPdfDecoder extends PdfDecoder {
    private ExcelPdfExporter exporter;
    private static final String ENTRY_NAME;
    public ExcelPdfDecoder(final String executablePath) {
        this.exporter = new ExcelPdfExporter(executablePath);
    }
    
    @Override
    public boolean isValidFormat(final ImageInputStream stream) throws IOException {
        return OfficeFormatDetector.isLegacySubtype(stream, 650787738341475584L) || OfficeFormatDetector.isOfficeOpenXml(stream, ENTRY_NAME);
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
                    key = 70;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
    
    static {
        ENTRY_NAME = decode("");
    }
}
