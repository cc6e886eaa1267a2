/*
 * Keeps the status display in step with a progress popup by polling it about every 500 ms for as
 * long as the popup reports itself active. On the JavaFX application thread it writes the progress
 * straight to the GuiHandler; on any other thread it queues a PageUpdater built from this
 * refresher with Platform.runLater. The popup and handler are shared fields set once in the
 * constructor.
 */
package org.jpedal.examples.viewer.commands.javafx;

import javafx.application.Platform;

import org.jpedal.examples.viewer.gui.popups.ProgressPopup;
import org.jpedal.gui.GuiHandler;
import org.jpedal.utils.Log;

/**
 * Thread that periodically passes the popup's state to the GUI while the popup is active
 */
final class FxPopupRefresher extends Thread {
	
	final ProgressPopup popup;
	
	final GuiHandler statusDisplay;
	
	FxPopupRefresher(final ProgressPopup popup, final GuiHandler statusDisplay) {
		this.popup = popup;
		this.statusDisplay = statusDisplay;
	}
	
	@Override
	public void run() {
		// Activity is checked only at the top of each pass, so one more update can be sent after
		// the popup stops being active.
		while (popup.isActive()) {
			if (Platform.isFxApplicationThread()) {
				statusDisplay.updateStatus(strings[0], popup.getProgress());
			} else {
				Platform.runLater(new PageUpdater(this));
			}
			// InterruptedException is caught like any other exception, so interrupting the thread
			// does not end the loop; only an inactive popup does.
			try {
				Thread.sleep(500);
			} catch (final Exception e) {
				if (Log.isEnabled()) {
					Log.write(strings[1] + e);
				}
			}
		}
	}
	
	/**
	 * Built once during class initialisation and read by index in run.
	 */
	static final String[] strings = unmask("", "");
	
	/** Reverses the XOR masking applied to the string constants */
	private static String[] unmask(final String... masked) {
		final int[] key = {62, 120, 90, 34, 112};
		final String[] plain = new String[masked.length];
		for (int i = 0; i < masked.length; i++) {
			final char[] chars = masked[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Each character is XORed with the key entry at its position modulo 5, so
				// character 7 uses key[2].
				chars[j] ^= key[j % key.length];
			}
			plain[i] = new String(chars).intern();
		}
		return plain;
	}
}
