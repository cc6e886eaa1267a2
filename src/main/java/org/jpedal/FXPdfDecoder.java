package org.jpedal;

import javafx.scene.layout.Pane;

/**
 * The decoder as a JavaFX node, as the JavaFX print path sees it (PrintController.printPage, which nothing calls):
 * decode a page, wait for it, show it in the node.
 */
public abstract class FXPdfDecoder extends Pane implements PdfDecoder2 {

    public abstract void waitForDecodingToFinish();

    public abstract void updatePageDisplay(int page);
}
