/*
 * Holds the actions a widget runs while its field's value changes; the list is made once, and
 * callers fill it.
 */
package com.ixleza.pdfdoc.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a form field's widget runs on events of the field, in the order they run.
 */
public class PdfAdditionalActions {
    /**
     * Final and never null; callers add to it directly.
     */
    private final List<PdfAction> onFieldValueChanging = new ArrayList<PdfAction>();

    /** The actions run while the field's value is being changed. */
    public List<PdfAction> getOnFieldValueChanging() {
        return onFieldValueChanging;
    }
}
