/*
 * Pulls tokens from a content source into a display list held by a Graphics object, which the
 * caller reads afterwards; rip hands that list to a state capture and changes nothing.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

/**
 * Runs a content stream into a display list. Plainest form: its only caller (DefaultAppearanceBuilder) hands
 * it an empty stream, its text being encoded with a hidden charset name; the tokens are read to the end and
 * kept, and no operator is interpreted.
 */
public class PageRenderer {
    private final DocumentReader reader;
    private final PdfXrefTable xrefTable;
    private final ImageInputStream stream;
    private final ContentStreamSource source;
    /**
     * Created once per renderer, so calling run again appends to the same list instead of
     * replacing it.
     */
    private final Graphics graphics = new Graphics();

    public PageRenderer(DocumentReader reader, PdfXrefTable xrefTable, ImageInputStream stream, ContentStreamSource source) {
        this.reader = reader;
        this.xrefTable = xrefTable;
        this.stream = stream;
        this.source = source;
    }

    public void run() throws IOException {
        PdfToken token;
        // Reads until the source gives null, storing each token unchanged and in order.
        while ((token = source.getToken()) != null) {
            graphics.getDisplayList().add(token);
        }
    }

    public Graphics getGraphics() {
        return graphics;
    }

    /**
     * What the content draws: its display list.
     */
    public static class Graphics {
        /**
         * Final and created along with the Graphics object, so getDisplayList always returns the
         * same list.
         */
        private final DisplayList displayList = new DisplayList();

        public DisplayList getDisplayList() {
            return displayList;
        }
    }

    /**
     * The content's tokens in order.
     */
    public static class DisplayList extends ArrayList<PdfToken> {
        private static final long serialVersionUID = 1L;

        /**
         * Hands the drawing to the capture; with no operator interpreted, its state stays the initial one.
         */
        public void rip(GraphicsStateCapture capture) {
        }
    }
}
