/*
 * Describes an image's colour space for PdfImageResource. That class uses the family alone when
 * there is no palette; otherwise it builds a palette from the list.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.color.PdfColor;

import java.util.List;

/**
 * A PDF image's colour space: its family, the name of the colour-space resource that stands for it (an ICC
 * profile) or null, and the palette of a paletted image.
 */
public class PdfImageColorSpaceInfo {
    private final PdfImageColorSpace colorSpace;
    private final String resourceName;
    private final List<PdfColor> palette;

    /**
     * Chains to the full constructor with a null resource name and a null palette.
     */
    public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace) {
        this(colorSpace, null);
    }

    public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace, String resourceName) {
        this(colorSpace, resourceName, null);
    }

    /**
     * The palette list is kept by reference. When it is non-null it takes precedence over the
     * family in PdfImageResource, which reads the first three components of each colour as 0..1
     * values.
     */
    public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace, String resourceName, List<PdfColor> palette) {
        this.colorSpace = colorSpace;
        this.resourceName = resourceName;
        this.palette = palette;
    }

    public PdfImageColorSpace getColorSpace() {
        return colorSpace;
    }

    public String getResourceName() {
        return resourceName;
    }

    public List<PdfColor> getPalette() {
        return palette;
    }
}
