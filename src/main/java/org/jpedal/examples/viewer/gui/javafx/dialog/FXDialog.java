/*
 * Builds a JavaFX stage around the given content. Owner and modality are set in the constructor
 * because JavaFX accepts them only before the stage is first shown. A null owner leaves the stage
 * unowned, and the sized variant sets width and height afterwards.
 */
package org.jpedal.examples.viewer.gui.javafx.dialog;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Dialog window of the JavaFX viewer showing the given content.
 */
public class FXDialog extends Stage {

    public FXDialog(final Stage owner, final Modality modality, final Parent content) {
        if (owner != null) {
            initOwner(owner);
        }
        initModality(modality);
        setScene(new Scene(content));
    }

    public FXDialog(final Stage owner, final Modality modality, final Parent content, final int width, final int height) {
        this(owner, modality, content);
        setWidth(width);
        setHeight(height);
    }
}
