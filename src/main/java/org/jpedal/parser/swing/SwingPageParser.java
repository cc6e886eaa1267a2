/*
 * Page parser for the Swing display that adds nothing to PageParser and passes scaling and options
 * straight through.
 */
package org.jpedal.parser.swing;

import org.jpedal.parser.PageParser;
import org.jpedal.parser.ParserOptions;

/**
 * page parser for the Swing display
 */
public class SwingPageParser extends PageParser {

    public SwingPageParser(final float scaling, final ParserOptions options) {
        super(scaling, options);
    }
}
