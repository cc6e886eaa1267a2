/*
 * Holds the viewer's toolbar and the buttons it can show, keyed by integer IDs. createButtons must
 * run first: it makes one SwingButton per field and styles the toolbar. addButton then fetches
 * those same instances through getButton, attaches listeners and icons, and places them on this
 * toolbar or on the given side or top bar. The enable methods switch groups of buttons,
 * updateButtonStates derives page-based states, and checkSeparators tidies separators, while the
 * shared ButtonGroup of menu items is read in insertion order.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jpedal.display.DisplayRegion;
import org.jpedal.examples.viewer.gui.generic.ActionRunner;
import org.jpedal.examples.viewer.gui.generic.GuiButton;
import org.jpedal.examples.viewer.gui.generic.GuiButtons;
import org.jpedal.examples.viewer.gui.swing.SwingButton;
import org.jpedal.gui.GuiHandler;

/**
 * Creates/deletes and acts on toolbar buttons
 */
public class ViewerToolBar implements GuiButtons {

    /**
     * Created with the object, so configureToolBar and addButton can use it; releaseComponents
     * sets it to null, after which the toolbar methods throw NullPointerException.
     */
    private JToolBar toolBar = new JToolBar();

    /**
     * Filled by callers through getButtonGroup; element order matters, since the first item is
     * kept enabled and setSelectedView counts views from 1 by position.
     */
    ButtonGroup buttonGroup = new ButtonGroup();

    //buttons for toolbar and menu
    private GuiButton

            helpButton, backButton, forwardButton, thumbnailButton,

            zoomOutButton, zoomInButton,
            fitButton,
            openButton,
            searchButton,

    //page forward/back
    pageDownButton,
            pageUpButton,

    //goto start and end of file
    firstPageButton,
            lastPageButton,

    //goto page
    goToPageButton,

    //rotation buttons
    rotateLeftButton,
            rotateRightButton,
            flipButton,

    //cursor buttons
    cursorButton,
    textSelectButton,
    marqueeButton;

    /**
     * Set by createButtons; while false, setPageButtonsEnabled does nothing.
     */
    private boolean advancedMenus;

    /**
     * Replaces all twenty buttons with fresh SwingButtons, so after a repeat call the new buttons
     * carry none of the listeners or icons addButton gave the old ones.
     */
    public void createButtons(final boolean advancedMenus) {

        this.advancedMenus = advancedMenus;

        this.forwardButton = new SwingButton();
        this.backButton = new SwingButton();
        this.thumbnailButton = new SwingButton();
        this.rotateLeftButton = new SwingButton();
        this.rotateRightButton = new SwingButton();
        this.flipButton = new SwingButton();
        this.cursorButton = new SwingButton();
        this.textSelectButton = new SwingButton();
        this.marqueeButton = new SwingButton();
        this.searchButton = new SwingButton();
        this.pageDownButton = new SwingButton();
        this.pageUpButton = new SwingButton();
        this.firstPageButton = new SwingButton();
        this.lastPageButton = new SwingButton();
        this.goToPageButton = new SwingButton();
        this.zoomOutButton = new SwingButton();
        this.zoomInButton = new SwingButton();
        this.fitButton = new SwingButton();
        this.openButton = new SwingButton();
        this.helpButton = new SwingButton();

        configureToolBar();
    }

    /**
     * consistent way to pass values around to find specific button
     */
    @Override
    public GuiButton getButton(final int buttonType) {
        // Before createButtons runs, the matching field is still null, and any ID without a case
        // also gives null.
        switch (buttonType) {

            case 1:
                return this.openButton;
            case 6:
                return this.zoomInButton;
            case 9:
                return this.fitButton;
            case 10:
                return this.zoomOutButton;
            case 12:
                return this.thumbnailButton;
            case 13:
                return this.searchButton;
            case 18:
                return this.forwardButton;
            case 19:
                return this.backButton;
            case 58:
                return this.pageUpButton;
            case 60:
                return this.lastPageButton;
            case 57:
                return this.pageDownButton;
            case 59:
                return this.firstPageButton;
            case 51:
                return this.rotateRightButton;
            case 50:
                return this.rotateLeftButton;
            case 52:
                return this.flipButton;
            case 53:
                return this.cursorButton;
            case 54:
                return this.textSelectButton;
            case 55:
                return this.marqueeButton;
            case 61:
                return this.goToPageButton;
            case 29:
                return this.helpButton;
            default:
                return null;
        }
    }

