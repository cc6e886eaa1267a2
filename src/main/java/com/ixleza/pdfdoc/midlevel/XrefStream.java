package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A cross-reference stream: its entries (W and Index, Flate with predictors) and its dictionary as the trailer.
 */
public class XrefStream {
    private XrefTable2 table;
    private PdfTrailer trailer;

    public XrefTable2 getMLPdfXrefTable() {
        return table;
    }

    public PdfTrailer getMLPdfTrailer() {
        return trailer;
    }

    private static int intAt(PdfArray a, int i) {
        return ((PdfNumber) a.get(i)).getIValue();
    }

    public static XrefStream createFrom(PdfDictionary dict, ImageInputStream stream, boolean isFirst) throws IOException {
        if (!dict.getIsStream()) {
            throw new PdfParseException("Cross-reference object is not a stream");
        }
        byte[] data = StreamDecoder.decode(dict.readStreamData(), dict.get("Filter"), dict.get("DecodeParms"));
        PdfArray w = (PdfArray) dict.get("W");
        int size = ((PdfNumber) dict.get("Size")).getIValue();
        PdfArray index = dict.get("Index") instanceof PdfArray ? (PdfArray) dict.get("Index")
                : new PdfArray(new PdfNumber(0), new PdfNumber(size));
        int[] widths = {intAt(w, 0), intAt(w, 1), intAt(w, 2)};
        XrefStream xs = new XrefStream();
        xs.table = new XrefTable2();
        xs.table.setFromXrefStream(true);
        int pos = 0;
        for (int s = 0; s + 1 < index.length(); s += 2) {
            int first = intAt(index, s);
            for (int i = 0; i < intAt(index, s + 1) && pos < data.length; i++) {
                long[] f = new long[3];
                for (int k = 0; k < 3; k++) {
                    for (int b = 0; b < widths[k]; b++) {
                        f[k] = f[k] << 8 | data[pos++] & 0xff;
                    }
                }
                long type = widths[0] == 0 ? 1 : f[0];
                ObjectReference ref;
                if (type == 2) {
                    ref = new ObjectReference(first + i, f[2], 0);
                    ref.setStreamID((int) f[1]);
                } else {
                    ref = new ObjectReference(first + i, f[1], (int) f[2]);
                    ref.setIsFree(type == 0);
                }
                xs.table.add(ref);
            }
        }
        xs.trailer = PdfTrailer.createFrom(dict, isFirst);
        return xs;
    }
}
