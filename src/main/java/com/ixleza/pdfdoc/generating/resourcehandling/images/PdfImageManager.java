/*
 * Registers image resources with the shared resource manager under the "Im" prefix and the images
 * resource class. It owns the ordered list of compressors and uses it to build each resource from
 * an image.
 */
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
        // Matching goes by object identity of the image, not by its pixels. A resource with no
        // image matches only itself.
        return r1 == r2 || r1.getImage() != null && r1.getImage() == r2.getImage();
    }

    /**
     * The order of this list decides which compressor wins.
     */
    private final List<PdfImageCompressor> compressors = new ArrayList<PdfImageCompressor>();

    /** The compressors that describe and encode the document's images, asked in order. */
    public List<PdfImageCompressor> getCompressors() {
        return compressors;
    }

    /**
     * An image resource for the image, described by the first compressor that can write it for analysis or,
     * failing that, for encoding. That compressor writes it with the compression its description gives, else
     * with the best codec it offers.
     *
     * @param colorSpaceName the name of the image's ICC colour-space resource, or null
     */
    public PdfImageResource fromImage(AtalaImage image, String colorSpaceName) {
        for (PdfImageCompressor compressor : compressors)
            for (ImageHandlingSkill skill : new ImageHandlingSkill[] {ImageHandlingSkill.ANALYSIS, ImageHandlingSkill.ENCODING}) {
                List<PdfImageCodec> codecs = compressor.canCompress(image, skill);
                if (codecs != null) {
                    PdfImageInformation info = compressor.getImageInformation(image, colorSpaceName);
                    // A compression taken from the image information comes first. Failing that,
                    // DCT as the first codec gives quality 80, and any other first codec is used
                    // with null details. A non-null but empty codec list makes get(0) throw.
                    return new PdfImageResource(info, image, compressor, info.getCompression() != null ? info.getCompression()
                            : codecs.get(0) == PdfImageCodec.DCT ? new PdfDctImageCompression() : new PdfImageCompression(codecs.get(0), null));
                }
            }
        // Reached only when no compressor offers codecs for either use.
        throw new PdfException("no compressor for " + image.getPixelFormat());
    }
}
