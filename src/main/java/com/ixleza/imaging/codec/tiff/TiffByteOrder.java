/*
 * Chooses the byte order in which TIFF values are read and written.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * The byte order of a TIFF file: INTEL ("II", least significant byte first) or MAC ("MM", most
 * significant byte first).
 */
public enum TiffByteOrder {
    INTEL,
    MAC
}