    /**
     * Clears the navigation, rotation, cursor and search buttons and the button group, empties the
     * toolbar and drops it; the zoom, fit, open and help fields keep their buttons. Afterwards any
     * method that reaches toolBar or buttonGroup throws NullPointerException.
     */
    public void releaseComponents() {
        this.thumbnailButton = null;
        this.backButton = null;
        this.forwardButton = null;
        this.rotateLeftButton = null;
        this.rotateRightButton = null;
        this.flipButton = null;
        this.cursorButton = null;
        this.textSelectButton = null;
        this.marqueeButton = null;
        this.pageDownButton = null;
        this.pageUpButton = null;
        this.firstPageButton = null;
        this.lastPageButton = null;
        this.goToPageButton = null;
        this.searchButton = null;
        this.buttonGroup = null;
        if (this.toolBar != null) {
            this.toolBar.removeAll();
        }
        this.toolBar = null;
    }

    /**
     * turn rotation buttons on or off
     */
    @Override
    public void setRotationButtonsEnabled(final boolean status) {
        // Like the other enable setters, this assumes createButtons has run; a null field throws
        // NullPointerException.
        this.flipButton.setEnabled(status);
        this.rotateLeftButton.setEnabled(status);
        this.rotateRightButton.setEnabled(status);
    }

    /**
     * turn cursor buttons on or off
     */
    @Override
    public void setCursorButtonsEnabled(final boolean status) {
        this.cursorButton.setEnabled(status);
        this.marqueeButton.setEnabled(status);
        this.textSelectButton.setEnabled(status);
    }

    /**
     * turn first and previous page buttons on or off
     */
    @Override
    public void setBackNavigationButtonsEnabled(final boolean status) {
        // Covers both buttons that move towards page 1; updateButtonStates turns them off on the
        // first page.
        this.firstPageButton.setEnabled(status);
        this.pageUpButton.setEnabled(status);
    }

    /**
     * turn next and last page buttons on or off
     */
    @Override
    public void setForwardNavigationButtonsEnabled(final boolean status) {
        // The forward pair; updateButtonStates turns them off on the last counted page.
        this.pageDownButton.setEnabled(status);
        this.lastPageButton.setEnabled(status);
    }

    /**
     * turn page buttons and view options on or off (advanced menus only)
     */
    @Override
    public void setPageButtonsEnabled(final boolean status) {
        // Without advanced menus neither the page buttons nor the view items are touched.
        if (!this.advancedMenus) {
            return;
        }

        // The next-page button is not among these; its state comes only from
        // setForwardNavigationButtonsEnabled.
        this.pageUpButton.setEnabled(status);
        this.firstPageButton.setEnabled(status);
        this.lastPageButton.setEnabled(status);
        this.goToPageButton.setEnabled(status);

        //disable all buttons other than first
        final Enumeration e = this.buttonGroup.getElements();
        // Every group element is cast to JMenuItem, so only menu items may be added; an empty
        // group is left alone.
        if (e.hasMoreElements()) {

            //always enable first one
            final JMenuItem singleButton = (JMenuItem) e.nextElement();
            singleButton.setEnabled(true);

            while (e.hasMoreElements()) {
                final JMenuItem item = (JMenuItem) e.nextElement();
                item.setEnabled(status);

            }
        }
    }

