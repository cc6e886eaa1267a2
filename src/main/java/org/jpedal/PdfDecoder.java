/*
 * Declares what a viewer needs from a decoder: opening a PDF from a path, bytes or a stream, each
 * with an optional password; queries on the open file; page decoding; and scaling, rotation,
 * highlight, extraction and handler settings.
 */
package org.jpedal;

import java.io.InputStream;

import org.jpedal.display.DisplayOptions;
import org.jpedal.display.PageDisplay;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.FormNames;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.text.TextLayer;

/**
 * Opens a PDF (file, bytes or stream, with or without a password) and decodes its pages.
 */
public interface PdfDecoder {

    void openFile(String filename) throws PdfException;

    void openFile(String filename, String password) throws PdfException;

    void openFile(byte[] data) throws PdfException;

    void openFile(byte[] data, String password) throws PdfException;

    /**
     * DecoderPane reads the stream to its end and opens the result as bytes.
     */
    void openFile(InputStream stream, boolean supportRandomAccess) throws PdfException;

    void openFile(InputStream stream, boolean supportRandomAccess, String password) throws PdfException;

    boolean isOpen();

    void closeFile();

    boolean isEncrypted();

    boolean isPasswordSupplied();

    boolean isFileViewable();

    String getFileName();

    int getPageCount();

    int getPageNumber();

    /**
     * Declared to throw any Exception, so callers must catch broadly.
     */
    void decodePage(int page) throws Exception;

    boolean isDecodeComplete();

    void resetValues(boolean all);

    GraphicsStateParams getPageData();

    GraphicsStateParams getPdfPageData();

    FormNames getFormNames();

    float getScaling();

    float getZoom();

    /**
     * In DecoderPane this and setPageParameters also update the page display.
     */
    void setPageScaling(float scaling, int page);

    void setPageParameters(float scaling, int page);

    int getDisplayRotation();

    void setDisplayRotation(int rotation);

    void setScrollOffset(int offset);

    TextLayer getHighlights();

    /**
     * DecoderPane returns the display set on it, which starts as the decoder.
     */
    PageDisplay getPages();

    int getDisplayView();

    DisplayOptions getDisplayOptions();

    Object getExternalHandler(int type);

    void addExternalHandler(Object handler, int type);

    /**
     * DecoderPane meets this through the method it inherits from the JavaFX Node class.
     */
    void requestFocus();

    void setExtractionMode(int mode);

    void setExtractionMode(int mode, float scaling);

    void setRenderImages(boolean render);
}
