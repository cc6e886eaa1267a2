/*
 * Lists the form field kinds as boxed Integer codes from 1 to 6.
 */
package org.jpedal.objects.acroforms.creation;

/**
 * creates form components; the form types
 */
public interface AcroFormCreator {

    Integer SINGLE_LINE_TEXT = 1, MULTI_LINE_TEXT = 2, SINGLE_LINE_PASSWORD = 3, MULTI_LINE_PASSWORD = 4, LIST = 5, COMBO_BOX = 6;
}
