/*
 * One-method contract for printing: implementations get the decoder, the GUI, the chosen printer
 * name and a further string.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoder;
import org.jpedal.gui.GuiHandler;

/**
 * Prints the open document on a printer chosen by the user.
 */
public interface PrintOperations {

    void print(PdfDecoder decode_pdf, GuiHandler gui, String selectedPrinter, String optionalVariables);
}
