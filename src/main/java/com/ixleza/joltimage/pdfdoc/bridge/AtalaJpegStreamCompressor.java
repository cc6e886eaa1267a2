/*
 * Presents JPEG input as a PDF DCT image without decoding and re-encoding its pixels. canCompress
 * screens an ImageInputStream and offers the DCT codec. getImageInformation reports the image's
 * size, channels, bit depth and color space. compress copies the JPEG bytes into a stored stream
 * through JpegEncoder.copyJpegWithNewMarkers. Each method seeks the stream back to offset 0 before
 * it reads, so a read from one call does not shift where the next starts. canCompress and compress
 * report failure by returning null, while getImageInformation throws.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.JpegDecoder;
import com.ixleza.imaging.codec.JpegEncoder;
import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

public class AtalaJpegStreamCompressor implements PdfImageCompressor
{
    /**
     * One decoder per compressor, shared by canCompress and getImageInformation for format checks
     * and header information.
     */
    private final JpegDecoder decoder;

    /**
     * Slots 0 and 3 are prefixes for the class name of a rejected source, slot 1 is used when
     * reading fails, and slot 2 when a pixel format has no color space.
     */
    private static final String[] messages;

    // Builds the message table used by the exceptions below.
    static
    {
        String[] table = new String[4];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        // Each pass stores one string at target[slot]. The first pass starts with nextCase -1, so
        // it takes the default branch and fills slot 0. Cases 0, 1 and 2 then fill slots 1, 2 and
        // 3 in turn, and case 2 ends the loop with break decode.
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
                            key = 105;
                            break;
                        case 1:
                            key = 59;
                            break;
                        case 2:
                            key = 29;
                            break;
                        case 3:
                            key = 49;
                            break;
                        default:
                            key = 80;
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

    public AtalaJpegStreamCompressor()
    {
        decoder = new JpegDecoder();
    }

    @Override
    public List<PdfImageCodec> canCompress(Object imageSource, ImageHandlingSkill handlingSkill)
    {
        // A null from TypeCast.as means the source cannot be used as an ImageInputStream. Such
        // sources are declined with null, not with an exception.
        ImageInputStream stream = (ImageInputStream) TypeCast.as(imageSource, ImageInputStream.class);
        if (stream == null)
            return null;
        try
        {
            stream.seek(0);
            if (!decoder.isValidFormat(stream))
                return null;
            // isValidFormat may have moved the stream position, so the stream is rewound again
            // before getImageInfo reads the header.
            stream.seek(0);
            ImageInfo info = decoder.getImageInfo(stream);
            // 32-bit CMYK JPEGs are declined here, even though colorSpaceInfo has a CMYK mapping.
            if (info.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK)
                return null;
        }
        catch (IOException e)
        {
            // An unreadable stream counts as unsupported: the exception is swallowed and null is
            // returned.
            return null;
        }

        // This check comes after the stream probe, so a skill other than PERFECT still reads the
        // header first. Only PERFECT handling gets a codec list.
        if (handlingSkill != ImageHandlingSkill.PERFECT)
            return null;

        // The single codec offered is DCT. It matches the PdfDctImageCompression reported by
        // getImageInformation and the plain JPEG copy made in compress.
        List<PdfImageCodec> codecs = new ArrayList<PdfImageCodec>();
        codecs.add(PdfImageCodec.DCT);
        return codecs;
    }

    @Override
    public PdfImageInformation getImageInformation(Object imageSource,String imageResourceId)
    {
        ImageInputStream strm = (ImageInputStream) TypeCast.as(imageSource, ImageInputStream.class);
        if (strm == null)
            throw new IllegalArgumentException(messages[0] + imageSource.getClass().toString());
        try
        {
            strm.seek(0);
            ImageInfo info = decoder.getImageInfo(strm);
            // Width and height are cast to int. Channel count and bit depth come from the same
            // pixel format that colorSpaceInfo maps, so all three describe one format.
            return new PdfImageInformation((int)info.getSize().getWidth(), (int)info.getSize().getHeight(),
                                            PixelFormatUtilities.channelsPerPixel(info.getPixelFormat()),
                                            PixelFormatUtilities.bitsPerChannel(info.getPixelFormat()),
                                            new PdfDctImageCompression(),
                                            colorSpaceInfo(info));
        }
        catch (IOException ex)
        {
            // The IOException is replaced by a PdfException built from messages[1], and the
            // original exception is not attached.
            throw new PdfException(messages[1]);
        }
    }

    private PdfImageColorSpaceInfo colorSpaceInfo(ImageInfo info)
    {
        // The starting RGB value is never returned unchanged, because each switch branch either
        // sets colorspace or throws. For example, 24bpp BGR gives RGB, 8bpp grayscale gives GRAY,
        // and any other format not listed throws PdfException.
        PdfImageColorSpace colorspace = PdfImageColorSpace.RGB;
        switch(info.getPixelFormat())
        {
            case PIXEL_24BPP_BGR:
                colorspace = PdfImageColorSpace.RGB;
                break;

            case PIXEL_8BPP_GRAYSCALE:
                colorspace = PdfImageColorSpace.GRAY;
                break;

            case PIXEL_32BPP_CMYK:
                colorspace = PdfImageColorSpace.CMYK;
                break;

            default:
                throw new PdfException(messages[2]);
        }
        return new PdfImageColorSpaceInfo(colorspace);
    }

    @Override
    public PdfCompressedImageStreamProvider compress(Object imageSource, StoredStreamProvider streamProvider, PdfImageCompression imageCompression)
    {
        ImageInputStream strm = (ImageInputStream) TypeCast.as(imageSource, ImageInputStream.class);
        if (strm == null)
            throw new IllegalArgumentException(messages[3] + imageSource.getClass().toString());
        // The stored stream is acquired for writing inside the try and released in finally, so it
        // is released whether the copy completes or throws.
        StoredStream storedStream = streamProvider.makeStream();
        try
        {
            strm.seek(0);
            // Copies the JPEG data from the start of the source into the acquired output, without
            // decoding the pixels.
            JpegEncoder.copyJpegWithNewMarkers(strm, storedStream.acquire());
        }
        catch (IOException ex)
        {
            // On an I/O error the caller gets null. The stored stream made above is still
            // released, but it is not handed back.
            return null;
        }
        finally
        {
            storedStream.release();
        }
        return new PdfCompressedImageStreamProvider(storedStream, null);
    }
}
