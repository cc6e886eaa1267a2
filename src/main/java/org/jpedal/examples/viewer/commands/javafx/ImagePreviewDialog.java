/*
 * Shows a modal JavaFX preview of a BufferedImage with a confirm button and a cancel button.
 * showPreview first calls the inherited prepareImage and then reads the static image. If an image
 * is present, it converts it to an FX image, sizes the dialog to it and shows it. If there is no
 * image, nothing is displayed. getImage and getImageCopy expose that same static image to other
 * classes in the package.
 */
package org.jpedal.examples.viewer.commands.javafx;

import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.CommandHandler;
import org.jpedal.examples.viewer.commands.generic.GenericImagePreview;
import org.jpedal.examples.viewer.gui.javafx.dialog.FXDialog;
import org.jpedal.gui.GuiHandler;

/**
 * Dialog that previews an image
 */
public class ImagePreviewDialog extends GenericImagePreview {	
	
	protected static final int BUTTON_WIDTH = 55;
	
	/**
	 * Open Image Preview dialog window
	 * @param commandHandler
	 * @param currentGUI
	 * @param decoder
	 */
	public static void showPreview(final CommandHandler commandHandler, final GuiHandler currentGUI, final PdfDecoder decoder) {

        // Must run before image is read below, because the null check depends on the state that
        // prepareImage leaves.
        prepareImage(commandHandler, currentGUI, decoder);

		final VBox root = new VBox();
		// The owner is the application's frame cast to Stage, and APPLICATION_MODAL blocks input
		// to every other window until the dialog closes.
		final FXDialog dialog = new FXDialog((Stage) currentGUI.getFrame(), Modality.APPLICATION_MODAL, root);
        dialog.setResizable(false);

		
		// When image is null the dialog is still built but never shown.
		if (image != null) {
			final ImageView imageView = new ImageView();
			// Passing null makes SwingFXUtils allocate a new WritableImage.
			imageView.setImage(SwingFXUtils.toFXImage(image, null));
			dialog.setWidth(imageView.getImage().getWidth());
			// The extra 50 leaves room for the button row, so a 400 by 300 image gives a 400 by
			// 350 dialog.
			dialog.setHeight(imageView.getImage().getHeight() + 50d);
			root.getChildren().add(imageView);
			final HBox hBox = new HBox();
			final Button button = new Button(strings[1]);
			final Button cancel = new Button(strings[0]);
			hBox.getChildren().addAll(button, cancel);
			hBox.setAlignment(Pos.BOTTOM_RIGHT);
			root.getChildren().add(hBox);
			button.setPrefWidth(BUTTON_WIDTH);
			// Both handlers receive the dialog instance.
			button.setOnAction(new ConfirmHandler(dialog));
			cancel.setPrefWidth(BUTTON_WIDTH);
			cancel.setOnAction(new CloseHandler(dialog));
			dialog.show();
		}
	}
	
	static BufferedImage getImage() {
		return image;
	}
	
	static BufferedImage getImageCopy() {
		// Returns the same object as getImage, so changes made through either reference affect
		// both.
		return image;
	}
	
	private static final String[] strings = unmask("", "");
	
	/** Reverses the XOR masking applied to the string constants */
	private static String[] unmask(final String... masked) {
		final int[] key = {62, 55, 46, 13, 13};
		final String[] plain = new String[masked.length];
		for (int i = 0; i < masked.length; i++) {
			final char[] chars = masked[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Each character is XORed with the key entry at its position modulo 5.
				chars[j] ^= key[j % key.length];
			}
			plain[i] = new String(chars).intern();
		}
		return plain;
	}
}
