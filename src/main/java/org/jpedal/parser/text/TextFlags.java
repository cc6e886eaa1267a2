/*
 * A single static text switch shared by all code that reads it.
 */
package org.jpedal.parser.text;

/**
 * global text switch
 */
public class TextFlags {

    public static boolean textOption;
}
