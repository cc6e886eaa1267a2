package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ScanlineEvent;
import com.ixleza.imaging.codec.ScanlineListener;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.event.EventListenerList;

@AtalaInternal
public class BmpWriter {    
    private BmpHeader header;
    private EventListenerList listeners = new EventListenerList();
    
    public BmpWriter(BmpHeader header, ColorProfile profile, PixelFormat format,
            Dpi dpi, int height, int width,
            double gamma) {
        ImagingProduct.checkLicense();
        this.header = header;
    }
    
    public BmpWriter(BmpHeader header, ColorProfile profile, PixelFormat format,
            Dpi dpi, int height, int width,
            double gamma, int compressionCode) {
        this(header, profile, format, dpi, height, width, gamma);
    }
    
    /**
     * Get the header associated with this frame.
     * 
     * @return the header associated with the image. 
     */
    public final BmpHeader getHeader() {
        return this.header;
    }

    /**
     * Top level method for encoding BMP data.
     * 
     * @param stream a stream object to receive the data.    
     * @throws IOException
     */
    public final void encodeImage(ImageOutputStream stream)
        throws IOException
    {
        writeHeader(stream);
        writePixels(stream);
        flushStream(stream);
    }
    
    private final void writeHeader(ImageOutputStream stream) throws IOException
    {
        header.toStream(stream);
    }

    private final void writePixels(ImageOutputStream stream) throws IOException 
    {
        switch (header.getCompressionCode())
        {
        case 0:
            writeUncompressed(stream);
            break;
        default:
            // only uncompressed data can be written
            rejectCompression(stream);
            break;
        }    
    }

    private final void writeUncompressed(ImageOutputStream stream)
        throws IOException 
    {
        byte[] row = new byte[computeRowStride()];
        // BMP images write out the rows by scanline from bottom to top.
        // we have to read in the bottommost line first, then the next to the
        // bottom, etc.
        ByteArrayOutputStream pixelData = new ByteArrayOutputStream();
        ImageOutputStream pixelStream = new MemoryCacheImageOutputStream(pixelData);
        for (int rowNo = header.getHeight() - 1; rowNo >= 0; --rowNo)
        {
            fireReadScanline(new ScanlineEvent(this, rowNo, row));
            writeRow(row, pixelStream);
        }
        
        // write out the BMP pixel data.
        pixelStream.flush();
        stream.write(pixelData.toByteArray());
    }

    private final void writeRow(byte[] row, ImageOutputStream stream)
            throws IOException 
    {// write out the row.
        stream.write(row, 0, row.length);
    }

    private final static String unsupportedMessage;
    
    static {
        char chars[] = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5) == 0 ? 0x23 : ((i % 5) == 1 ? 0x5B : ((i % 5) == 2 ? 0x32 : ((i % 5) == 3 ? 0x29 : 0x5d)))));
        }
        unsupportedMessage = (new String(chars)).intern();
    }
    
    private final void rejectCompression(ImageOutputStream stream) {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    private final void flushStream(ImageOutputStream stream) throws IOException
    {
        stream.flush();
    }


    private final int computeRowStride() 
    {
        return PixelFormatUtilities.rowStride(header.getBitDepth(), header.getWidth());
    }
    
    /**
     * This routine raises the ReadScanline event with the specified arguments. 
     *
     * @param e the event to be passed to subscribers
     */
    protected void fireReadScanline(ScanlineEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2 ) {
            if ( listeners[i]==ScanlineListener.class ) {
                ((ScanlineListener)listeners[i+1]).scanlineEventOccurred( e );
            }
        }
    }    

    /**
     * Add a scanline read handler to this object.
     * 
     * @param handler ScanlineListener to add
     */
    public final void addReadScanlineListener(ScanlineListener handler) {
        this.listeners.add( ScanlineListener.class, handler );
    }

    /**
     * Remove a scanline read handler from this object.
     * 
     * @param handler ScanlineListener to remove
     */
    public final void removeReadScanlineListener(ScanlineListener handler) {
        this.listeners.remove( ScanlineListener.class, handler );
    }

}
