/*
 * Every instance carries quality 80, and PdfImageManager uses one whenever DCT is the best codec
 * offered.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** DCT (JPEG) compression at quality 80, the PDF images' default. */
public class PdfDctImageCompression extends PdfImageCompression {
    public PdfDctImageCompression() {
        super(PdfImageCodec.DCT, new PdfDctImageCodecDetails(80));
    }
}
