/*
 * Opens a PDF through PDFBox from a file, a byte array or a stream, and stores every page's crop
 * box, media size and rotation in the shared page data. It then draws one page at a time into an
 * image at the current scaling and display rotation, and paintComponent shows that image with the
 * highlights on top. pageTransform maps page units to that image's pixels from the same scaling,
 * rotations and page data. The print setters decide which pages the Pageable side lists and how
 * each is laid out, and getPrintable hands each page to PDFPrintable. A file must be open before
 * any page is decoded or printed.
 */
package org.jpedal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.SetOfIntegerSyntax;
import javax.swing.JPanel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessRead;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jpedal.display.DisplayOptions;
import org.jpedal.display.PageDisplay;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.FormNames;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.text.TextLayer;

/**
 * Swing panel showing the current page of a PDF read and drawn by PDFBox; it is also the
 * document as a java.awt.print.Pageable.
 */
public class PdfDecoderImpl extends JPanel implements PdfDecoder, PageDisplay, Pageable {

    /**
     * decodePage asks Swing to lay out and repaint the panel only when this is true; otherwise the
     * image is only kept for getPageImage.
     */
    private final boolean showOnscreen;

    /**
     * Null whenever no file is open, including after a wrong or missing password; methods check it
     * before touching the renderer.
     */
    private PDDocument document;

    private PDFRenderer renderer;

    private String fileName;

    /**
     * Set by open and cleared by closeFile. encrypted true with fileViewable false marks a file
     * that refused the password it was given.
     */
    private boolean encrypted, passwordSupplied, fileViewable;

    /**
     * 1-based. It is back to 1 after closeFile and moved only by decodePage, so it names the page
     * that pageImage and the painted highlights belong to.
     */
    private int pageNumber = 1;

    /**
     * Shared by rendering and pageTransform, so after a change the page must be decoded again or
     * the image and the highlight positions disagree.
     */
    private float scaling = 1;

    /**
     * setDisplayRotation keeps this in 0..359. Only 90, 180 and 270 turn the image; any other
     * non-zero value leaves it as rendered.
     */
    private int displayRotation;

    /**
     * The last rendered page after display rotation. It is null after resetValues, which makes the
     * preferred size 0 x 0 and stops paintComponent drawing.
     */
    private BufferedImage pageImage;

    /**
     * Pages rendered at least once since the file was opened; used only to tell when every page
     * has been decoded.
     */
    private final Set<Integer> decodedPages = new HashSet<>();

    /**
     * Per-page boxes and rotation are filled in by open, and the current page and scaling are set
     * on each decode; pageTransform and getPageFormat read it.
     */
    private final GraphicsStateParams pageData = new GraphicsStateParams();

    private final TextLayer highlights = new TextLayer();

    private final DisplayOptions displayOptions = new DisplayOptions();

    /**
     * One handler per type number; adding another for the same type replaces the first.
     */
    private final Map<Integer, Object> externalHandlers = new HashMap<>();

    private int extractionMode;

    private float extractionScaling = 1;

    private boolean renderImages = true;

    /**
     * @param showOnscreen true when the panel is shown, so that each decoded page is repainted
     */
    public PdfDecoderImpl(final boolean showOnscreen) {
        this.showOnscreen = showOnscreen;
        setBackground(Color.GRAY);
    }

    @Override
    public void openFile(final String filename) throws PdfException {
        openFile(filename, null);
    }