    /**
     * decode view and setup menu option
     */
    @Override
    public void setSelectedView(final int view) {

        // view counts from 1: for view 3 the loop skips elements one and two and stops with i at
        // 3, so the third item is selected. A view below 1 or above the group size exhausts the
        // enumeration, and the final nextElement throws NoSuchElementException.
        final Enumeration e = this.buttonGroup.getElements();
        for (int i = 1; e.hasMoreElements() && i != view; ++i) {
            e.nextElement();
        }

        ((JMenuItem) e.nextElement()).setSelected(true);
    }

    public ButtonGroup getButtonGroup() {
        return this.buttonGroup;
    }

    /**
     * remove any repeated separators
     */
    @Override
    public void checkSeparators() {
        // Walks the toolbar once and settles each separator only when the next separator or the
        // end is reached. A separator stays shown only with a visible non-separator somewhere
        // before it and another between it and the next separator. Example: A, sep1, sep2, B
        // leaves sep1 hidden, since nothing visible follows it before sep2, and sep2 shown. Hidden
        // buttons count as absent, so a leading or trailing separator is hidden.
        JSeparator lastSeparator = null;
        boolean startsWithVisible = false, endsWithVisible = false;

        for (int ii = 0; ii != this.toolBar.getComponentCount(); ++ii) {

            if (this.toolBar.getComponent(ii) instanceof JSeparator) {

                if (lastSeparator == null) {
                    lastSeparator = (JSeparator) this.toolBar.getComponent(ii);
                } else {
                    if (startsWithVisible && endsWithVisible) {
                        lastSeparator.setVisible(true);
                    } else {
                        lastSeparator.setVisible(false);
                    }

                    // Once anything visible has been seen, startsWithVisible stays true for every
                    // later separator; endsWithVisible restarts for the new stretch.
                    startsWithVisible = startsWithVisible || endsWithVisible;
                    endsWithVisible = false;
                    lastSeparator = (JSeparator) this.toolBar.getComponent(ii);

                }

            } else if (this.toolBar.getComponent(ii).isVisible()) {
                if (lastSeparator == null) {
                    startsWithVisible = true;
                } else {
                    endsWithVisible = true;
                }
            }
        }

        // The last separator has no successor in the loop, so it is settled here against the
        // stretch up to the end.
        if (lastSeparator != null) {
            if (startsWithVisible && endsWithVisible) {
                lastSeparator.setVisible(true);
            } else {
                lastSeparator.setVisible(false);
            }
        }
    }

    public JToolBar getToolBar() {
        return this.toolBar;
    }

