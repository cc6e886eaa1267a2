/*
 * Decodes stream data read from a file. decode runs the filters in order, and each stage is an
 * inflate followed by unpredict, with its output fed to the next stage. Only Flate is accepted;
 * any other filter name throws a PdfException.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Undoes the filters of a stream's data: FlateDecode with the PNG and TIFF predictors.
 */
final class StreamDecoder {
    private StreamDecoder() {
    }

    static byte[] decode(byte[] data, PdfObject filter, PdfObject parms) {
        if (filter == null) {
            return data;
        }
        PdfArray filters = filter instanceof PdfArray ? (PdfArray) filter : new PdfArray(filter);
        for (int i = 0; i < filters.length(); i++) {
            // With an array of parameters, entry i belongs to filter i; a single dictionary
            // applies to every filter.
            PdfObject p = parms instanceof PdfArray ? ((PdfArray) parms).get(i) : parms;
            String name = ((PdfName) filters.get(i)).getValue();
            if (!name.equals("FlateDecode") && !name.equals("Fl")) {
                throw new PdfException("Unsupported filter: " + name);
            }
            // Parameters that are not a dictionary count as none, so no predictor is undone.
            data = unpredict(inflate(data), p instanceof PdfDictionary ? (PdfDictionary) p : null);
        }
        return data;
    }

    static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Zero output while the inflater wants more input or a dictionary means the data
                // ended early; whatever was inflated so far is returned.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new PdfException("Bad Flate data: " + e.getMessage());
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static int param(PdfDictionary parms, String key, int dflt) {
        PdfObject v = parms.get(key);
        return v instanceof PdfNumber ? ((PdfNumber) v).getIValue() : dflt;
    }

    static byte[] unpredict(byte[] data, PdfDictionary parms) {
        int predictor = parms == null ? 1 : param(parms, "Predictor", 1);
        if (predictor < 2) {
            return data;
        }
        // Bytes per pixel, at least one: Colors 3 and BitsPerComponent 8 give (24 + 7) / 8 = 3.
        int bpp = Math.max(1, (param(parms, "Colors", 1) * param(parms, "BitsPerComponent", 8) + 7) / 8);
        // Row length in bytes, rounded up: 3 colors, 8 bits and 4 columns give (96 + 7) / 8 = 12;
        // 1 color, 1 bit and 10 columns give 2.
        int rowLen = (param(parms, "Colors", 1) * param(parms, "BitsPerComponent", 8) * param(parms, "Columns", 1) + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] prev = new byte[rowLen];
        if (predictor == 2) {
            for (int r = 0; r + rowLen <= data.length; r += rowLen) {
                for (int i = bpp; i < rowLen; i++) {
                    // TIFF predictor: each byte adds the byte one pixel to its left, which is
                    // already restored; the sum wraps modulo 256.
                    data[r + i] += data[r + i - bpp];
                }
            }
            return data;
        }
        // Each PNG row is a type byte plus rowLen data bytes, so a row needs rowLen + 1 bytes; a
        // shorter tail is dropped.
        for (int r = 0; r + rowLen < data.length; r += rowLen + 1) {
            // The type byte is read as signed, so a type above 127 falls to default, like any
            // unknown type, and the row is left unchanged.
            int type = data[r];
            byte[] row = new byte[rowLen];
            System.arraycopy(data, r + 1, row, 0, rowLen);
            for (int i = 0; i < rowLen; i++) {
                int left = i >= bpp ? row[i - bpp] & 0xff : 0;
                int up = prev[i] & 0xff;
                int upLeft = i >= bpp ? prev[i - bpp] & 0xff : 0;
                switch (type) {
                case 1: row[i] += left; break;
                case 2: row[i] += up; break;
                case 3: row[i] += (left + up) / 2; break;
                case 4:
                    int pa = Math.abs(up - upLeft), pb = Math.abs(left - upLeft), pc = Math.abs(left + up - 2 * upLeft);
                    // Paeth: picks whichever of left, up and upLeft is nearest to left + up -
                    // upLeft, with ties going to left, then up.
                    row[i] += pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
                    break;
                default: break;
                }
            }
            out.write(row, 0, rowLen);
            prev = row;
        }
        return out.toByteArray();
    }
}
