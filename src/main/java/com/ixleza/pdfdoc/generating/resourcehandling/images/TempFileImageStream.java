/*
 * Backs an image output stream with a temporary file created at construction, reopening the file
 * each time the stream is acquired and closing it on release, so the written bytes stay on disk
 * between uses. llAquire and llRelease share the single _fileStream field: acquire opens a stream
 * only when the field is null, release closes and clears it, and release rejects any stream other
 * than the current one. Disposal closes a stream still left open and then deletes the file, while
 * getPath exposes the location recorded at creation.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.ErrorReporter;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
class TempFileImageStream extends StoredStream
{
    final TempFileStreamProvider _provider;
    File _tempFile;

    /**
     * Absolute path fixed in the constructor; acquire reopens the file from it, and the error
     * messages and getPath report it.
     */
    String _tempFilePath;
    FileImageOutputStream _fileStream;

    public TempFileImageStream(TempFileStreamProvider provider) throws IOException
    {
        _provider = provider;
        // The name prefix is a random UUID, so each instance gets its own file in the default
        // temporary directory; an IOException from creation propagates out of the constructor.
        _tempFile = File.createTempFile(UUID.randomUUID().toString(), strings[0]);
        _tempFilePath = _tempFile.getAbsolutePath();
    }

    @Override
    protected ImageOutputStream llAquire()
    {
        // An open stream is returned as is, so repeated acquires without a release share one
        // FileImageOutputStream.
        if (_fileStream == null)
        {
            try
            {
                _tempFile = new File(_tempFilePath);
                _fileStream = new FileImageOutputStream(_tempFile) ;
            }
            catch (IOException e)
            {
                // If ErrorReporter.exception returns rather than throws, _fileStream stays null
                // and null is returned.
                ErrorReporter.exception(strings[2] + _tempFilePath, e);
            }
        }
        return _fileStream;
    }

    @Override
    protected void llRelease(ImageOutputStream stream)
    {
        // Only the stream handed out by llAquire may be released; any other one throws
        // PdfException before anything is closed.
        if (stream != _fileStream)
            throw new PdfException(strings[4]);
        try
        {
            _fileStream.close();
        }
        catch (IOException e)
        {
            ErrorReporter.exception(strings[3], e);
        }
        // Clearing the field makes the next llAquire open a new stream on the same file.
        _fileStream = null;
    }

    @Override
    public boolean canCloseStream()
    {
        return false;
    }

    @Override
    protected void disposeManagedResources()
    {
        if (_fileStream != null)
        {
            try
            {
                _fileStream.close();
                _fileStream = null;
            }
            catch (IOException e)
            {
                ErrorReporter.exception(strings[1] + _tempFilePath, e);
            }
        }
        // Runs whether or not a stream was open, so the file is removed even when it was never
        // acquired.
        _tempFile.delete();
    }

    public final String getPath()
    {
        return _tempFilePath;
    }

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] temp_strings = new String[5];
        int cur_string = 0;
        int second_key = 101;
        int i = -1;
        char[] chars;
        while (true) {
            String prime_str = "";
            chars = prime_str.toCharArray();
            int xor_len = chars.length;
            boolean xor_more = xor_len > 0;
            int xor_i = 0;
            while (true) {
                int key;
                if (xor_more) {
                    char c = chars[xor_i];
                    switch (xor_i % 5) {
                        case 0 : key = 64; break;
                        case 1 : key = second_key; break;
                        case 2 : key = 37; break;
                        case 3 : key = 6; break;
                        default: key = 89;
                    }
                    char d = (char)(c ^ key);
                    chars[xor_i] = d;
                    xor_i += 1;
                    i = xor_len;
                    xor_more = i > xor_i;
                } else {
                    break;
                }
            }
            String str = new String(chars);
            String str_intern = str.intern();
            temp_strings[cur_string] = str_intern;
            cur_string += 1;
            if (cur_string == temp_strings.length)
                break;
        }
        strings = temp_strings;
    }
}
