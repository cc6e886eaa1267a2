/*
 * Exposes the format fields of a WAV source and an image input stream over its sample data.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import javax.imageio.stream.ImageInputStream;

public interface WavReader
{
    ImageInputStream getDataStream();

    WavCompression getCompression();

    int getChannels();

    int getSamplingRate();

    int getBytesPerSecond();

    int getBlockAlignment();

    short getBitsPerSample();

    byte[] getExtraFormatBytes();
}
