/*
 * Decodes pages through the inherited store and uses the inherited cache to mark pages already
 * decoded, so each page index is decoded at most once while its entry stays. The renderPage method
 * checks the cache, decodes if needed, marks the page and then updates the layout.
 */
package org.jpedal.display.javafx;

import org.jpedal.display.AbstractDisplay;
import org.jpedal.display.ViewState;
import org.jpedal.io.ObjectStore;
import org.jpedal.PdfDecoder;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.DecoderSettings;
import org.jpedal.parser.ParserOptions;
import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.gui.GuiHandler;
import org.jpedal.display.DisplayOptions;
import org.jpedal.utils.Log;

class FxBufferedDisplay extends AbstractDisplay {

    private static final String logPrefix = "";

    FxBufferedDisplay(final GuiHandler guiRef,
                      final PdfDecoder decodeRef,
                      final GraphicsStateParams gs, final DisplayOptions options,
                      final ViewState state, final DynamicRenderer renderer,
                      final int displayMode,
                      final DecoderSettings settings, final ObjectStore objectStore,
                      final AcroFormData formData,
                      final ParserOptions parserOptions) {
        super(guiRef, decodeRef, gs, options, state, renderer, displayMode, settings, objectStore, formData, parserOptions);
    }

    @Override
    public void resetDisplay() {
    }

    @Override
    public DynamicRenderer createRenderer(final int pageNumber) {
        // Each page gets its own BufferedRenderer over the store's object store.
        return new org.jpedal.render.BufferedRenderer(pageNumber, store.getObjectStore(), false);
    }

    @Override
    public void decodePage(final int pageIndex, final int startY, final int nextPage) {
        // Only pageIndex is used; startY and nextPage are ignored. Any exception from decodePageAt
        // is swallowed and written to the log only when logging is enabled.
        try {
            store.decodePageAt(pageIndex);
        } catch (final Exception e) {
            if (Log.isEnabled()) {
                Log.write(logPrefix + e);
            }
        }
    }

    @Override
    public void renderPage(final int pageIndex, final int oldHeight, final int startWidth) {
        // decode each page only the first time it is shown
        if (cache.get(pageIndex) == null) {
            decodePage(pageIndex, oldHeight, startWidth);
        }
        // The empty-string value only marks the page as seen, so a later call for the same index
        // skips decoding. The layout is updated on every call.
        cache.put(pageIndex, "");
        store.updateLayout(oldHeight);
    }
}
