/*
 * Holds one public static switch, shared by every caller in the process.
 */
package org.jpedal.render;

/**
 * global rendering switch
 */
public class RenderFlags {

    public static boolean renderOption;
}
