/*
 * One static font option, shared by all code in the process.
 */
package org.jpedal.fonts.objects;

/**
 * global font setting
 */
public class FontFlags {

    public static int fontOption;
}
