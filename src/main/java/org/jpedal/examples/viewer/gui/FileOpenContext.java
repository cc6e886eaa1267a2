/*
 * Bundles the file-loading command handler, the window and the viewer values in final fields set
 * once, so FileOpenTask receives them as a single argument.
 */
package org.jpedal.examples.viewer.gui;

import org.jpedal.examples.viewer.CommandHandler;
import org.jpedal.examples.viewer.Values;
import org.jpedal.gui.GuiHandler;

/**
 * What FileOpenTask works with: the loader that opens a file, the window, and the viewer's values.
 */
class FileOpenContext {

    final CommandHandler loader;

    final GuiHandler gui;

    final Values fileValues;

    FileOpenContext(final CommandHandler loader, final GuiHandler gui, final Values fileValues) {
        this.loader = loader;
        this.gui = gui;
        this.fileValues = fileValues;
    }
}
