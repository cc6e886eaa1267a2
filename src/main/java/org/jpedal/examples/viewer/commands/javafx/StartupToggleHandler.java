package org.jpedal.examples.viewer.commands.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.jpedal.examples.viewer.utils.PropertiesFile;

/**
 * Stores the state of the startup check box in the properties
 */
final class StartupToggleHandler implements EventHandler<ActionEvent> {
	
	final PropertiesFile settings;
	
	private static final String settingKey = unmask("");
	
	StartupToggleHandler(PropertiesFile settings) {
		this.settings = settings;
	}
	
	@Override
	public void handle(final ActionEvent event) {
		settings.setValue(settingKey, String.valueOf(RandomTipDialog.getStartupCheckBox().isSelected()));
	}
	
	/** Reverses the XOR masking applied to the string constant */
	private static String unmask(final String masked) {
		final int[] key = {66, 54, 106, 8, 72};
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= key[i % key.length];
		}
		return new String(chars).intern();
	}
}
