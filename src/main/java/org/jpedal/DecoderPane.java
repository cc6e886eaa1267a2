/*
 * Wraps a PdfDecoderImpl in a JavaFX Pane. Nearly every PdfDecoder call is passed straight to that
 * decoder. Page images are drawn on the calling thread and then placed as ImageViews, in page
 * order, by tasks run on the FX thread. Opening a file also builds a separate ObjectStore over the
 * same file or bytes, and closing drops it along with the page views. Scaling and page changes go
 * to the decoder first and then to the PageDisplay, which is the decoder itself until setPages
 * replaces it. requestFocus, which PdfDecoder declares, comes from the JavaFX Node that Pane
 * extends.
 */
package org.jpedal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.jpedal.display.DisplayOptions;
import org.jpedal.display.PageDisplay;
import org.jpedal.exception.PdfException;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.io.RandomAccessSource;
import org.jpedal.objects.FormNames;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.text.TextLayer;

/**
 * The decoder as a JavaFX pane: decodes through the decoder it holds, shows the pages it is asked
 * to decode one under the other, and hands page changes to the page display set on it.
 */
public class DecoderPane extends Pane implements PdfDecoder {

    /**
     * Vertical gap, in the pane's units, left below each page, the last one included.
     */
    private static final int PAGE_GAP = 10;

    /**
     * Does all the decoding, and holds the file, page number and settings this pane reports.
     */
    private final PdfDecoderImpl decoder;

    /**
     * Starts as the decoder, which is itself a PageDisplay; setPages may replace it with any
     * value, null included.
     */
    private PageDisplay pages;

    /**
     * Null before a file is opened and after closeFile; rebuilt on every open.
     */
    private ObjectStore objectStore;

    /**
     * A TreeMap, so views iterate in ascending page number; each page keeps one view, and only its
     * image is replaced when the page is decoded again.
     */
    private final Map<Integer, ImageView> pageViews = new TreeMap<>();

    public DecoderPane(final PdfDecoderImpl decoder) {
        this.decoder = decoder;
        pages = decoder;
    }

