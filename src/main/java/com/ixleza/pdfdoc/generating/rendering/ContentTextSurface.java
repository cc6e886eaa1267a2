/*
 * Turns each showText call into one BT…ET text object in the owning context's content stream,
 * first registering the font with the context so the page's resources carry it.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;

/** Writes text into the content stream of a page content context, each line in a text object of its own. */
class ContentTextSurface extends PdfTextSurface {
    private final PageContentContext context;

    ContentTextSurface(PageContentContext context) {
        this.context = context;
    }

    @Override
    public void showText(String text, String fontResourceName, double fontSize, PdfPoint location) {
        DeferredStreamHolder graphics = context.getGraphics();
        // Registering before writing lets the name used by setFont be found in the page's fonts; a
        // name unknown to the global fonts is skipped without error.
        context.referToFont(fontResourceName);
        graphics.beginText();
        graphics.setFont(fontResourceName, fontSize);
        // moveText starts from the identity text matrix that beginText sets, so the baseline
        // starts at the given location.
        graphics.moveText(location.getX(), location.getY());
        graphics.showText(text);
        graphics.endText();
    }
}
