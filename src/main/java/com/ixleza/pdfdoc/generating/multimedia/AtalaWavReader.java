/*
 * Reads the header of a RIFF WAVE stream and exposes its format fields and a view of its sample
 * data. The constructor parses at once: it checks the RIFF and WAVE tags and the declared size,
 * then searches the chunk list for the format chunk and stores its fields through private setters.
 * getDataStream repeats the chunk search from the same saved position to locate the data chunk.
 * Any parse failure is swallowed, leaving the fields at their defaults and letting a later
 * getDataStream call retry the parse.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.midlevel.ImageInputStreamSegment;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class AtalaWavReader implements WavReader
{
    private ImageInputStream stream;
    /**
     * Set before parsing begins and cleared if parsing fails, so a successful parse happens only
     * once.
     */
    private boolean headerParsed;
    /**
     * Stream position just past the WAVE tag, where every chunk search begins.
     */
    long chunkSearchStart;

    /**
     * Tags are compared as the little-endian ints readInt returns from the four ASCII bytes.
     */
    private final int riffTag = 0x46464952;//RIFF
    private final int waveTag = 0x45564157;//WAVE
    private final int fmtTag = 0x20746d66; //fmt 
    private final int dataTag = 0x61746164;//data

    public AtalaWavReader(ImageInputStream stream)
    {
        if (stream == null)
        {
            throw new IllegalArgumentException();
        }
        this.stream = stream;
        parseHeader();
    }

    private void parseHeader()
    {
        try
        {
            if (headerParsed)
            {
                return;
            }
            headerParsed = true;
            int riff = readInt();
            if (riff != riffTag)
            {
                throw new IOException(strings[7]);
            }
            int riffSectionSize = readInt();
            // The RIFF size counts everything after the tag and the size field, so a 44-byte file
            // must declare 36.
            if (riffSectionSize != (stream.length() - 8))
            {
                throw new IOException(strings[6] + (stream.length() - 8) + strings[3] + riffSectionSize);
            }
            int wave = readInt();
            if (wave != waveTag)
            {
                throw new IOException(strings[2]);
            }
            //the format chunk need not follow the header directly; search the chunks for it
            chunkSearchStart = stream.getStreamPosition();
            if (!findChunk(fmtTag))
            {
                throw new IOException(strings[4]);
            }
            // findChunk leaves the stream just after the chunk name, so the next four bytes are
            // the chunk size.
            int formatChunkSize = readInt();
            // The six fixed fields read next take 16 bytes; a shorter chunk is rejected.
            if(formatChunkSize < 16)
            {
                throw new IOException(strings[5]);
            }
            setCompression(compressionFromTag(readShort()));
            setChannels(readShort());
            setSamplingRate(readInt());
            setBytesPerSecond(readInt());
            setBlockAlignment(readShort());
            setBitsPerSample(readShort());
            // cbSize is read whatever the chunk size is. Extra bytes are kept only when cbSize is
            // positive and equals the chunk size minus the 18 bytes already consumed, e.g. a
            // 40-byte chunk with cbSize 22.
            short cbSize = readShort();
            if (cbSize > 0 && cbSize == (formatChunkSize - 18))
            {
                setExtraFormatBytes(new byte[cbSize]);
                stream.read(getExtraFormatBytes(), 0, cbSize);
            }
        }
        catch (IOException ex)
        {
            // Fields set before the failure keep their values.
            headerParsed = false;
        }
    }

    @Override
    public ImageInputStream getDataStream()
    {
        try
        {
            // Does nothing once a parse has succeeded; otherwise it retries the parse.
            parseHeader();
            findChunk(dataTag);
            // Reads the size field that follows the data tag; the returned segment starts right
            // after it and spans that many bytes of the underlying stream.
            int dataChunkSize = readInt();
            // A size with the top bit set reads as negative and is treated as absent data.
            if (dataChunkSize < 0)
            {
                return null;
            }
            return new ImageInputStreamSegment(stream, stream.getStreamPosition(), dataChunkSize);
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    /**
     * Maps the format-chunk code to an enum; codes not listed give UNKNOWN.
     */
    private WavCompression compressionFromTag(short tag)
    {
        switch (tag)
        {
            case 0x0001:
                return WavCompression.PCM;
            case 0x0002:
                return WavCompression.ADPCM;
            case 0x0006:
                return WavCompression.ALAW;
            case 0x0007:
                return WavCompression.MULAW;
            case 0x0011:
                return WavCompression.IMAADPCM;
            case 0x0031:
                return WavCompression.GSM610;
            case 0x0040:
                return WavCompression.ITUG721;
            case 0x0050:
                return WavCompression.MPEG;
            case 0x0014:
                return WavCompression.ITUG723;
            // readShort returns 0xFFFF as -1, so the constant is cast to short to match.
            case (short) 0xffff:
                return WavCompression.EXPERIMENTAL;
            default:
                return WavCompression.UNKNOWN;
        }
    }

    /**
     * Restarts from chunkSearchStart on each call, so chunk order does not matter, and skips each
     * non-matching chunk by its declared length. Returns false on a negative length or when
     * reading runs past the end; on success it leaves the stream just past the matched name.
     */
    private boolean findChunk(int chunkName)
    {
        try
        {
            stream.seek(chunkSearchStart);
            while (readInt() != chunkName)
            {
                int subSectionLength = readInt();
                if (subSectionLength < 0)
                {
                    return false;
                }
                stream.seek(stream.getStreamPosition() + subSectionLength);
            }
        }
        catch(IOException ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Reads four bytes as a little-endian int by shifting them in from the last byte down, e.g. 10
     * 00 00 00 gives 16; a short read throws.
     */
    private int readInt() throws IOException
    {
        byte[] buffer = new byte[4];
        if (stream.read(buffer, 0, buffer.length) != buffer.length)
        {
            throw new IOException(strings[1]);
        }
        int result = 0;
        for (int i = buffer.length - 1; i >= 0; i--)
        {
            result <<= 8;
            result |= buffer[i] & 0xff;
        }
        return result;
    }

    /**
     * Same little-endian assembly over two bytes; the cast makes values from 0x8000 up negative,
     * e.g. FF FF gives -1.
     */
    private short readShort() throws IOException
    {
        byte[] buffer = new byte[2];
        if (stream.read(buffer, 0, buffer.length) != buffer.length)
        {
            throw new IOException(strings[0]);
        }
        int result = 0;
        for (int i = buffer.length - 1; i >= 0; i--)
        {
            result <<= 8;
            result |= buffer[i] & 0xff;
        }
        return (short) result;

    }

    /**
     * Stays UNKNOWN, and the numeric fields stay 0, when the header fails to parse.
     */
    private WavCompression compression = WavCompression.UNKNOWN;
    private int channels;
    private int samplingRate;
    private int bytesPerSecond;
    private int blockAlignment;
    private short bitsPerSample;
    /**
     * Null unless the format chunk carries extra bytes that pass the check in parseHeader.
     */
    byte[] extraFormatBytes;

    @Override
    public WavCompression getCompression()
    {
        return compression;
    }

    private void setCompression(WavCompression compression)
    {
        this.compression = compression;
    }

    @Override
    public int getChannels()
    {
        return channels;
    }

    private void setChannels(int channels)
    {
        this.channels = channels;
    }

    @Override
    public int getSamplingRate()
    {
        return samplingRate;
    }

    private void setSamplingRate(int samplingRate)
    {
        this.samplingRate = samplingRate;
    }

    @Override
    public int getBytesPerSecond()
    {
        return bytesPerSecond;
    }

    private void setBytesPerSecond(int bytesPerSecond)
    {
        this.bytesPerSecond = bytesPerSecond;
    }

    @Override
    public int getBlockAlignment()
    {
        return blockAlignment;
    }

    private void setBlockAlignment(int blockAlignment)
    {
        this.blockAlignment = blockAlignment;
    }

    @Override
    public short getBitsPerSample()
    {
        return bitsPerSample;
    }

    private void setBitsPerSample(short bitsPerSample)
    {
        this.bitsPerSample = bitsPerSample;
    }

    @Override
    public byte[] getExtraFormatBytes()
    {
        // Returns the stored array itself, so a caller's changes to it are seen by this reader.
        return extraFormatBytes;
    }

    private void setExtraFormatBytes(byte[] extraFormatBytes)
    {
        this.extraFormatBytes = extraFormatBytes;
    }
    // <editor-fold defaultstate="collapsed" desc=" ====[ begin strings ]==== ">
    //****************************************************************************
    //**  STRINGS BEGIN
    //****************************************************************************
    /***************************************************************************
     * The string array contains strings used in this file. They are encoded to
     * hide them from casual inspection.
     **************************************************************************/
    private static final String[] strings;

    /**
     * Decodes this class's exception messages at class load by XOR-ing each character with one of
     * its own five masks, chosen by position modulo 5, then interning the result.
     */
    static
    {
        String[] encoded = new String[] { "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int mask;
                switch (pos % 5)
                {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    default:
                        mask = 88;
                }
                chars[pos] ^= mask;
            }
            strings[index] = new String(chars).intern();
        }
    }

    //****************************************************************************
    //**  STRINGS END
    //****************************************************************************
    // </editor-fold>
}
