/*
 * Wraps storage that subclasses open, close and free through the ll methods. It caches the open
 * stream so that repeated acquire calls share it until release.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * Storage for data written once and read later: acquire() opens the stream to write, release() closes it,
 * dispose() frees the storage.
 */
public abstract class StoredStream
{
    private ImageOutputStream acquired;

    public ImageOutputStream acquire() throws IOException
    {
        // Only the first acquire after a release opens storage; later calls return the cached
        // stream.
        if (acquired == null)
        {
            acquired = llAquire();
        }
        return acquired;
    }

    public void release()
    {
        if (acquired != null)
        {
            ImageOutputStream stream = acquired;
            // The field is cleared before llRelease, so if llRelease throws, the next acquire
            // still opens a new stream.
            acquired = null;
            llRelease(stream);
        }
    }

    public void dispose()
    {
        // Drops the cached stream without calling llRelease, then frees the storage.
        acquired = null;
        disposeManagedResources();
    }

    public abstract boolean canCloseStream();

    protected abstract ImageOutputStream llAquire();

    protected abstract void llRelease(ImageOutputStream stream);

    protected abstract void disposeManagedResources();
}
