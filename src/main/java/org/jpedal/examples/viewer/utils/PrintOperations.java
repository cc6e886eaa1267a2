package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoder2;
import org.jpedal.gui.GuiHandler;

/**
 * Prints the open document on a printer chosen by the user.
 */
public interface PrintOperations {

    void print(PdfDecoder2 decode_pdf, GuiHandler gui, String selectedPrinter, String optionalVariables);
}
