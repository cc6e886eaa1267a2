/*
 * Extends the general image properties with the office application that a page came from.
 */
package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.codec.ImageInfo;

/**
 * The properties of a page of an office document, with the application the document belongs to.
 */
public class OfficeImageInfo extends ImageInfo {
    private final OfficeApplicationType applicationType;

    /**
     * Copies size, colour depth, resolution, pixel format and frame count from info, so info must
     * not be null.
     */
    public OfficeImageInfo(final ImageInfo info, final OfficeApplicationType applicationType) {
        super(info.getSize(), info.getColorDepth(), info.getResolution(), info.getPixelFormat(), info.getFrameCount());
        this.applicationType = applicationType;
    }

    public OfficeApplicationType getApplicationType() {
        return this.applicationType;
    }
}
