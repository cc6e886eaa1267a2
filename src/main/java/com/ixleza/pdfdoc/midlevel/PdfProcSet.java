/*
 * Collects which procedure sets a content stream needs as four switches, all off at first, and
 * turns them into the name list that PdfResources writes as the ProcSet array.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The procedure sets of a resource dictionary (ProcSet): PDF always, Text and the image sets when set.
 */
public class PdfProcSet {
    private boolean text;
    private boolean imageB;
    private boolean imageC;
    private boolean imageI;

    public void setText(boolean value) {
        text = value;
    }

    public void setImageB(boolean value) {
        imageB = value;
    }

    public void setImageC(boolean value) {
        imageC = value;
    }

    public void setImageI(boolean value) {
        imageI = value;
    }

    /**
     * The names of the sets, in the order of the PDF reference.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        // PDF always comes first, even with every switch off; e.g. with Text and ImageC set the
        // list is [PDF, Text, ImageC].
        names.add("PDF");
        if (text) {
            names.add("Text");
        }
        if (imageB) {
            names.add("ImageB");
        }
        if (imageC) {
            names.add("ImageC");
        }
        if (imageI) {
            names.add("ImageI");
        }
        return names;
    }
}
