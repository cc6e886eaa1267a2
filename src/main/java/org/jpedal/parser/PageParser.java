/*
 * Base page parser that holds the scaling and parser options given at construction; neither can
 * change afterwards.
 */
package org.jpedal.parser;

/**
 * parses the content of a page with its options and scaling
 */
public class PageParser {

    protected final float scaling;

    protected final ParserOptions options;

    public PageParser(final float scaling, final ParserOptions options) {
        this.scaling = scaling;
        this.options = options;
    }
}
