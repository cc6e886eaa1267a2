package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.codec.TiffCompression;
import com.ixleza.imaging.codec.TiffEncoder;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * 
 * The <b>FileReloader</b> is a file backed image reloader implementation.
 * To have control over the encoder use a {@link #FileReloader(AtalaImage, File, ImageEncoder)} constructor. By default TIFF
 * encoder will be used.
 */
public class FileReloader implements ImageReloader {
    private File file;
    private int frameIndex;

    private boolean disposed;

    private boolean deleteOnDispose = false;

    // encoded string table, decoded once on class load
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Decodes a string of the table by XOR-ing each character with a rotating five-value key.
     * @param s encoded string
     * @return decoded string
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static ImageEncoder createEncoder(PixelFormat format) {
        TiffEncoder e = new TiffEncoder();
        if (format == PixelFormat.PIXEL_1BPP_INDEXED) {
            e.setCompression(TiffCompression.GROUP_4_FAX_ENCODING);
        } else {
            e.setCompression(TiffCompression.DEFLATE);
        }
        return e;
    }

    private static File createTempImageFile() throws IOException {
        return File.createTempFile(STRINGS[1], STRINGS[2]);
    }


    /**
     * Initializes a new instance for the specified image. Encoder constructed from default parameters will be used for saving the image.
     * @param image image to save
     * @param file file to save the image to
     * @throws IOException if file can't be created or written to
     */
    public FileReloader(AtalaImage image, File file) throws IOException {
        this(image, file, createEncoder(image.getPixelFormat()));
    }

    /**
     * Initializes a new instance for the specified image. Temp file encoder constructed from default parameters will be used for saving the image.
     * @param image image to save
     * @throws IOException if file can't be created or written to
     */
    public FileReloader(AtalaImage image) throws IOException {
        this(image, createTempImageFile(), createEncoder(image.getPixelFormat()));
    }

    /**
     * Initializes a new instance for the specified image. 
     * @param image image to save
     * @param encoder an encoder to save the image to
     * @throws IOException if file can't be created or written to
     */
    public FileReloader(AtalaImage image, ImageEncoder encoder) throws IOException {
        this(image, createTempImageFile(), encoder);
    }

    /**
     * Initializes a new instance for the specified image. 
     * @param image image to save
     * @param file file to save the image to
     * @param encoder an encoder to save the image to
     * @throws IOException if file can't be created or written to
     */
    public FileReloader(AtalaImage image, File file, ImageEncoder encoder) throws IOException {
        this.file = file;

        FileImageOutputStream os = null;
        try {
            os = new FileImageOutputStream(file);
            encoder.save(os, image, null);
        } finally {
            if (os != null)
                os.close();
        }
        deleteOnDispose = true;
    }

    /**
     * Initializes a new instance for the specified image. 
     * @param file file to reload the image from
     * @param frameIndex A frame index to read.
     */
    public FileReloader(File file, int frameIndex) {
        this.file = file;
        this.frameIndex = frameIndex;
    }

    /**
     * Gets a path to the saved image.
     * @return current path
     */
    public final String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * Gets a file object for the saved image.
     * @return current file object
     */
    public final File getFile() {
        return file;
    }

    @Override
    public AtalaImage reload() {
        ImageInputStream iis = null;
        try {
            iis = new FileImageInputStream(file);
            return new AtalaImage(iis, frameIndex, null);
        } catch (IOException e) {
            throw new IllegalArgumentException(STRINGS[0] + file.getAbsolutePath());
        } finally {
            try {
                if (iis != null)
                    iis.close();
            } catch (IOException e) {
            }
        }
    }

    public void dispose() {
        if (!disposed) {
            this.dispose(true);
        }
    }

    /**
     * Disposes the instance.
     * @param disposing True if object resources should be disposed.
     */
    protected void dispose(boolean disposing) {
        if (disposed) {
            return;
        }
        disposed = true;
        if (deleteOnDispose) {
            deleteOnDispose = false;
            file.delete();
        }

    }
}
