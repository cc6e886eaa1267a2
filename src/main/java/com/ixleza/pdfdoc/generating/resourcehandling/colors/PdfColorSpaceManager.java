/*
 * Registers colour space resources with the shared resource manager under the "CS" prefix and the
 * colour-spaces resource class. It supplies the equality rule that decides when an added colour
 * space reuses an existing entry.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

import java.util.Arrays;

/** The document's colour spaces; an ICC profile added twice is kept once. */
public class PdfColorSpaceManager extends PdfResourceManager<PdfColorSpaceResource> {
    public PdfColorSpaceManager() {
        super("CS");
    }

    /** Adds an ICC-based colour space of the profile's bytes; returns its name. */
    public String addFromBytes(byte[] iccProfile) {
        return add(new PdfIccColorSpaceResource(iccProfile));
    }

    @Override
    protected PdfResourceClass getResourceClass() {
        return PdfResourceClass.COLOR_SPACES;
    }

    @Override
    protected boolean resourcesMatch(PdfColorSpaceResource r1, PdfColorSpaceResource r2) {
        // ICC resources match when their profile bytes are equal, even if the arrays are different
        // objects. Any other pair matches only when it is the same object, so two calibrated
        // spaces with equal values are kept as two resources.
        if (r1 instanceof PdfIccColorSpaceResource && r2 instanceof PdfIccColorSpaceResource)
            return Arrays.equals(((PdfIccColorSpaceResource) r1).getProfileBytes(),
                    ((PdfIccColorSpaceResource) r2).getProfileBytes());
        return r1 == r2;
    }
}
