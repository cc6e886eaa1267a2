package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * A read-only window of a given length on another image input stream, starting at a given offset.
 */
public class SubStreamImageInput extends ImageInputStreamImpl
{
    private final ImageInputStream source;
    private final long start;
    private final int length;

    public SubStreamImageInput(ImageInputStream source, long start, int length)
    {
        this.source = source;
        this.start = start;
        this.length = length;
    }

    @Override
    public int read() throws IOException
    {
        if (streamPos >= length)
        {
            return -1;
        }
        bitOffset = 0;
        source.seek(start + streamPos);
        int b = source.read();
        if (b >= 0)
        {
            streamPos++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (streamPos >= length)
        {
            return -1;
        }
        bitOffset = 0;
        source.seek(start + streamPos);
        int n = source.read(b, off, (int) Math.min(len, length - streamPos));
        if (n > 0)
        {
            streamPos += n;
        }
        return n;
    }

    @Override
    public long length()
    {
        return length;
    }
}
