/*
 * Base of the page displays. The constructor takes the whole decoding context but keeps only the
 * decoder, cast to DecoderPane. Subclasses fill in reset, renderer creation, page decoding and
 * rendering, and share the cache map for the pages already decoded.
 */
package org.jpedal.display;

import java.util.HashMap;
import java.util.Map;

import org.jpedal.DecoderPane;
import org.jpedal.DecoderSettings;
import org.jpedal.PdfDecoder;
import org.jpedal.gui.GuiHandler;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.parser.ParserOptions;
import org.jpedal.render.DynamicRenderer;

/**
 * Base of the displays that decode pages into the decoder pane: each page is decoded once,
 * the pages done are kept in the cache by page index.
 */
public abstract class AbstractDisplay {

    /** the decoder pane the pages are decoded into */
    protected final DecoderPane store;

    /** pages already decoded */
    protected final Map<Integer, String> cache = new HashMap<>();

    protected AbstractDisplay(final GuiHandler gui, final PdfDecoder decoder, final GraphicsStateParams gs,
                              final DisplayOptions options, final ViewState state, final DynamicRenderer renderer,
                              final int displayMode, final DecoderSettings settings, final ObjectStore objectStore,
                              final AcroFormData formData, final ParserOptions parserOptions) {
        // Throws ClassCastException unless the decoder passed is a DecoderPane; none of the other
        // arguments is kept.
        store = (DecoderPane) decoder;
    }

    public abstract void resetDisplay();

    public abstract DynamicRenderer createRenderer(int pageNumber);

    public abstract void decodePage(int pageIndex, int startY, int nextPage);

    public abstract void renderPage(int pageIndex, int oldHeight, int startWidth);
}
