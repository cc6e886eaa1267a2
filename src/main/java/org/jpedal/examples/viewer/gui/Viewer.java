/*
 * Builds the viewer's Swing window and acts as the GuiHandler through which commands reach the
 * decoder, values, settings, toolbar, menus and dialogs. The constructor wraps the decoder in a
 * scroll pane inside a split pane. setupGUI must run next: it adds the toolbar, menus and status
 * bar, shows the frame, and stores the command handler that openFiles later uses. showPageFrame
 * places the split pane in an internal frame on the desktop, and setupFX can swap its right side
 * for a JavaFX scene. Swing changes go through onEventThread, which blocks the caller until they
 * are done.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jpedal.PdfDecoderImpl;
import org.jpedal.examples.viewer.CommandHandler;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.generic.GuiButtons;
import org.jpedal.examples.viewer.gui.generic.GuiMenuItems;
import org.jpedal.examples.viewer.gui.popups.PrintSettingsDialog;
import org.jpedal.examples.viewer.gui.swing.SwingMenuItems;
import org.jpedal.examples.viewer.utils.PrintState;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.jpedal.gui.GuiHandler;

/**
 * The viewer's main window: toolbar and menus, a desktop pane whose frame holds the split pane
 * (left the search panel's place, right the decoder in a scroll pane), and a status bar.
 */
public class Viewer implements GuiHandler {

    private final JFrame frame = new JFrame("Viewer");

    private final JDesktopPane desktop = new JDesktopPane();

    /**
     * Null until showPageFrame first runs; replaced with a new frame if the user closes the old
     * one.
     */
    private JInternalFrame pageFrame;

    private final JScrollPane scrollPane;

    /**
     * Every page frame shares this pane. Its left side is a placeholder panel, and its right side
     * is the scroll pane, or the JavaFX panel once setupFX has run.
     */
    private final JSplitPane displayPane;

    private final JLabel statusBar = new JLabel(" ");

    private final ViewerToolBar toolBar = new ViewerToolBar();

    /**
     * Built in setupGUI and null before then, which is also what getMenuItems returns until that
     * point.
     */
    private SwingMenuItems menuItems;

    private final PdfDecoderImpl decoder;

    private final Values values;

    private final PropertiesFile properties;

    /**
     * Set by setupGUI. openFiles passes it to FileOpenTask, so calling openFiles earlier passes
     * null.
     */
    private CommandHandler commands;

    /**
     * Starts true; only setScaleToFit changes it.
     */
    private boolean scaleToFit = true;

    /**
     * setupFX sets splitPane, defaultView and pageList on the FX application thread, and all three
     * stay null until that task has run.
     */
    private SplitPane splitPane;

    private Node defaultView;

    private ListView<Integer> pageList;

    private JList results;

    /**
     * The last dialog from showPrintDialog, which showDialog returns; null until the first print.
     */
    private PrintSettingsDialog printDialog;

