/*
 * Keeps every installed plug-in in one static list shared by the whole program. Installing the
 * same plug-in twice adds it twice.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.util.ArrayList;
import java.util.List;

/**
 * Swing plug-ins installed in the viewer
 */
public class SwingSupport {

    private static final List<SwingPlugin> plugins = new ArrayList<>();

    public static void install(final SwingPlugin plugin) {
        plugins.add(plugin);
    }
}
