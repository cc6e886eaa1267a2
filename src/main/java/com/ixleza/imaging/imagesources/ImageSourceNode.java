package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.ArgumentOutOfRangeException;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.shared.Disposable;

/**
 * Image source node class implementation.
 * Contains image and image reloader, plus meta-data associated with the image, and a reference count.
 */
public class ImageSourceNode implements Disposable {

    // encoded string table, decoded once on class load
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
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
                    key = 109;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public int getReferenceCount() {
        return referenceCount;
    }


    // reference count
    private int referenceCount;

    // reloader
    private ImageReloader reloader;

    // image
    private AtalaImage image;

    // index in source
    private int index;

    // disposed flag
    private boolean disposed;

    // image size
    private int imageSize;

    /**
     * Creates a new instance of node.
     * @param image Image to store.
     * @param reloader Corresponding to this image reloader.
     */
    public ImageSourceNode(AtalaImage image, ImageReloader reloader) {
        if (image == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        this.image = image;

        this.reloader = reloader;
        this.imageSize = this.image.getRowStride() * this.image.getHeight();
    }

    /**
     * Gets reloader associated with this image.
     * @return Current reloader. May be null.
     */
    public ImageReloader getReloader() {
        return reloader;
    }

    /**
     * Should be called by user if he requires access to the image.
     * Reloads image if it was previously released.
     */
    public void acquire() {
        if (image == null) {
            if (reloader == null) {
                throw new IllegalArgumentException(STRINGS[1]);
            }
            image = reloader.reload();
        }
        referenceCount++;
    }

    /**
     * Decrements the reference count of the image.
     */
    public void release() {
        referenceCount--;
        if (referenceCount < 0) {
            throw new InvalidOperationException(STRINGS[4]);
        }
    }

    /**
     * Determines whether image is released or not.
     * @return True if image is released.
     */
    public boolean isReleased() {
        return referenceCount == 0;
    }

    /**
     * Releases the image.
     */
    public void letGo() {
        if (image == null) {
            throw new IllegalArgumentException(STRINGS[6]);
        }

        if (!isReleased()) {
            throw new InvalidOperationException(STRINGS[5]);
        }

        image.dispose();
        image = null;
    }


    /**
     * Gets image.
     * @return Current image.
     */
    public AtalaImage getImage() {
        return image;
    }

    /**
     * Sets image.
     * @param image Image to set to.
     */
    public void setImage(AtalaImage image) {
        if (image == null) {
            throw new IllegalArgumentException(STRINGS[2]);
        }
        this.image = image;
    }

    /**
     * Gets image index int source.
     * @return Image index in source.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets image index in source.
     * @param index Index to set to.
     */
    public void setIndex(int index) {
        this.index = index;
    }


    /**
     * Gets number of bytes occupied by image. Calculated as RowStride * Height.
     * @return Number of bytes occupied by image.
     */
    public int getImageSize() {
        return imageSize;
    }

    /**
     * Sets size of image in bytes.
     * @param imageSize Image size.
     */
    public void setImageSize(int imageSize) {
        if (imageSize <= 0) {
            throw new ArgumentOutOfRangeException(STRINGS[0]);
        }
        this.imageSize = imageSize;
    }

    /**
     * Disposes the instance.
     */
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
        if ((!disposed) && disposing) {
            if (reloader != null) {
                reloader.dispose();
            }
        }
        disposed = true;
    }

}
