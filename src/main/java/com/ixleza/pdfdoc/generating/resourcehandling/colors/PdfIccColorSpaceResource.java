package com.ixleza.pdfdoc.generating.resourcehandling.colors;

/** An ICC-based colour space: the profile's bytes. */
public class PdfIccColorSpaceResource extends PdfColorSpaceResource {
    private final byte[] profileBytes;

    public PdfIccColorSpaceResource(byte[] profileBytes) {
        this.profileBytes = profileBytes;
    }

    public byte[] getProfileBytes() {
        return profileBytes;
    }
}
