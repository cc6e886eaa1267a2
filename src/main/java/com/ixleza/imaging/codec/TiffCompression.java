/*
 * Lists the compressions TiffEncoder can ask for, each with the compression type name it passes to
 * the javax.imageio TIFF writer.
 */
package com.ixleza.imaging.codec;

/**
 * The compressions TiffEncoder writes.
 */
public enum TiffCompression {
    /**
     * A null name makes TiffEncoder switch the writer's compression off.
     */
    NO_COMPRESSION(null),
    GROUP_4_FAX_ENCODING("CCITT T.6"),
    DEFLATE("Deflate");

    // the javax.imageio TIFF writer's name of the compression
    final String imageIOName;

    TiffCompression(String imageIOName) {
        this.imageIOName = imageIOName;
    }
}
