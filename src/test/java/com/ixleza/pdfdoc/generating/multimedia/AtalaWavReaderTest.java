/*
 * Writes small RIFF/WAVE files into a temporary folder with a little-endian ByteBuffer and checks
 * what AtalaWavReader parses from them: format fields, optional extra format bytes and a stream
 * over the data chunk. The helper can put a LIST chunk before fmt, so the reader has to skip
 * unrelated chunks to find it. A file whose header is not RIFF shows the reader leaving its fields
 * at their defaults.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J18: WAV files written here read back (format fields, extra format bytes, data chunk)
 */
class AtalaWavReaderTest {

    @TempDir
    File dir;

    /** a RIFF/WAVE file: an optional LIST chunk, the fmt chunk (with cbSize and extra bytes if given), the data */
    private AtalaWavReader wav(int tag, int channels, int rate, int bits, byte[] extra, boolean list, byte[] data)
            throws Exception {
        // 16 bytes of basic format fields; with extra bytes, add 2 for the cbSize count plus the
        // bytes themselves, so 2 extra bytes give 20.
        int fmtSize = extra == null ? 16 : 18 + extra.length;
        // The capacity is 12 for the RIFF header, 12 for the optional LIST chunk (8 header plus 4
        // for INFO), 8 for the fmt header, then the fmt body, 8 for the data header and the
        // samples; the writes below fill it exactly.
        ByteBuffer b = ByteBuffer.allocate(12 + (list ? 12 : 0) + 8 + fmtSize + 8 + data.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8-byte header.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
        if (list) {
            // A LIST size of 4 covers only the INFO tag, so the chunk has no subchunks.
            b.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
        }
        // Block alignment is bytes per sample frame: 2 channels of 16 bits give 4, and bytes per
        // second is rate times that, 44100 * 4 = 176400.
        int align = channels * bits / 8;
        b.put("fmt ".getBytes()).putInt(fmtSize).putShort((short) tag).putShort((short) channels).putInt(rate)
                .putInt(rate * align).putShort((short) align).putShort((short) bits);
        if (extra != null) {
            b.putShort((short) extra.length).put(extra);
        }
        b.put("data".getBytes()).putInt(data.length).put(data);
        // Named by how many files the folder already holds, so several files written in one test
        // never overwrite each other.
        File f = new File(dir, "t" + dir.list().length + ".wav");
        Files.write(f.toPath(), b.array());
        return new AtalaWavReader(new FileImageInputStream(f));
    }

    @Test
    void pcmMonoStereoAndExtraFormatBlock() throws Exception {
        AtalaWavReader mono = wav(1, 1, 8000, 8, null, false, new byte[] {1, 2, 3});
        assertEquals(WavCompression.PCM, mono.getCompression());
        assertEquals(1, mono.getChannels());
        assertEquals(8000, mono.getSamplingRate());
        assertEquals(8000, mono.getBytesPerSecond());
        assertEquals(1, mono.getBlockAlignment());
        assertEquals(8, mono.getBitsPerSample());
        assertNull(mono.getExtraFormatBytes());
        ImageInputStream data = mono.getDataStream();
        // The stream is limited to the data chunk's 3 bytes: a 4-byte read returns 3, the last
        // array element stays 0, and the next read gives -1.
        assertEquals(3, data.length());
        byte[] read = new byte[4];
        assertEquals(3, data.read(read));
        assertArrayEquals(new byte[] {1, 2, 3, 0}, read);
        assertEquals(-1, data.read());

        // the fmt chunk found behind another chunk
        AtalaWavReader stereo = wav(1, 2, 44100, 16, null, true, new byte[] {9, 8, 7, 6});
        assertEquals(2, stereo.getChannels());
        assertEquals(176400, stereo.getBytesPerSecond());
        assertEquals(4, stereo.getBlockAlignment());
        assertEquals(16, stereo.getBitsPerSample());
        // The first data byte is 9, proving the stream starts at the data chunk even with LIST
        // present.
        assertEquals(9, stereo.getDataStream().readUnsignedByte());

        // Format tag 0x11 maps to IMAADPCM; its two extra bytes follow cbSize in the fmt chunk and
        // come back unchanged.
        AtalaWavReader adpcm = wav(0x11, 1, 22050, 4, new byte[] {(byte) 0xf9, 0x01}, false, new byte[] {5});
        assertEquals(WavCompression.IMAADPCM, adpcm.getCompression());
        assertArrayEquals(new byte[] {(byte) 0xf9, 0x01}, adpcm.getExtraFormatBytes());
        assertEquals(5, adpcm.getDataStream().read());
    }

    @Test
    void notRiffLeavesFieldsUnset() throws Exception {
        File f = new File(dir, "x.wav");
        // RIFX in place of RIFF, with a zero size; the compression stays UNKNOWN and the channel
        // count 0.
        Files.write(f.toPath(), new byte[] {'R', 'I', 'F', 'X', 0, 0, 0, 0});
        AtalaWavReader r = new AtalaWavReader(new FileImageInputStream(f));
        assertEquals(WavCompression.UNKNOWN, r.getCompression());
        assertEquals(0, r.getChannels());
    }
}
