/*
 * Carries a target PDF version and five switches that start false. The version is fixed at
 * construction and has no setter. The class only stores these values; code elsewhere reads them
 * through the getters.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The rules a written document follows: its PDF version, a document ID, the colour policy with its output
 * intent, information matching the XMP metadata, embedded fonts.
 */
public class DocumentDescriptor {
    /**
     * A decimal version number in the same form as the PdfProperty versions, e.g. 1.4.
     */
    private double pdfVersion;
    private boolean enforceDocumentID;
    private boolean makeOutputIntentAnICCColorSpace;
    private boolean pdfDocumentInformationMustMatchXMP;
    private boolean visibleFontsMustBeEmbedded;
    private boolean enforceColorProfileSettings;

    public DocumentDescriptor(double pdfVersion) {
        this.pdfVersion = pdfVersion;
    }

    public double getPdfVersion() {
        return pdfVersion;
    }

    public boolean getEnforceDocumentID() {
        return enforceDocumentID;
    }

    public void setEnforceDocumentID(boolean value) {
        enforceDocumentID = value;
    }

    public boolean getMakeOutputIntentAnICCColorSpace() {
        return makeOutputIntentAnICCColorSpace;
    }

    public void setMakeOutputIntentAnICCColorSpace(boolean value) {
        makeOutputIntentAnICCColorSpace = value;
    }

    public boolean getPdfDocumentInformationMustMatchXMP() {
        return pdfDocumentInformationMustMatchXMP;
    }

    public void setPdfDocumentInformationMustMatchXMP(boolean value) {
        pdfDocumentInformationMustMatchXMP = value;
    }

    public boolean getVisibleFontsMustBeEmbedded() {
        return visibleFontsMustBeEmbedded;
    }

    public void setVisibleFontsMustBeEmbedded(boolean value) {
        visibleFontsMustBeEmbedded = value;
    }

    public boolean getEnforceColorProfileSettings() {
        return enforceColorProfileSettings;
    }

    public void setEnforceColorProfileSettings(boolean value) {
        enforceColorProfileSettings = value;
    }
}
