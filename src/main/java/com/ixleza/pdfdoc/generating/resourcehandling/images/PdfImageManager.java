package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

import java.util.ArrayList;
import java.util.List;

/** The document's images; an image added twice is kept once. */
public class PdfImageManager extends PdfResourceManager<PdfImageResource> {
    public PdfImageManager() {
        super("Im");
    }

    @Override
    protected PdfResourceClass getResourceClass() {
        return PdfResourceClass.IMAGES;
    }

    @Override
    protected boolean resourcesMatch(PdfImageResource r1, PdfImageResource r2) {
        return r1 == r2;
    }

    private final List<PdfImageCompressor> compressors = new ArrayList<PdfImageCompressor>();

    /** The compressors that describe and encode the document's images, asked in order. */
    public List<PdfImageCompressor> getCompressors() {
        return compressors;
    }

    /**
     * An image resource for the image, described by the first compressor that can write it for analysis or,
     * failing that, for encoding.
     *
     * @param colorSpaceName the name of the image's ICC colour-space resource, or null
     */
    public PdfImageResource fromImage(AtalaImage image, String colorSpaceName) {
        for (PdfImageCompressor compressor : compressors)
            for (ImageHandlingSkill skill : new ImageHandlingSkill[] {ImageHandlingSkill.ANALYSIS, ImageHandlingSkill.ENCODING})
                if (compressor.canCompress(image, skill) != null)
                    return new PdfImageResource(compressor.getImageInformation(image, colorSpaceName));
        throw new PdfException("no compressor for " + image.getPixelFormat());
    }
}
