/*
 * Holds a document's form settings: the error and form flags, the options and the creator of form
 * components. dispose drops the creator and the options but leaves both flags as they were set.
 */
package org.jpedal.objects.acroforms;

import java.awt.image.BufferedImage;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.acroforms.creation.AcroFormCreator;
import org.jpedal.objects.acroforms.creation.AcroFormOptions;
import org.jpedal.objects.raw.PdfObject;

/**
 * form data of the document and its settings
 */
public class AcroFormData {

    private boolean ignoreErrors, formFlag;
    private AcroFormOptions options;
    private AcroFormCreator formCreator;

    /** the form mode: the creator of form components in use */
    public Object getFormMode() {
        // Null before setFormCreator is called and after dispose.
        return formCreator;
    }

    public void dispose() {
        formCreator = null;
        options = null;
    }

    public void setIgnoreErrors(final boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public void setOptions(final AcroFormOptions options) {
        this.options = options;
    }

    public void setFormFlag(final boolean formFlag) {
        this.formFlag = formFlag;
    }

    public void setFormCreator(final AcroFormCreator formCreator) {
        this.formCreator = formCreator;
    }

    /** an empty image of the form's size (only an outside forms class, found by a hidden name, draws here) */
    public BufferedImage drawFormImage(final PdfObject pdfObject, final ObjectStore currentPdfFile, final PdfObject XObject, final int width, final int height, final int pageNumber, final int imageCount, final float cropH) {
        // Every argument except width and height is ignored. Each side is raised to at least 1
        // because BufferedImage rejects zero or negative sizes, so width 0 and height 20 give a 1
        // by 20 transparent image.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }
}
