/*
 * Holds an output intent's S value, condition identifier and profile stream; the getters marked as
 * PDF properties are what gets read and written, and Type is fixed.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * An output intent: the condition's identifier and its ICC profile.
 */
public class OutputIntent extends DelayableObject {
    /**
     * Starts with this S value, so an intent built without calling setS still has one.
     */
    private String s = "GTS_PDFA1";
    private String outputConditionIdentifier;
    private PdfStream destOutputProfile;

    @PdfProperty(flags = 8)
    public final String getType() {
        return "OutputIntent";
    }

    @PdfProperty(flags = 8)
    public final String getS() {
        return s;
    }

    public final void setS(String value) {
        s = value;
    }

    @PdfProperty
    public final String getOutputConditionIdentifier() {
        return outputConditionIdentifier;
    }

    public final void setOutputConditionIdentifier(String value) {
        outputConditionIdentifier = value;
    }

    @PdfProperty(flags = 5)
    public final PdfStream getDestOutputProfile() {
        return destOutputProfile;
    }

    public final void setDestOutputProfile(PdfStream value) {
        destOutputProfile = value;
    }
}
