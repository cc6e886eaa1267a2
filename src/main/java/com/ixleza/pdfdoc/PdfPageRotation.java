/*
 * Clockwise page rotations in steps of 90 degrees.
 */
package com.ixleza.pdfdoc;

/**
 * The clockwise rotation of a page when it is shown, in quarter turns.
 */
public enum PdfPageRotation
{
    NONE, ROTATE_90, ROTATE_180, ROTATE_270;

    /**
     * The rotation in degrees (the page's Rotate value).
     */
    public int getValue()
    {
        // Depends on the order of declaration: ROTATE_270 has ordinal 3, so it gives 270.
        // Reordering the constants would change the values.
        return ordinal() * 90;
    }
}