    /**
     * the display that shows the pages (the decoder's own until set)
     */
    public void setPages(final PageDisplay pages) {
        this.pages = pages;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    /**
     * the page drawn at the current scaling and rotation with its highlights, decoded unless it is the page last decoded
     */
    public BufferedImage getPageImage(final int page) throws Exception {
        // Decodes again only when another page is current or the decoder holds no image, so asking
        // twice for the same page decodes it once.
        if (decoder.getPageNumber() != page || decoder.getPageImage() == null) {
            decoder.decodePage(page);
        }
        final BufferedImage image = decoder.getPageImage();
        // Highlights go onto a fresh RGB copy, so the decoder's own image stays free of them and
        // each call returns a new image.
        final BufferedImage shown = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = shown.createGraphics();
        g2.drawImage(image, 0, 0, null);
        decoder.paintHighlights(g2);
        g2.dispose();
        return shown;
    }

    /**
     * decode a page into this pane
     */
    public void decodePageAt(final int page) throws Exception {
        // The image is made on the calling thread; only the view update goes to the FX thread, so
        // when called from another thread this returns before the page is shown.
        final BufferedImage image = getPageImage(page);
        // A page decoded for the first time gets a new view; later decodes of that page reuse it.
        onFxThread(() -> pageViews.computeIfAbsent(page, p -> new ImageView()).setImage(SwingFXUtils.toFXImage(image, null)));
    }

    /**
     * lay the decoded pages out one under the other, at least as high as before
     */
    public void updateLayout(final int oldHeight) {
        onFxThread(() -> {
            // For example, pages 800 and 600 high sit at y 0 and 810, leaving y at 1420 with the
            // gap after the last page included; with oldHeight 1000 the preferred height becomes
            // 1420.
            double y = 0, width = 0;
            for (final ImageView view : pageViews.values()) {
                view.relocate(0, y);
                y += view.getImage().getHeight() + PAGE_GAP;
                width = Math.max(width, view.getImage().getWidth());
            }
            // Replaces all children, so the pane shows exactly the views in the map, in page
            // order.
            getChildren().setAll(pageViews.values());
            // The width is that of the widest page.
            setPrefSize(width, Math.max(oldHeight, y));
        });
    }

    /**
     * pages are decoded on the calling thread, so a decode has finished when this is called
     */
    public void waitForDecodingToFinish() {
    }

    /**
     * show the decoded page in this pane
     */
    public void updatePageDisplay(final int page) throws Exception {
        decodePageAt(page);
        // Passing 0 lets the height shrink to fit the pages shown.
        updateLayout(0);
    }

    private static void onFxThread(final Runnable task) {
        // On the FX thread the task runs at once, in step with the caller's own work; from any
        // other thread it is queued and runs later.
        if (Platform.isFxApplicationThread()) {
            task.run();
        } else {
            Platform.runLater(task);
        }
    }

    private void setObjectStore(final RandomAccessSource source) {
        // The object store is backed by a reader of its own over the source, separate from the
        // decoder.
        final PdfObjectReader reader = new PdfObjectReader();
        reader.open(source);
        objectStore = new ObjectStore(reader);
    }

    private void setObjectStore(final String filename) throws PdfException {
        try {
            setObjectStore(new RandomAccessSource(new File(filename)));
        } catch (final IOException e) {
            // The I/O failure becomes a PdfException whose message is the failure's toString.
            throw new PdfException(e.toString());
        }
    }

    private static byte[] readAll(final InputStream stream) throws PdfException {
        try {
            // Reads the whole stream into memory; the stream is left open.
            return stream.readAllBytes();
        } catch (final IOException e) {
            throw new PdfException(e.toString());
        }
    }

    @Override
    public void openFile(final String filename) throws PdfException {
        // The decoder opens the file first, so if it throws, no object store is built for the new
        // file.
        decoder.openFile(filename);
        // The file is opened a second time, here for the object store.
        setObjectStore(filename);
    }

    @Override
    public void openFile(final String filename, final String password) throws PdfException {
        decoder.openFile(filename, password);
        setObjectStore(filename);
    }

    @Override
    public void openFile(final byte[] data) throws PdfException {
        // As with a file, the object store is built only after the decoder accepts the data.
        decoder.openFile(data);
        setObjectStore(new RandomAccessSource(data));
    }

    @Override
    public void openFile(final byte[] data, final String password) throws PdfException {
        decoder.openFile(data, password);
        setObjectStore(new RandomAccessSource(data));
    }

    @Override
    public void openFile(final InputStream stream, final boolean supportRandomAccess) throws PdfException {
        // The stream is read fully and then opened through the byte-array path.
        openFile(readAll(stream));
    }

    @Override
    public void openFile(final InputStream stream, final boolean supportRandomAccess, final String password) throws PdfException {
        openFile(readAll(stream), password);
    }

    @Override
    public boolean isOpen() {
        // This and the other plain queries and setters that follow only forward to the decoder.
        return decoder.isOpen();
    }

    @Override
    public void closeFile() {
        decoder.closeFile();
        objectStore = null;
        // Only the map is cleared; the pane's children stay until the next updateLayout replaces
        // them.
        pageViews.clear();
    }

    @Override
    public boolean isEncrypted() {
        return decoder.isEncrypted();
    }

    @Override
    public boolean isPasswordSupplied() {
        return decoder.isPasswordSupplied();
    }

    @Override
    public boolean isFileViewable() {
        return decoder.isFileViewable();
    }

    @Override
    public String getFileName() {
        return decoder.getFileName();
    }

    @Override
    public int getPageCount() {
        return decoder.getPageCount();
    }

    @Override
    public int getPageNumber() {
        return decoder.getPageNumber();
    }

    @Override
    public void decodePage(final int page) throws Exception {
        decoder.decodePage(page);
    }

    @Override
    public boolean isDecodeComplete() {
        return decoder.isDecodeComplete();
    }

    @Override
    public void resetValues(final boolean all) {
        decoder.resetValues(all);
    }

    @Override
    public GraphicsStateParams getPageData() {
        return decoder.getPageData();
    }

    @Override
    public GraphicsStateParams getPdfPageData() {
        return decoder.getPdfPageData();
    }

    @Override
    public FormNames getFormNames() {
        return decoder.getFormNames();
    }

    @Override
    public float getScaling() {
        return decoder.getScaling();
    }

    @Override
    public float getZoom() {
        return decoder.getZoom();
    }

    /**
     * set the scaling and let the display follow it
     */
    @Override
    public void setPageScaling(final float scaling, final int page) {
        // The display is told of the zoom change only after the decoder has taken the new scaling.
        decoder.setPageScaling(scaling, page);
        pages.updateZoom(0);
    }

    /**
     * show a page at a scaling in the display
     */
    @Override
    public void setPageParameters(final float scaling, final int page) {
        decoder.setPageParameters(scaling, page);
        // The rotation is read back from the decoder after it has been updated, so the display
        // gets the decoder's current value.
        pages.showPage(scaling, page, decoder.getDisplayRotation(), null, false);
    }

    @Override
    public int getDisplayRotation() {
        return decoder.getDisplayRotation();
    }

    @Override
    public void setDisplayRotation(final int rotation) {
        decoder.setDisplayRotation(rotation);
    }

    @Override
    public void setScrollOffset(final int offset) {
        decoder.setScrollOffset(offset);
    }

    @Override
    public TextLayer getHighlights() {
        return decoder.getHighlights();
    }

    @Override
    public PageDisplay getPages() {
        // Returns the display set on this pane; this call is not passed to the decoder.
        return pages;
    }

    @Override
    public int getDisplayView() {
        return decoder.getDisplayView();
    }

    @Override
    public DisplayOptions getDisplayOptions() {
        return decoder.getDisplayOptions();
    }

    @Override
    public Object getExternalHandler(final int type) {
        return decoder.getExternalHandler(type);
    }

    @Override
    public void addExternalHandler(final Object handler, final int type) {
        decoder.addExternalHandler(handler, type);
    }

    @Override
    public void setExtractionMode(final int mode) {
        decoder.setExtractionMode(mode);
    }

    @Override
    public void setExtractionMode(final int mode, final float scaling) {
        decoder.setExtractionMode(mode, scaling);
    }

    @Override
    public void setRenderImages(final boolean render) {
        decoder.setRenderImages(render);
    }
}
