/*
 * Feeds an image's pixels to a PullStream reader one byte at a time, row by row from row 0,
 * reordering or dropping bytes within each row. The constructor builds columnMap, a table of
 * source byte indexes for the chosen ScanlineMode and pixel format, and sizes buffer to hold one
 * converted row. onBegin acquires a PixelAccessor and onReset rewinds to the start. onPull refills
 * buffer from the next scanline whenever it runs out, optionally inverting each byte, and onEnd
 * releases the accessor. onPull uses the accessor without a null check, so onBegin or onReset must
 * run first.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PullStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PixelRowStream extends PullStream
{
    PixelMemory pixelMemory;

    /**
     * Set only between onBegin and onEnd; onReset acquires it if it is missing.
     */
    PixelAccessor accessor;

    /**
     * Output byte i of a row is read from scanline index columnMap[i]. The array's length is the
     * number of bytes each row yields.
     */
    int[] columnMap;

    /**
     * Holds one converted row; its length decides when onPull fetches the next scanline.
     */
    byte[] buffer;

    /**
     * Index of the row currently held in buffer. onReset sets it to -1 so that the first pull
     * loads row 0.
     */
    int row;

    /**
     * Position of the next byte to return from buffer. A value equal to buffer.length means the
     * buffer is spent and forces a refill.
     */
    int offset;

    /**
     * When true, each output byte is bitwise complemented, for example 0x00 becomes 0xFF.
     */
    boolean inverted;
    
    private int width;
    /**
     * Byte length of a source row as computed by paddedRowWidth with a last argument of 1.
     * buildIndexMap walks every one of these bytes.
     */
    private int rowBytes;

    /**
     * An offset equal to this value drops that source byte, so the output row is shorter than
     * rowBytes.
     */
    private static final int SKIP_VALUE = -32767;

    private static int[] defaultOffsets = {0};
    /**
     * Each table is a per-byte delta applied in a cycle over the row: source index = i + offsets[i
     * % length]. For 3-byte BGR, i = 0, 1, 2 read 2, 1, 0, giving R, G, B.
     */
    private static int[] bgrOffsets = {2, 0, -2};
    private static int[] cmykOffsets = {};
    /**
     * Reverses the first three bytes of each 4-byte pixel and keeps the fourth, so BGRA comes out
     * as RGBA.
     */
    private static int[] bgraOffsets = {2, 0, -2, 0};
    /**
     * Applies the same swap to 4-byte pixels but drops the fourth byte, so each output pixel has 3
     * bytes.
     */
    private static int[] rgbOffsets = {2, 0, -2, SKIP_VALUE};
    /**
     * Swaps each pair of bytes: i = 0 reads 1 and i = 1 reads 0.
     */
    private static int[] gray16Offsets = {1, -1};
    /**
     * Keeps only the middle byte of each 3-byte pixel, the green byte in BGR order, as the gray
     * value.
     */
    private static int[] bgrGrayOffsets = {SKIP_VALUE, 0, SKIP_VALUE};
    /**
     * Same as the line above for 4-byte pixels: only the second byte of each pixel is kept.
     */
    private static int[] bgraGrayOffsets = {SKIP_VALUE, 0, SKIP_VALUE, SKIP_VALUE};
    /**
     * CMYK mode uses this identity table, so its bytes are copied unchanged.
     */
    private static int[] fallbackOffsets = defaultOffsets;

    private static final String[] messages;

    // Builds the message table used by the exceptions below.
    static
    {
        String[] table = new String[7];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        // The first pass has nextCase -1 and takes the default branch, filling slot 0. Cases 0
        // through 5 then fill slots 1 to 6 in order, and case 5 ends the loop.
        decode:
        while (true)
        {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] letters = chars;
            int phase;
            if (length == 1)
                phase = 0;
            else
                phase = 1;
            while (true)
            {
                if (phase == 0)
                {
                    char[] work = letters;
                    int at = pos;
                    while (true)
                    {
                        char ch = work[at];
                        int key;
                        switch (pos % 5)
                        {
                        case 0:
                            key = 53;
                            break;
                        case 1:
                            key = 55;
                            break;
                        case 2:
                            key = 13;
                            break;
                        case 3:
                            key = 50;
                            break;
                        default:
                            key = 120;
                            break;
                        }
                        work[at] = (char)(ch ^ key);
                        pos++;
                        if (end != 0)
                            break;
                        work = letters;
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                if (end <= pos)
                {
                    String text = new String(letters).intern();
                    switch (currentCase)
                    {
                    case 0:
                        target[slot] = text;
                        target = table;
                        slot = 2;
                        encoded = "";
                        nextCase = 1;
                        continue decode;
                    case 1:
                        target[slot] = text;
                        target = table;
                        slot = 3;
                        encoded = "";
                        nextCase = 2;
                        continue decode;
                    case 2:
                        target[slot] = text;
                        target = table;
                        slot = 4;
                        encoded = "";
                        nextCase = 3;
                        continue decode;
                    case 3:
                        target[slot] = text;
                        target = table;
                        slot = 5;
                        encoded = "";
                        nextCase = 4;
                        continue decode;
                    case 4:
                        target[slot] = text;
                        target = table;
                        slot = 6;
                        encoded = "";
                        nextCase = 5;
                        continue decode;
                    case 5:
                        target[slot] = text;
                        break decode;
                    default:
                        target[slot] = text;
                        target = table;
                        slot = 1;
                        encoded = "";
                        nextCase = 0;
                        continue decode;
                    }
                }
                phase = 0;
            }
        }
        messages = table;
    }

    public PixelRowStream(AtalaImage image, boolean inverted, ScanlineMode scanlineMode)
    {
        pixelMemory = image.getPixelMemory();
        this.width = image.getWidth();
        int bpp = PixelFormatUtilities.bitsPerPixel(image.getPixelFormat());
        rowBytes = PixelFormatUtilities.paddedRowWidth(bpp, width, 1);
        // For a 2-pixel 24bpp BGR image in RGB mode with rowBytes 6, columnMap is {2, 1, 0, 5, 4,
        // 3}.
        columnMap = buildIndexMap(scanlineMode, rowBytes, image.getPixelFormat());
        buffer = new byte[columnMap.length];
        this.inverted = inverted;
    }

    private static int[] buildIndexMap(ScanlineMode mode, int rowBytes, PixelFormat pixelFormat)
    {
        int[] offsets;
        // Each unsupported combination throws IllegalArgumentException with its own slot: 1 for
        // GRAY, 4 for RGB, 6 for BGRA, 3 for CMYK, 2 for SWAP_16 and 5 for any other mode.
        switch (mode)
        {
        case GRAY:
            switch (pixelFormat)
            {
            case PIXEL_8BPP_GRAYSCALE:
                offsets = defaultOffsets;
                break;
            case PIXEL_24BPP_BGR:
                offsets = bgrGrayOffsets;
                break;
            case PIXEL_32BPP_BGRA:
                offsets = bgraGrayOffsets;
                break;

            default:
                throw new IllegalArgumentException(messages[1]);
            }
            break;

        // AS_IS accepts every pixel format and copies each row byte in place.
        case AS_IS:
            offsets = defaultOffsets;
            break;

        case RGB:
            if (pixelFormat == PixelFormat.PIXEL_24BPP_BGR)
                offsets = bgrOffsets;
            else if (pixelFormat == PixelFormat.PIXEL_32BPP_BGR || pixelFormat == PixelFormat.PIXEL_32BPP_BGRA)
                offsets = rgbOffsets;
            else
                throw new IllegalArgumentException(messages[4]);
            break;

        case BGRA:
            if (pixelFormat == PixelFormat.PIXEL_32BPP_BGRA)
                offsets = bgraOffsets;
            else
                throw new IllegalArgumentException(messages[6]);
            break;

        case CMYK:
            if (pixelFormat == PixelFormat.PIXEL_32BPP_CMYK)
                offsets = fallbackOffsets;
            else
                throw new IllegalArgumentException(messages[3]);
            break;

        case SWAP_16:
            if (pixelFormat == PixelFormat.PIXEL_16BPP_GRAYSCALE)
                offsets = gray16Offsets;
            else
                throw new IllegalArgumentException(messages[2]);

            break;

        default:
            throw new IllegalArgumentException(messages[5]);
        }

        List<Integer> list = new ArrayList<Integer>();
        // Skipped entries shrink the result. For example, 32bpp RGB mode over 8 row bytes gives i
        // = 0..7 the indexes 2, 1, 0, skip, 6, 5, 4, skip, which yields {2, 1, 0, 6, 5, 4}.
        int scale = offsets.length;
        for (int i = 0; i < rowBytes; i++)
        {
            int off = offsets[i % scale];
            if (off != SKIP_VALUE)
                list.add(i + off);
        }

        int[] results = new int[list.size()];
        for (int i = 0; i < results.length; i++)
            results[i] = list.get(i);

        return results;
    }

    @Override
    protected void onWrap()
    {
        // Every call to onWrap fails with a PdfException carrying messages[0].
        throw new PdfException(messages[0]);
    }

    @Override
    protected void onBegin()
    {
        // Acquires only once, so a second onBegin keeps the current accessor and position.
        if (accessor == null)
        {
            accessor = pixelMemory.acquirePixelAccessor();
            // Rewinds right after acquiring so that the first pull reads row 0.
            onReset();
        }
    }

    @Override
    protected void onEnd()
    {
        accessor.release();
        // Clearing the field after release lets a later onBegin or onReset acquire a new accessor.
        accessor = null;
    }

    @Override
    protected boolean onReset()
    {
        // onBegin calls back into onReset, which then finds accessor set and does not call onBegin
        // again.
        if (accessor == null)
            onBegin();

        row = -1;
        // Marking the buffer as spent makes the next onPull load row 0 instead of returning stale
        // bytes.
        offset = buffer.length;
        return true;
    }

    @Override
    protected int onPull() throws IOException
    {
        if (offset >= buffer.length)
        {
            row++;
            // Past the last row, -1 signals the end. row keeps rising on later calls, so each of
            // them also returns -1.
            if (row >= pixelMemory.getHeight())
                return -1;
            offset = 0;

            // Bytes are gathered through columnMap, so they come out in the map's order, not the
            // scanline's.
            byte[] scanline = accessor.getReadOnlyScanline(row);
            if (inverted)
            {
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = (byte) ~scanline[columnMap[i]];
            }
            else
            {
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = scanline[columnMap[i]];
            }
        }
        // Masking with 0xff returns a value from 0 to 255, which keeps a data byte of 0xFF
        // distinct from the -1 end marker.
        return buffer[offset++] & 0xff;
    }
}
