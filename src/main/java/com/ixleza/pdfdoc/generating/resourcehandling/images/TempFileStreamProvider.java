/*
 * Supplies stored streams backed by temporary files, passing itself to each stream it creates.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Makes stored streams kept in temporary files.
 */
public class TempFileStreamProvider implements StoredStreamProvider
{
    @Override
    public StoredStream makeStream()
    {
        try
        {
            return new TempFileImageStream(this);
        }
        catch (IOException e)
        {
            // makeStream declares no checked exceptions, so a failure to create the file is
            // rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
