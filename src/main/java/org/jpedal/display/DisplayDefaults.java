/*
 * Because these are compile-time constants, classes that use them must be recompiled when a value
 * changes.
 */
package org.jpedal.display;

/**
 * Default values of the display settings.
 */
public class DisplayDefaults {

    public static final boolean OPTION_ENABLED = true;

    /** facing pages show the first page on its own */
    public static final boolean SEPARATE_COVER = true;
}
