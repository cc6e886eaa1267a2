/*
 * Holds the input stream, page index, passwords and repair options of a source document that
 * content is imported from, each kept in a final field set once by the constructor.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.repair.RepairOptions;

import javax.imageio.stream.ImageInputStream;

/** The document imported content comes from: its stream, the page (-1 for none), passwords and repair options. */
public class OriginalPageSourceInformation {
    private final ImageInputStream stream;
    private final int page;
    private final String userPassword;
    private final String ownerPassword;
    private final RepairOptions repairOptions;

    /**
     * Stores the arguments as given without checks, so null passwords or repair options stay null.
     */
    public OriginalPageSourceInformation(ImageInputStream stream, int page, String userPassword, String ownerPassword,
            RepairOptions repairOptions) {
        this.stream = stream;
        this.page = page;
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.repairOptions = repairOptions;
    }
}