    public Viewer(final PdfDecoderImpl decoder, final Values values, final PropertiesFile properties) {
        this.decoder = decoder;
        this.values = values;
        this.properties = properties;
        scrollPane = new JScrollPane(decoder);
        displayPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), scrollPane);
        // The initial divider location, in pixels, is read from the settings.
        displayPane.setDividerLocation(properties.getValue(1));
    }

    /**
     * build the window with its toolbar buttons and menus, and show it (on the event thread)
     */
    public void setupGUI(final CommandHandler commands) {
        this.commands = commands;
        final ButtonHelper buttonHelper = new ButtonHelper(commands);
        toolBar.createButtons(true);
        // Each row holds a label, an icon name and a command ID. For example, {"Fit", "fit", "9"}
        // loads org/jpedal/examples/viewer/res/fit.gif and runs command 9.
        final String[][] buttons = {{"Open", "open", "1"}, {"First", "start", "59"}, {"Back", "back", "58"},
                {"Next", "forward", "57"}, {"Last", "end", "60"}, {"Go to", "goto", "61"},
                {"Zoom out", "zoomout", "10"}, {"Zoom in", "zoomin", "6"}, {"Fit", "fit", "9"},
                {"Rotate left", "rotateleft", "50"}, {"Rotate right", "rotateright", "51"},
                {"Search", "search", "13"}, {"Print", "print", "14"}, {"Help", "help", "29"}};
        for (final String[] button : buttons) {
            toolBar.addButton(0, button[0], "org/jpedal/examples/viewer/res/" + button[1] + ".gif",
                    Integer.parseInt(button[2]), commands, this, buttonHelper, null, null);
        }
        // Runs after the last addButton so that it sees the full set of buttons.
        toolBar.checkSeparators();
        menuItems = new SwingMenuItems(commands);

        final JPanel linkPanel = new JPanel();
        linkPanel.setPreferredSize(new Dimension(16, 16));
        linkPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // Small bevelled panel at the right end of the status bar; PanelLinkMouseListener handles
        // its mouse events.
        linkPanel.addMouseListener(new PanelLinkMouseListener(this, linkPanel));
        final JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusBar, BorderLayout.CENTER);
        statusPanel.add(linkPanel, BorderLayout.EAST);

        frame.setJMenuBar(menuItems.getMenuBar());
        frame.getContentPane().add(toolBar.getToolBar(), BorderLayout.NORTH);
        frame.getContentPane().add(desktop, BorderLayout.CENTER);
        frame.getContentPane().add(statusPanel, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setSize(1000, 700);
        // The frame is shown before showPageFrame because that method sizes the page frame to the
        // desktop's current width and height.
        frame.setVisible(true);
        showPageFrame("");
        updatePageControls();
    }

    /**
     * open the files, one after another, away from the event thread
     */
    public void openFiles(final List<String> files) {
        // Needs setupGUI to have stored the command handler. The task works through the files on
        // its own thread, started here.
        new FileOpenTask(new FileOpenContext(commands, this, values), files).start();
    }

    /**
     * show the page frame under this title, making a new one if the last was closed
     */
    public void showPageFrame(final String title) {
        onEventThread(() -> {
            // A closed JInternalFrame cannot be shown again, so a new one is built around the same
            // display pane. An open frame only gets the new title.
            if (pageFrame == null || pageFrame.isClosed()) {
                pageFrame = new JInternalFrame(title, true, true, true, true);
                pageFrame.setContentPane(displayPane);
                desktop.add(pageFrame);
                pageFrame.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
                pageFrame.setVisible(true);
                try {
                    // Maximising fills the desktop. A veto is printed and leaves the frame at the
                    // desktop bounds set above.
                    pageFrame.setMaximum(true);
                } catch (final PropertyVetoException e) {
                    System.err.println(e);
                }
            } else {
                pageFrame.setTitle(title);
            }
            // Lays the desktop out again so that a new or retitled frame appears.
            desktop.validate();
        });
    }

    /**
     * JavaFX side: the page frame shows a JavaFX split pane, left the page list, right the view
     * (at first the given default view); the pane is made on the FX application thread
     */
    public void setupFX(final Node view) {
        final JFXPanel fxPanel = new JFXPanel();
        // The JFXPanel replaces the scroll pane on the Swing side, while its scene has to be built
        // on the FX application thread below.
        onEventThread(() -> displayPane.setRightComponent(fxPanel));
        Platform.runLater(() -> {
            pageList = new ListView<>();
            pageList.setMaxWidth(200);
            defaultView = view;
            splitPane = new SplitPane(pageList, view);
            // The page list starts at 15% of the width and can grow to at most 200 pixels, the
            // limit set by setMaxWidth.
            splitPane.setDividerPositions(0.15);
            fxPanel.setScene(new Scene(splitPane));
        });
    }

    public SplitPane getSplitPane() {
        return splitPane;
    }

    public Node getDefaultView() {
        return defaultView;
    }

    /**
     * Uses pageList, so setupFX's FX task must have run first. Because the node is in a live
     * scene, the call must also come from the FX application thread.
     */
    public void setNavigationState(final boolean visible, final boolean enabled) {
        pageList.setVisible(visible);
        pageList.setDisable(!enabled);
    }

    public void setToolbarState(final boolean visible, final boolean enabled) {
        // Queued with invokeLater, so unlike onEventThread the caller does not wait for the
        // change.
        SwingUtilities.invokeLater(() -> {
            toolBar.setVisible(visible);
            toolBar.setEnabled(enabled);
        });
    }

    public void setPageList(final int[] pages) {
        // Boxes the page numbers for the ListView and replaces any earlier list. For example, {1,
        // 2, 5} shows three rows: 1, 2 and 5.
        final Integer[] items = new Integer[pages.length];
        for (int i = 0; i < pages.length; i++) {
            items[i] = pages[i];
        }
        pageList.setItems(FXCollections.observableArrayList(items));
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    /**
     * On the event thread the task runs at once, because invokeAndWait may not be called from that
     * thread. From any other thread the caller waits until the task has run there. An
     * interruption, or an exception thrown by the task, becomes IllegalStateException.
     */
    private static void onEventThread(final Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (final InterruptedException | InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public PdfDecoderImpl getDecoder() {
        return decoder;
    }

    @Override
    public Values getValues() {
        return values;
    }

    @Override
    public PropertiesFile getSettings() {
        return properties;
    }

    @Override
    public ClassLoader getResources() {
        return getClass().getClassLoader();
    }

    /**
     * the desktop pane that holds the page frame
     */
    @Override
    public Object getFrame() {
        return desktop;
    }

    @Override
    public Object getDisplayPane() {
        return displayPane;
    }

    @Override
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public GuiButtons getButtons() {
        return toolBar;
    }

    @Override
    public GuiMenuItems getMenuItems() {
        return menuItems;
    }

    @Override
    public void setScrollPolicy(final ScrollPolicy policy) {
        // Each constant changes only its own bar, and HORIZONTAL_AS_NEEDED is handled by the
        // default branch. A null policy throws NullPointerException at the switch.
        switch (policy) {
            case VERTICAL_NEVER:
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                break;
            case HORIZONTAL_NEVER:
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                break;
            case VERTICAL_AS_NEEDED:
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                break;
            default:
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
    }

    @Override
    public void setScaleToFit(final boolean fit) {
        scaleToFit = fit;
    }

    @Override
    public float getScaling() {
        return decoder.getScaling();
    }

    /**
     * button states and the status bar after a page change
     */
    @Override
    public void updatePageControls() {
        onEventThread(() -> {
            // Buttons are updated even when no file is open, but the status text only when one is.
            toolBar.updateButtonStates(this);
            if (decoder.isOpen()) {
                // At page 3 of 10 with scaling 1.25 this reads "Page 3 of 10  125%".
                setStatusMessage("Page " + values.getCurrentPage() + " of " + values.getPageCount()
                        + "  " + Math.round(decoder.getScaling() * 100) + "%");
            }
        });
    }

    @Override
    public void setStatusMessage(final String message) {
        onEventThread(() -> statusBar.setText(message));
    }

    @Override
    public void updateStatus(final String message, final int progress) {
        // "Loading" with progress 40 becomes "Loading 40%".
        setStatusMessage(message + ' ' + progress + '%');
    }

    @Override
    public void showMessage(final String message) {
        showMessageDialog(message);
    }

    @Override
    public void showMessageDialog(final String message) {
        onEventThread(() -> JOptionPane.showMessageDialog(frame, message));
    }

    @Override
    public void showMessageDialog(final Object message, final String title, final int type) {
        onEventThread(() -> JOptionPane.showMessageDialog(frame, message, title, type));
    }

    @Override
    public int showConfirmDialog(final String message, final String title, final int optionType, final int messageType) {
        // A one-element array carries the answer out of the lambda. onEventThread has finished the
        // dialog before the answer is read.
        final int[] answer = new int[1];
        onEventThread(() -> answer[0] = JOptionPane.showConfirmDialog(frame, message, title, optionType, messageType));
        return answer[0];
    }

    /**
     * the print settings chosen in the last print dialog
     */
    @Override
    public Object showDialog(final int id, final String args) {
        // Null for any other ID, and also for PRINT_DIALOG before the first print dialog.
        return id == PrintState.PRINT_DIALOG ? printDialog : null;
    }

    /**
     * modal print settings; args may give the pages (such as 2-3)
     */
    @Override
    public Object showPrintDialog(final String[] printers, final String args) {
        // The dialog is modal, so setVisible(true) returns only once Print or Cancel is pressed,
        // and onEventThread waits for that. The returned dialog therefore holds the final choices.
        onEventThread(() -> {
            printDialog = new PrintSettingsDialog(frame, printers, args);
            printDialog.setVisible(true);
        });
        return printDialog;
    }

    @Override
    public void setResults(final JList results) {
        this.results = results;
    }

    /**
     * this window has one view: nothing to switch to
     */
    @Override
    public void switchView(final int from, final int to) {
    }

    /**
     * close the page view that could not be set up in the decoder panel (from and to name the view
     * modes, as in switchView); the decoder panel goes on showing the page itself
     */
    @Override
    public void closeViewer(final int from, final int to) {
        // Removes every child component of the decoder panel, then lays it out again and repaints
        // so the removal shows.
        decoder.removeAll();
        decoder.revalidate();
        decoder.repaint();
    }
}
