/*
 * Static settings, so one change applies to every parser in the process.
 */
package org.jpedal.parser;

/**
 * defaults shared by all parsers
 */
public class ParserDefaults {

    public static int tileSize;

    public static boolean strictMode;
}
