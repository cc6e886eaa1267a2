/*
 * A single static switch shared by all code that reads it.
 */
package org.jpedal.parser;

/**
 * global parser switch
 */
public class ParserFlags {

    public static boolean parserOption;
}
