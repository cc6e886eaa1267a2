/*
 * Keeps the page content, graphics state parameters and an on/off flag that text grouping of one
 * page works from, all fixed when it is built.
 */
package org.jpedal.grouping;

import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.PageContent;

/**
 * groups the text of a page (holds the page content it works on)
 */
public class PageGrouping {

    private final PageContent content;
    private final GraphicsStateParams params;
    private final boolean enabled;

    public PageGrouping(final PageContent content, final GraphicsStateParams params, final boolean enabled) {
        this.content = content;
        this.params = params;
        this.enabled = enabled;
    }
}