    /**
     * do the actual work of adding a button
     */
    public void addButton(final int place, final String toolTip, final String iconPath, final int ID, final ActionRunner newItemRunner, final GuiHandler currentCommands, final ButtonHelper buttonHelper, final JToolBar topButtons, final JToolBar sideButtons) {
        // Button mode 1 strips the filled content area, and mode 4 puts every button on this
        // toolbar whatever place says.
        int mode = currentCommands.getValues().getButtonMode();

        // Stays as this fresh button only for an ID with no case. Known IDs swap in the field from
        // createButtons, so those fields must already exist or the casts below throw
        // NullPointerException.
        GuiButton Button = new SwingButton();

        switch (ID) {

            //cursor buttons/menu
            case 53:
                Button = this.getButton(53);
                break;
            case 55:
                Button = this.getButton(55);
                break;
            case 54:
                Button = this.getButton(54);
                break;

            //page navigation buttons
            case 57:
                Button = this.getButton(57);
                Button.setName(strings[3]);
                ((SwingButton) Button).addActionListener(new PageDownAction(this, newItemRunner));
                break;
            case 58:
                Button = this.getButton(58);
                Button.setName(strings[8]);
                ((SwingButton) Button).addActionListener(new PageUpAction(this, newItemRunner));
                break;
            case 19:
                Button = this.getButton(19);
                // Back and forward start disabled, with no extra action attached here.
                Button.setEnabled(false);
                Button.setName(strings[1]);
                break;
            case 18:
                Button = this.getButton(18);
                Button.setEnabled(false);
                Button.setName(strings[11]);
                break;
            case 60:
                Button = this.getButton(60);
                Button.setName(strings[2]);
                ((SwingButton) Button).addActionListener(new LastPageAction(this, newItemRunner));
                break;
            case 59:
                Button = this.getButton(59);
                Button.setName(strings[7]);
                ((SwingButton) Button).addActionListener(new FirstPageAction(this, newItemRunner));
                break;

            case 61:
                Button = this.getButton(61);
                Button.setName(strings[6]);
                ((SwingButton) Button).addActionListener(new GoToPageAction(this, newItemRunner));
                break;

            //zooms
            case 6:
                Button = this.getButton(6);
                Button.setName(strings[10]);
                break;
            case 10:
                Button = this.getButton(10);
                Button.setName(strings[12]);
                break;
            case 9:
                Button = this.getButton(9);
                break;

            //other buttons/menu
            case 29:
                // Help is the only case that is also handed currentCommands.
                Button = this.getButton(29);
                ((SwingButton) Button).addActionListener(new HelpAction(this, currentCommands, newItemRunner));
                Button.setName(strings[5]);
                break;
            case 1:
                Button = this.getButton(1);
                break;
            case 12:
                Button = this.getButton(12);
                Button.setName(strings[9]);
                break;
            case 13:
                Button = this.getButton(13);
                break;
            case 51:
                Button = this.getButton(51);
                break;
            case 50:
                Button = this.getButton(50);
                break;
            case 52:
                Button = this.getButton(52);
                break;
            default:
                break;

        }

        //Add the mouse listener
        ((SwingButton) Button).addMouseListener(new ButtonMouseListener(this));

        // Icon, ID and tooltip are set on every button. Because known IDs reuse one shared
        // instance, a second call for the same ID adds the mouse and action listeners again.
        Button.init(currentCommands.getResources().getResource(iconPath), ID, toolTip);
        ((AbstractButton) Button).addActionListener((ActionListener) buttonHelper.getActionListener());

        //no filled content area in this mode
        if (mode == 1) {
            ((AbstractButton) Button).setContentAreaFilled(false);

        }

        // With place 0 or mode 4 the button goes on this toolbar, and in mode 4 glue follows the
        // buttons with ID 55 or 61. Place 1 uses the side bar and place 2 the top bar with
        // constraint strings[4]. Any other place in another mode leaves the button unadded, though
        // its listeners are set.
        if ((place == 0) || (mode == 4)) {

            this.toolBar.add((AbstractButton) Button);

            if (mode == 4) {
                if (ID == 55 || ID == 61) {
                    this.toolBar.add(Box.createHorizontalGlue());
                }

            }

        } else if (place == 1) {
            sideButtons.add((AbstractButton) Button);

        } else if (place == 2) {
            topButtons.add((AbstractButton) Button, strings[4]);
        }
    }

