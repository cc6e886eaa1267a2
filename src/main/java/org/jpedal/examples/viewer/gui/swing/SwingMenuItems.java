/*
 * Builds a menu bar with a Page menu and a View menu. Each item hands a fixed command ID to the
 * ActionRunner with a null argument. The enable methods reach Page items by position, so they
 * depend on the order of the add calls in the constructor.
 */
package org.jpedal.examples.viewer.gui.swing;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;
import org.jpedal.examples.viewer.gui.generic.GuiMenuItems;

/**
 * The viewer's menu bar: page moves and rotation, each item running its command.
 */
public class SwingMenuItems implements GuiMenuItems {

    private final JMenuBar menuBar = new JMenuBar();

    private final JMenu pageMenu = new JMenu("Page");

    private final JMenu viewMenu = new JMenu("View");

    private final ActionRunner runner;

    public SwingMenuItems(final ActionRunner runner) {
        this.runner = runner;
        add(pageMenu, "First page", 59);
        add(pageMenu, "Previous page", 58);
        add(pageMenu, "Next page", 57);
        add(pageMenu, "Last page", 60);
        add(pageMenu, "Go to page...", 61);
        add(viewMenu, "Rotate left", 50);
        add(viewMenu, "Rotate right", 51);
        menuBar.add(pageMenu);
        menuBar.add(viewMenu);
    }

    private void add(final JMenu menu, final String text, final int ID) {
        final JMenuItem item = new JMenuItem(text);
        // Each listener captures its own ID, so one shared runner serves every item.
        item.addActionListener(e -> runner.executeCommand(ID, null));
        menu.add(item);
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    @Override
    public void setBackNavigationButtonsEnabled(final boolean status) {
        // Items 0 and 1 are the first two added to Page. Reordering the constructor's add calls
        // changes which items these lines toggle.
        pageMenu.getItem(0).setEnabled(status);
        pageMenu.getItem(1).setEnabled(status);
    }

    @Override
    public void setForwardNavigationButtonsEnabled(final boolean status) {
        // Items 2 and 3 are the third and fourth Page items added in the constructor.
        pageMenu.getItem(2).setEnabled(status);
        pageMenu.getItem(3).setEnabled(status);
    }

    @Override
    public void setMultiPageEnabled(final boolean status) {
        // Turns off the whole Page menu, so its items can't be reached whatever their own enabled
        // state.
        pageMenu.setEnabled(status);
    }
}