    @Override
    public void openFile(final String filename, final String password) throws PdfException {
        try {
            // open closes the reader if loading fails. An IOException from opening the file itself
            // is rethrown as a PdfException carrying only its message.
            open(new RandomAccessReadBufferedFile(new File(filename)), filename, password);
        } catch (final IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    @Override
    public void openFile(final byte[] data) throws PdfException {
        openFile(data, null);
    }

    @Override
    public void openFile(final byte[] data, final String password) throws PdfException {
        // Wrapped without a name, so getFileName stays null for documents opened from memory.
        open(new RandomAccessReadBuffer(data), null, password);
    }

    @Override
    public void openFile(final InputStream stream, final boolean supportRandomAccess) throws PdfException {
        openFile(stream, supportRandomAccess, null);
    }

    @Override
    public void openFile(final InputStream stream, final boolean supportRandomAccess, final String password) throws PdfException {
        try {
            // RandomAccessReadBuffer reads the whole stream into memory. As with a byte array, no
            // file name is kept.
            open(new RandomAccessReadBuffer(stream), null, password);
        } catch (final IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /**
     * a file that needs a password it was not given stays closed, encrypted and not viewable
     */
    private void open(final RandomAccessRead source, final String name, final String password) throws PdfException {
        // Closing first drops the previous document and resets the flags, the decoded pages and
        // the highlights, so a failed open leaves nothing of the old file behind.
        closeFile();
        fileName = name;
        try {
            document = password == null ? Loader.loadPDF(source) : Loader.loadPDF(source, password);
        } catch (final InvalidPasswordException e) {
            // A wrong or missing password returns instead of throwing. document stays null, so
            // isOpen is false while isEncrypted is true and isFileViewable false, which lets a
            // caller tell that a password is needed.
            closeQuietly(source);
            encrypted = true;
            return;
        } catch (final IOException e) {
            closeQuietly(source);
            throw new PdfException(e.getMessage());
        }
        encrypted = document.isEncrypted();
        // passwordSupplied is true only when the file is encrypted and a password was passed.
        passwordSupplied = encrypted && password != null;
        fileViewable = true;
        renderer = new PDFRenderer(document);

        // Every page's values go into pageData up front, numbered from 1, because pageTransform
        // and getPageFormat later look them up by page number.
        for (int page = 1; page <= document.getNumberOfPages(); page++) {
            final PDPage pdPage = document.getPage(page - 1);
            final PDRectangle crop = pdPage.getCropBox();
            final PDRectangle media = pdPage.getMediaBox();
            pageData.setPageValues(page, crop.getLowerLeftX(), crop.getLowerLeftY(), crop.getWidth(), crop.getHeight(),
                    media.getWidth(), media.getHeight(), pdPage.getRotation());
        }
    }

    private static void closeQuietly(final RandomAccessRead source) {
        try {
            source.close();
        } catch (final IOException e) {
            // already closed
        }
    }

    @Override
    public boolean isOpen() {
        return document != null;
    }

    @Override
    public void closeFile() {
        // A close error is printed but not rethrown, so the fields below are always reset.
        if (document != null) {
            try {
                document.close();
            } catch (final IOException e) {
                System.err.println(e);
            }
        }
        document = null;
        renderer = null;
        fileName = null;
        encrypted = false;
        passwordSupplied = false;
        fileViewable = false;
        pageNumber = 1;
        // Passing true also clears the decoded-page set, so isDecodeComplete starts over for the
        // next file.
        resetValues(true);
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public boolean isPasswordSupplied() {
        return passwordSupplied;
    }

    @Override
    public boolean isFileViewable() {
        return fileViewable;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * draw the page (numbered from 1) at the current scaling and display rotation
     */
    @Override
    public void decodePage(final int page) throws Exception {
        // Pages run from 1 to getPageCount(). Page 0, a page past the end, or no open file all
        // throw PdfException.
        if (document == null || page < 1 || page > document.getNumberOfPages()) {
            throw new PdfException("No page " + page);
        }
        BufferedImage image;
        synchronized (document) { // the search reads the document's text on its own thread
            // PDFBox pages are 0-based, hence page - 1. A scaling of 1 renders at 72 pixels per
            // inch.
            image = renderer.renderImage(page - 1, scaling);
        }
        if (displayRotation != 0) {
            final int w = image.getWidth(), h = image.getHeight();
            // For 90 and 270 the width and height trade places: a 600 x 800 render turned 90
            // becomes 800 x 600.
            final boolean swap = displayRotation == 90 || displayRotation == 270;
            final BufferedImage rotated = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g2 = rotated.createGraphics();
            // rotation turns the render clockwise and shifts it back to the origin, so it exactly
            // fills the new image.
            g2.drawImage(image, rotation(displayRotation, w, h), null);
            g2.dispose();
            image = rotated;
        }
        // State changes only after rendering succeeded; an exception above leaves the previous
        // image and page number in place.
        pageImage = image;
        pageNumber = page;
        pageData.setCurrentPage(page);
        pageData.setScaling(scaling);
        decodedPages.add(page);

        if (showOnscreen) {
            revalidate();
            repaint();
        }
    }

    /**
     * turns an area of width w and height h clockwise by the angle, keeping it at the origin
     */
    private static AffineTransform rotation(final int angle, final double w, final double h) {
        // Translate followed by rotate means each point is rotated first and then shifted. For 90,
        // (x, y) goes to (h - y, x), so a 200 x 100 area with corners (0, 0) and (200, 100) lands
        // at (100, 0) and (0, 200), filling 100 x 200.
        final AffineTransform t = new AffineTransform();
        switch (angle) {
            case 90:
                t.translate(h, 0);
                t.rotate(Math.PI / 2);
                break;
            case 180:
                // For 180, (x, y) goes to (w - x, h - y), and the size is unchanged.
                t.translate(w, h);
                t.rotate(Math.PI);
                break;
            case 270:
                // For 270, (x, y) goes to (y, w - x), so the turned area is h wide and w tall.
                t.translate(0, w);
                t.rotate(-Math.PI / 2);
                break;
            default:
        }
        return t;
    }

    /**
     * the page last decoded, as drawn (null before the first)
     */
    public BufferedImage getPageImage() {
        return pageImage;
    }

    @Override
    public boolean isDecodeComplete() {
        // True once each page number has been rendered, in any order. Comparing counts is enough
        // because the set holds no duplicates.
        return document != null && decodedPages.size() == document.getNumberOfPages();
    }

    @Override
    public void resetValues(final boolean all) {
        // The image and all highlights are cleared every time; the record of decoded pages is
        // cleared only when all is true.
        pageImage = null;
        highlights.clearHighlights();
        if (all) {
            decodedPages.clear();
        }
    }

    @Override
    public GraphicsStateParams getPageData() {
        return pageData;
    }

    @Override
    public GraphicsStateParams getPdfPageData() {
        return pageData;
    }

    /**
     * names and values of the terminal form fields, under the file's name
     */
    @Override
    public FormNames getFormNames() {
        final List<String> names = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        // With no open file or no AcroForm, the arrays are empty but still stored under the
        // current file name, which is null for data opened from memory.
        final PDAcroForm form = document == null ? null : document.getDocumentCatalog().getAcroForm();
        if (form != null) {
            for (final PDField field : form.getFieldTree()) {
                // getFieldTree walks parents and their children. Keeping only terminal fields
                // gives each name a value at the same index.
                if (field instanceof PDTerminalField) {
                    names.add(field.getFullyQualifiedName());
                    values.add(field.getValueAsString());
                }
            }
        }
        return new FormNames(fileName, names.toArray(new String[0]), values.toArray(new String[0]));
    }

    @Override
    public float getScaling() {
        return scaling;
    }

    @Override
    public float getZoom() {
        return scaling;
    }

    /**
     * set the scaling; the page is drawn again if it is the one shown
     */
    @Override
    public void setPageScaling(final float scaling, final int page) {
        this.scaling = scaling;
        pageData.setScaling(scaling);
        // For another page number, or when nothing has been drawn yet, the value is only stored
        // and used by the next decode.
        if (page == pageNumber && pageImage != null) {
            refreshDisplay();
        }
    }

    /**
     * show a page at a scaling
     */
    @Override
    public void setPageParameters(final float scaling, final int page) {
        this.scaling = scaling;
        try {
            // Errors such as an out-of-range page are printed rather than thrown, and the new
            // scaling stays set.
            decodePage(page);
        } catch (final Exception e) {
            System.err.println(e);
        }
    }

    @Override
    public int getDisplayRotation() {
        return displayRotation;
    }

    @Override
    public void setDisplayRotation(final int rotation) {
        // The double modulo keeps negative values in range: -90 becomes 270 and 450 becomes 90.
        displayRotation = ((rotation % 360) + 360) % 360;
    }

    @Override
    public void setScrollOffset(final int offset) {
        // Asks the enclosing viewport to bring the point (0, offset) into view.
        scrollRectToVisible(new Rectangle(0, offset, 1, 1));
    }

    @Override
    public TextLayer getHighlights() {
        return highlights;
    }

    @Override
    public PageDisplay getPages() {
        return this;
    }

    /**
     * one page at a time
     */
    @Override
    public int getDisplayView() {
        return 1;
    }

    @Override
    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public Object getExternalHandler(final int type) {
        return externalHandlers.get(type);
    }

    @Override
    public void addExternalHandler(final Object handler, final int type) {
        externalHandlers.put(type, handler);
    }

    @Override
    public void setExtractionMode(final int mode) {
        extractionMode = mode;
    }

    @Override
    public void setExtractionMode(final int mode, final float scaling) {
        extractionMode = mode;
        extractionScaling = scaling;
    }

    @Override
    public void setRenderImages(final boolean render) {
        renderImages = render;
    }

    /**
     * draw the current page again with the current scaling and rotation
     */
    @Override
    public void refreshDisplay() {
        if (document != null) {
            try {
                decodePage(pageNumber);
            } catch (final Exception e) {
                System.err.println(e);
            }
        }
    }

    @Override
    public void paintPage(final Graphics g2, final float scaling) {
        if (document != null) {
            try {
                // Draws straight from the document onto the given graphics instead of reusing
                // pageImage, so the display rotation is not applied here.
                renderer.renderPageToGraphics(pageNumber - 1, (Graphics2D) g2, scaling);
            } catch (final IOException e) {
                System.err.println(e);
            }
        }
    }

    /**
     * from page units (origin bottom left of the crop box) to the pixels of the shown page
     */
    private AffineTransform pageTransform() {
        final float w = pageData.getPageWidth(pageNumber) * scaling;
        final float h = pageData.getPageHeight(pageNumber) * scaling;
        // The page's /Rotate and the display rotation add up; for example, 90 + 270 gives 0.
        final int angle = (pageData.getRotation(pageNumber) + displayRotation) % 360;
        final AffineTransform t = rotation(angle, w, h);
        // The negative y scale flips the page's upward y axis to the image's downward one. For a
        // 600 x 800 box at (0, 0), scaling 1 and no rotation, the page point (0, 800) maps to
        // pixel (0, 0) and (0, 0) maps to pixel (0, 800).
        t.scale(scaling, -scaling);
        // Transforms compose so that this step applies first: it moves the top-left corner of the
        // stored box, (x, y + height), to the origin.
        t.translate(-pageData.getX(pageNumber), -(pageData.getY(pageNumber) + pageData.getPageHeight(pageNumber)));
        return t;
    }

    @Override
    public AffineTransform getTransform(final Rectangle multiBox) {
        return pageTransform();
    }

    @Override
    public AffineTransform getTransform(final int[] box) {
        return pageTransform();
    }

    @Override
    public Dimension getPreferredSize() {
        // The panel is as large as the image, so a scroll pane around it can reach the whole page;
        // the size is 0 x 0 before any decode.
        return pageImage == null ? new Dimension(0, 0) : new Dimension(pageImage.getWidth(), pageImage.getHeight());
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (pageImage != null) {
            g.drawImage(pageImage, 0, 0, null);
            paintHighlights(g);
        }
    }

    /**
     * the highlights of the page last decoded, over its image (the JavaFX decoder pane paints them too)
     */
    public void paintHighlights(final Graphics g) {
        // Highlights are stored per page in page units, so only the current page's are fetched and
        // mapped through pageTransform on each paint.
        final List<Rectangle> areas = highlights.getHighlights(pageNumber);
        if (!areas.isEmpty()) {
            final AffineTransform t = pageTransform();
            // Drawing on a copy keeps the colour set here from reaching other painting; the copy
            // is disposed after use.
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(new Color(255, 255, 0, 100));
            for (final Rectangle area : areas) {
                // A rotated rectangle becomes a general shape, so the transformed shape is filled
                // rather than a rectangle.
                final Shape shape = t.createTransformedShape(area);
                g2.fill(shape);
            }
            g2.dispose();
        }
    }

    // printing: the pages of the range set by the print dialog, odd/even, in order or reversed

    private SetOfIntegerSyntax printRange;

    /**
     * pagesToPrint starts at 8, meaning all pages. currentPrintPage holds the 1-based page number,
     * not the index in the print list.
     */
    private int printScaling, pagesToPrint = 8, printSizeOption, currentPrintPage;

    /**
     * printSuccessful starts true and only a failing page sets it to false.
     */
    private boolean reversePrint, usePdfPageSize, printSuccessful = true;

    private PageFormat printFormat;

    /**
     * Holds the message of the last exception thrown while printing a page, or "null" when that
     * exception had no message.
     */
    private String lastPrintError = "";

    /**
     * 16 scale to fit, 32 shrink to fit, otherwise actual size; plus 64 to turn pages to the paper
     */
    public void setPrintScaling(final int flags) {
        printScaling = flags;
    }

    public void setPagePrintRange(final SetOfIntegerSyntax range) {
        printRange = range;
    }

    /**
     * 8 all pages, 16 odd pages, 32 even pages
     */
    public void setPagesToPrint(final int pages) {
        pagesToPrint = pages;
    }

    public void setReversePrint(final boolean reverse) {
        reversePrint = reverse;
    }

    /**
     * 0 centres the page on the paper, 1 puts it at the top left of the printable area
     */
    public void setPrintSizeOption(final int option) {
        printSizeOption = option;
    }

    public void setPageFormat(final PageFormat format) {
        printFormat = format;
    }

    public void setUsePdfPageSize(final boolean use) {
        usePdfPageSize = use;
    }

    public boolean isPrintSuccessful() {
        return printSuccessful;
    }

    public String getLastPrintError() {
        return lastPrintError;
    }

    /**
     * page being printed, 0 before the first
     */
    public int getCurrentPrintPage() {
        return currentPrintPage;
    }

    /**
     * Restores every print setting to the state of a new panel, so the next job does not inherit
     * the range, order or layout of the previous one.
     */
    public void resetAfterPrint() {
        printRange = null;
        printScaling = 0;
        pagesToPrint = 8;
        printSizeOption = 0;
        currentPrintPage = 0;
        reversePrint = false;
        usePdfPageSize = false;
        printSuccessful = true;
        printFormat = null;
        lastPrintError = "";
    }

    /**
     * Built fresh on each call from the current settings; index i of this list is Pageable page
     * index i.
     */
    private List<Integer> getPrintPages() {
        final List<Integer> pages = new ArrayList<>();
        for (int page = 1; page <= getPageCount(); page++) {
            // A page is kept when it lies in the range (no range means every page) and passes the
            // parity filter: 8 keeps all pages, 16 keeps odd pages and any other value keeps even
            // ones. With 5 pages, a range of 2-5 and the value 16, the list is 3, 5.
            if ((printRange == null || printRange.contains(page)) && (pagesToPrint == 8 || (pagesToPrint == 16) == (page % 2 == 1))) {
                pages.add(page);
            }
        }
        // Reversal happens after filtering, so 3, 5 prints as 5, 3.
        if (reversePrint) {
            Collections.reverse(pages);
        }
        return pages;
    }

    @Override
    public int getNumberOfPages() {
        return getPrintPages().size();
    }

    @Override
    public PageFormat getPageFormat(final int pageIndex) {
        // Maps the Pageable index to a 1-based page number through the print list; an index past
        // the end throws IndexOutOfBoundsException.
        final int page = getPrintPages().get(pageIndex);
        // Without a format from the dialog, or when the PDF's own size is asked for, PDFBox's
        // format for that page is returned.
        if (printFormat == null || usePdfPageSize) {
            return new PDFPageable(document).getPageFormat(page - 1);
        }
        // Cloned so that turning the orientation for one page leaves the format shared by the
        // others unchanged.
        final PageFormat format = (PageFormat) printFormat.clone();
        // With flag 64, a page /Rotate of 90 or 270 swaps the page's width and height before the
        // comparison. A 600 x 800 page rotated 90 counts as wide; on portrait paper the shapes
        // differ, so LANDSCAPE is chosen.
        if ((printScaling & 64) == 64) {
            final boolean turned = pageData.getRotation(page) % 180 != 0;
            final boolean widePage = turned ? pageData.getPageHeight(page) > pageData.getPageWidth(page) : pageData.getPageWidth(page) > pageData.getPageHeight(page);
            final boolean widePaper = format.getPaper().getWidth() > format.getPaper().getHeight();
            format.setOrientation(widePage != widePaper ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        }
        return format;
    }

    @Override
    public Printable getPrintable(final int pageIndex) {
        final int page = getPrintPages().get(pageIndex);
        // Marks the last page in print order, whichever page number that is after filtering and
        // reversing.
        final boolean last = pageIndex == getNumberOfPages() - 1;
        // 16 takes priority when both 16 and 32 are set; with neither, pages print at actual size.
        final Scaling scale = (printScaling & 16) == 16 ? Scaling.SCALE_TO_FIT : (printScaling & 32) == 32 ? Scaling.SHRINK_TO_FIT : Scaling.ACTUAL_SIZE;
        // No page border, and dpi 0 so pages are drawn without rasterising; pages are centred only
        // when printSizeOption is 0.
        final PDFPrintable printable = new PDFPrintable(document, scale, false, 0, printSizeOption == 0);
        return (graphics, format, index) -> {
            // Prints the page captured when this Printable was made, whatever index the printer
            // passes.
            currentPrintPage = page;
            try {
                final int result;
                // Holds the document's lock, as decodePage does, so printing never runs at the
                // same time as rendering.
                synchronized (document) {
                    result = printable.print(graphics, format, page - 1);
                }
                // After the last page prints, the handler registered under type 19 runs if it is a
                // Runnable.
                if (last && getExternalHandler(19) instanceof Runnable) {
                    ((Runnable) getExternalHandler(19)).run();
                }
                return result;
            } catch (final PrinterException | RuntimeException e) {
                // Both printer errors and runtime errors are recorded and then rethrown, so the
                // print job still sees the failure.
                printSuccessful = false;
                lastPrintError = String.valueOf(e.getMessage());
                throw e;
            }
        };
    }

    /**
     * the PDFBox document read (null when no file is open)
     */
    public PDDocument getDocument() {
        return document;
    }
}