    /**
     * work out what should be enabled on and off
     */
    @Override
    public void updateButtonStates(final GuiHandler currentCommands) {

        // The alternate count, when present, replaces the decoder's page count as the last page.
        int maxpage = currentCommands.getDecoder().getPageCount();
        if (currentCommands.getValues().hasAlternatePageCount()) {
            maxpage = currentCommands.getValues().getAlternatePageCount();
        }

        // In view 3, or view 4 with a separate cover, an odd count is rounded down to even: 7
        // pages gives a limit of 6, so on page 6 the forward buttons are off. The && binds tighter
        // than ||, so the odd test applies to both views.
        if ((currentCommands.getDecoder().getDisplayView() == 4 && currentCommands.getDecoder().getDisplayOptions().isEnabled(DisplayRegion.SEPARATE_COVER) || currentCommands.getDecoder().getDisplayView() == 3) && (maxpage & 1) == 1) {
            maxpage--;
        }
        
        //enable or disable buttons as required
        if (currentCommands.getValues().getCurrentPage() == 1) {
            this.setBackNavigationButtonsEnabled(false);
            currentCommands.getMenuItems().setBackNavigationButtonsEnabled(false);
        } else {
            this.setBackNavigationButtonsEnabled(true);
            currentCommands.getMenuItems().setBackNavigationButtonsEnabled(true);
        }

        //and disable next as required
        if (currentCommands.getValues().getCurrentPage() == maxpage) {
            this.setForwardNavigationButtonsEnabled(false);
            currentCommands.getMenuItems().setForwardNavigationButtonsEnabled(false);
        } else {
            this.setForwardNavigationButtonsEnabled(true);
            currentCommands.getMenuItems().setForwardNavigationButtonsEnabled(true);
        }

        // Decides from the adjusted count whether the menu's multi-page options are on.
        boolean multiplePages = maxpage != 1;
        currentCommands.getMenuItems().setMultiPageEnabled(multiplePages);

        //set scroll bars and whether scaling fits the page
        if (currentCommands.getScrollPane() != null) {
            // View 1 hides both bars and scales to fit, view 5 hides both bars without fitting,
            // and every other view shows bars as needed without fitting.
            if (currentCommands.getDecoder().getDisplayView() == 1) {
                currentCommands.setScrollPolicy(ScrollPolicy.VERTICAL_NEVER);
                currentCommands.setScrollPolicy(ScrollPolicy.HORIZONTAL_NEVER);
                currentCommands.setScaleToFit(true);
            } else if (currentCommands.getDecoder().getDisplayView() == 5) {
                currentCommands.setScrollPolicy(ScrollPolicy.VERTICAL_NEVER);
                currentCommands.setScrollPolicy(ScrollPolicy.HORIZONTAL_NEVER);
                currentCommands.setScaleToFit(false);
            } else {
                currentCommands.setScrollPolicy(ScrollPolicy.VERTICAL_AS_NEEDED);
                currentCommands.setScrollPolicy(ScrollPolicy.HORIZONTAL_AS_NEEDED);
                currentCommands.setScaleToFit(false);
            }
        }
    }

    /**
     * set up toolbar appearance
     */
    public void configureToolBar() {
        // Called by createButtons: no border, buttons flow from the leading edge, the bar cannot
        // be dragged off, and the font is plain size 8 in the family named by strings[0].
        this.toolBar.setBorder(BorderFactory.createEmptyBorder());
        this.toolBar.setLayout(new FlowLayout(FlowLayout.LEADING));
        this.toolBar.setFloatable(false);
        this.toolBar.setFont(new Font(strings[0], Font.PLAIN, 8));
    }

    /**
     * turns the menu bar on or off
     */
    @Override
    public void setVisible(final boolean status) {
        this.toolBar.setVisible(status);
    }

    /**
     * set the menu bar on or off
     */
    @Override
    public void setEnabled(final boolean status) {
        this.toolBar.setEnabled(status);
    }

    private static final int[] KEY = {68, 13, 70, 93, 9};

    private static final String[] strings;

    static {
        // Thirteen entries, indices 0 to 12, which covers every strings index used above; filled
        // once at class load.
        final String[] array = new String[13];
        fill(array, new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""});
        strings = array;
    }

    private static void fill(final String[] array, final String[] encoded) {
        for (int i = 0; i < encoded.length; ++i) {
            array[i] = new String(decode(encoded[i])).intern();
        }
    }

    // xor every character with a repeating five-value key
    private static char[] decode(final String s) {
        // The key index wraps with i % 5 to match KEY's five entries, so index 7 uses KEY[2];
        // applying this twice gives back the input.
        final char[] array = s.toCharArray();
        int i = 0;
        while (i < array.length) {
            array[i] ^= KEY[i % 5];
            i++;
        }
        return array;
    }
}
