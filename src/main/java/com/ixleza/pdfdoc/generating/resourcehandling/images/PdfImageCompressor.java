/*
 * Lets PdfImageManager ask a compressor whether it can handle a source, then have it describe the
 * source and encode it.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import java.util.List;

/**
 * Turns an image source of some kind into the data of a PDF image.
 */
public interface PdfImageCompressor {
    /** @return the codecs this compressor can write the source with for the use, best first; null if none */
    List<PdfImageCodec> canCompress(Object imageSource, ImageHandlingSkill handlingSkill);

    /**
     * If the returned information carries a compression, PdfImageManager uses it in place of the
     * offered codecs.
     */
    PdfImageInformation getImageInformation(Object imageSource, String colorSpaceResourceName);

    PdfCompressedImageStreamProvider compress(Object imageSource, StoredStreamProvider streamProvider,
            PdfImageCompression imageCompression);
}
