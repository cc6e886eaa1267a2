/*
 * Provides Swing and desktop helpers for script-driven actions: confirmation and text-input
 * dialogs, an error box, system beeps, opening http or https links in a browser, and composing
 * mail through the desktop mail client. Most fixed labels, titles and lookup keys come from the
 * static strings table, which the static initializer fills once, slot by slot, when the class
 * loads. showConfirmDialog maps this class's own icon and button codes onto JOptionPane constants,
 * then maps the answer back to its own RESULT codes. The many thin overloads fill in defaults
 * before delegating to showConfirmDialog, showInputDialog or composeMail. Instances carry a
 * counter and a few display fields, and their message is picked from parser flags.
 */
package org.jpedal.objects.javascript;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jpedal.parser.ParserOptions;
import org.jpedal.utils.StringUtils;

public class DialogHelper
{
    // Icon types
    private static final int ICON_ERROR = 0;
    private static final int ICON_WARNING = 1;
    private static final int ICON_QUESTION = 2;
    /**
     * In showConfirmDialog, ICON_NONE and any type code outside 0 to 3 both give
     * JOptionPane.PLAIN_MESSAGE, which shows no icon.
     */
    private static final int ICON_NONE = 3;
    // Button configurations
    private static final int OPTION_DEFAULT = 0;
    private static final int OPTION_OK_CANCEL = 1;
    private static final int OPTION_YES_NO = 2;
    /**
     * In showConfirmDialog, any buttons code outside 0 to 3, such as the -1 passed by
     * showConfirmSimple, falls back to OK and Cancel, the same as OPTION_OK_CANCEL.
     */
    private static final int OPTION_YES_NO_CANCEL = 3;
    // Return values
    private static final int RESULT_OK = 1;
    private static final int RESULT_CANCEL = 2;
    private static final int RESULT_NO = 3;
    /**
     * showConfirmDialog returns these codes in place of JOptionPane's raw answers; it gives
     * RESULT_YES only when the buttons code asked for Yes/No or Yes/No/Cancel.
     */
    private static final int RESULT_YES = 4;
    public static final boolean DEBUG = false;
    /**
     * Source for nextValue; it starts at 0 with the no-argument constructor or at the given value
     * with the other one, and only resetValue sets it back to 0.
     */
    private int counter;
    public String label;
    public String tooltip;
    /**
     * Both constructors set this to 10; nothing else in this class changes it.
     */
    public int level;
    /**
     * selectMessage overwrites this at the end of each constructor, so the value a constructor
     * assigns first does not survive construction.
     */
    public String message;
    /**
     * Holds the 48 texts, indexed 0 to 47, that the methods below use as labels, titles, layout
     * keys and comparison values; it is assigned once, after the static initializer has set every
     * slot.
     */
    private static final String[] strings;

    static
    {
        // Decodes each encoded text in turn and stores it in the next slot of this 48-entry table;
        // slot says where the current text goes, and step says which switch branch runs once that
        // text is fully decoded.
        String[] table = new String[48];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        // step starts at -1, so the first finished text goes through the default branch, which
        // fills slot 0.
        int step = -1;
        outer:
        while (true)
        {
            // Copy of step taken before decoding, so the switch below picks its branch by the slot
            // just processed.
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int ready;
            // A one-character text starts directly in the decode branch. Longer texts start at the
            // end check, which sends them to the decode branch until pos reaches limit. Either
            // way, each character is decoded exactly once.
            if (length == 1)
            {
                ready = 0;
            }
            else
            {
                ready = 1;
            }
            while (true)
            {
                if (ready == 0)
                {
                    char[] work = buffer;
                    int index = pos;
                    while (true)
                    {
                        char ch = work[index];
                        int key;
                        // The XOR key cycles with a period of five over the character position:
                        // positions 0, 5 and 10 use the first key, positions 1, 6 and 11 use the
                        // second, and so on.
                        switch (pos % 5)
                        {
                            case 0:
                                key = 48;
                                break;
                            case 1:
                                key = 14;
                                break;
                            case 2:
                                key = 127;
                                break;
                            case 3:
                                key = 12;
                                break;
                            default:
                                key = 67;
                                break;
                        }
                        // XOR with the same key undoes itself, so applying it once per position
                        // rewrites each character in place in buffer.
                        work[index] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0)
                        {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    // After each character, control goes back to the end check instead of decoding
                    // the whole array in one pass.
                    ready = 1;
                    continue;
                }
                if (limit <= pos)
                {
                    // Interning makes equal texts share one String instance.
                    final String value = new String(buffer).intern();
                    // Branch k stores the text in slot k + 1, then prepares slot k + 2 with step k
                    // + 1; the default branch, taken for step -1, fills slot 0. For example,
                    // branch 2 fills slot 3, then sets slot to 4 and step to 3.
                    switch (current)
                    {
                        default:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                        }
                        case 0:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        }
                        case 1:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        }
                        case 2:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        }
                        case 3:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        }
                        case 4:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        }
                        case 5:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        }
                        case 6:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        }
                        case 7:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        }
                        case 8:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        }
                        case 9:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        }
                        case 10:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        }
                        case 11:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        }
                        case 12:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        }
                        case 13:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        }
                        case 14:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        }
                        case 15:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 17;
                            encoded = "";
                            step = 16;
                            continue outer;
                        }
                        case 16:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 18;
                            encoded = "";
                            step = 17;
                            continue outer;
                        }
                        case 17:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 19;
                            encoded = "";
                            step = 18;
                            continue outer;
                        }
                        case 18:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 20;
                            encoded = "";
                            step = 19;
                            continue outer;
                        }
                        case 19:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 21;
                            encoded = "";
                            step = 20;
                            continue outer;
                        }
                        case 20:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 22;
                            encoded = "";
                            step = 21;
                            continue outer;
                        }
                        case 21:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 23;
                            encoded = "";
                            step = 22;
                            continue outer;
                        }
                        case 22:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 24;
                            encoded = "";
                            step = 23;
                            continue outer;
                        }
                        case 23:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 25;
                            encoded = "";
                            step = 24;
                            continue outer;
                        }
                        case 24:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 26;
                            encoded = "";
                            step = 25;
                            continue outer;
                        }
                        case 25:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 27;
                            encoded = "";
                            step = 26;
                            continue outer;
                        }
                        case 26:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 28;
                            encoded = "";
                            step = 27;
                            continue outer;
                        }
                        case 27:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 29;
                            encoded = "";
                            step = 28;
                            continue outer;
                        }
                        case 28:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 30;
                            encoded = "";
                            step = 29;
                            continue outer;
                        }
                        case 29:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 31;
                            encoded = "";
                            step = 30;
                            continue outer;
                        }
                        case 30:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 32;
                            encoded = "";
                            step = 31;
                            continue outer;
                        }
                        case 31:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 33;
                            encoded = "";
                            step = 32;
                            continue outer;
                        }
                        case 32:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 34;
                            encoded = "";
                            step = 33;
                            continue outer;
                        }
                        case 33:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 35;
                            encoded = "";
                            step = 34;
                            continue outer;
                        }
                        case 34:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 36;
                            encoded = "";
                            step = 35;
                            continue outer;
                        }
                        case 35:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 37;
                            encoded = "";
                            step = 36;
                            continue outer;
                        }
                        case 36:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 38;
                            encoded = "";
                            step = 37;
                            continue outer;
                        }
                        case 37:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 39;
                            encoded = "";
                            step = 38;
                            continue outer;
                        }
                        case 38:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 40;
                            encoded = "";
                            step = 39;
                            continue outer;
                        }
                        case 39:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 41;
                            encoded = "";
                            step = 40;
                            continue outer;
                        }
                        case 40:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 42;
                            encoded = "";
                            step = 41;
                            continue outer;
                        }
                        case 41:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 43;
                            encoded = "";
                            step = 42;
                            continue outer;
                        }
                        case 42:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 44;
                            encoded = "";
                            step = 43;
                            continue outer;
                        }
                        case 43:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 45;
                            encoded = "";
                            step = 44;
                            continue outer;
                        }
                        case 44:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 46;
                            encoded = "";
                            step = 45;
                            continue outer;
                        }
                        case 45:
                        {
                            target[slot] = value;
                            target = table;
                            slot = 47;
                            encoded = "";
                            step = 46;
                            continue outer;
                        }
                        // The last branch fills slot 47 and only then assigns the table to strings
                        // and leaves both loops, so strings is assigned only after all 48 slots
                        // are set.
                        case 46:
                        {
                            target[slot] = value;
                            strings = table;
                            break outer;
                        }
                    }
                }
                // The end has not been reached yet, so the next pass decodes the character at pos.
                ready = 0;
            }
        }
    }

    /**
     * Picks the message from two global parser switches; primaryFlag wins when both are set, and
     * strings[2] is used when neither is set.
     */
    private void selectMessage()
    {
        if (ParserOptions.primaryFlag)
        {
            this.message = DialogHelper.strings[1];
        }
        else if (ParserOptions.secondaryFlag)
        {
            this.message = DialogHelper.strings[0];
        }
        else
        {
            this.message = DialogHelper.strings[2];
        }
    }

    /**
     * Sets the display fields for the plain variant; counter keeps its default of 0.
     */
    public DialogHelper()
    {
        this.label = DialogHelper.strings[10];
        this.tooltip = DialogHelper.strings[9];
        this.level = 10;
        this.message = DialogHelper.strings[11];
        this.selectMessage();
    }

    /**
     * Like the no-argument form, but it uses its own label, tooltip and message entries and starts
     * counter at the given value, which is the first value nextValue returns.
     */
    public DialogHelper(final int counter)
    {
        this.label = DialogHelper.strings[14];
        this.tooltip = DialogHelper.strings[12];
        this.level = 10;
        this.message = DialogHelper.strings[13];
        this.counter = counter;
        this.selectMessage();
    }

    /**
     * Returns the current counter and then increments it: with counter at 5, the call returns 5
     * and leaves 6. As with any int arithmetic, the counter wraps from Integer.MAX_VALUE to
     * Integer.MIN_VALUE.
     */
    public int nextValue()
    {
        return this.counter++;
    }

    /**
     * After this, the next nextValue call returns 0.
     */
    public void resetValue()
    {
        this.counter = 0;
    }

    /**
     * Prints a fixed heading line, then the argument's simple class name; a null argument throws
     * NullPointerException from getClass after the heading has been printed.
     */
    public static void printClassName(final Object object)
    {
        System.out.println(DialogHelper.strings[15]);
        System.out.println(object.getClass().getSimpleName());
    }

    /**
     * Maps a name to a quoted replacement only when type equals strings[28]. A null type, or a
     * null name once type matches, throws NullPointerException from equals. When type does not
     * match, or the name is not listed, the result is just a pair of double quotes.
     */
    public static String resolveFontName(final String type, final String name)
    {
        String result = "";
        // The name checks run in order and stop at the first match; nine of the ten matches pass
        // their entry through StringUtils.convert before it is quoted.
        if (type.equals(DialogHelper.strings[28]))
        {
            if (name.equals(DialogHelper.strings[29]))
            {
                result = StringUtils.convert(DialogHelper.strings[18]);
            }
            else if (name.equals(DialogHelper.strings[23]))
            {
                result = StringUtils.convert(DialogHelper.strings[21]);
            }
            else if (name.equals(DialogHelper.strings[32]))
            {
                result = StringUtils.convert(DialogHelper.strings[30]);
            }
            else if (name.equals(DialogHelper.strings[19]))
            {
                result = StringUtils.convert(DialogHelper.strings[25]);
            }
            else if (name.equals(DialogHelper.strings[17]))
            {
                result = StringUtils.convert(DialogHelper.strings[16]);
            }
            else if (name.equals(DialogHelper.strings[35]))
            {
                result = StringUtils.convert(DialogHelper.strings[20]);
            }
            else if (name.equals(DialogHelper.strings[36]))
            {
                result = StringUtils.convert(DialogHelper.strings[34]);
            }
            else if (name.equals(DialogHelper.strings[24]))
            {
                result = StringUtils.convert(DialogHelper.strings[27]);
            }
            else if (name.equals(DialogHelper.strings[31]))
            {
                // This match returns its entry directly, without StringUtils.convert and without
                // the surrounding quotes added below.
                return DialogHelper.strings[33];
            }
            else if (name.equals(DialogHelper.strings[26]))
            {
                result = StringUtils.convert(DialogHelper.strings[22]);
            }
        }
        // For example, an unmatched name yields a two-character string made of two double quotes.
        return '\"' + result + '\"';
    }

    public static void noOp()
    {
    }

    /**
     * All three arguments are ignored.
     */
    public static void noOpWithArgs(final Object first, final Object second, final Object third)
    {
    }

    /**
     * Shows a modal confirm dialog with no parent window and returns one of the RESULT codes.
     * Unknown type and buttons codes fall back to defaults, and a null or empty title is replaced
     * by strings[47].
     */
    public static int showConfirmDialog(final String text, final int type, final int buttons, String title)
    {
        int messageType = JOptionPane.PLAIN_MESSAGE;
        switch (type)
        {
            case ICON_ERROR:
            {
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            }
            case ICON_WARNING:
            {
                messageType = JOptionPane.WARNING_MESSAGE;
                break;
            }
            case ICON_QUESTION:
            {
                messageType = JOptionPane.QUESTION_MESSAGE;
                break;
            }
            case ICON_NONE:
            {
                messageType = JOptionPane.PLAIN_MESSAGE;
                break;
            }
            default:
            {
                messageType = JOptionPane.PLAIN_MESSAGE;
                break;
            }
        }
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        switch (buttons)
        {
            case OPTION_DEFAULT:
            {
                optionType = JOptionPane.DEFAULT_OPTION;
                break;
            }
            case OPTION_OK_CANCEL:
            {
                optionType = JOptionPane.OK_CANCEL_OPTION;
                break;
            }
            case OPTION_YES_NO:
            {
                optionType = JOptionPane.YES_NO_OPTION;
                break;
            }
            case OPTION_YES_NO_CANCEL:
            {
                optionType = JOptionPane.YES_NO_CANCEL_OPTION;
                break;
            }
            default:
            {
                optionType = JOptionPane.OK_CANCEL_OPTION;
                break;
            }
        }
        // title is reassigned here, which is why this parameter is not final.
        if (title == null || title.length() <= 0)
        {
            title = DialogHelper.strings[47];
        }
        final int result = JOptionPane.showConfirmDialog(null, text, title, optionType, messageType);
        switch (result)
        {
            // Closing the window without pressing a button maps to the least committal answer for
            // the button set: OK when only OK is shown, No for Yes/No, and Cancel otherwise.
            case JOptionPane.CLOSED_OPTION:
            {
                if (optionType == JOptionPane.DEFAULT_OPTION)
                {
                    return RESULT_OK;
                }
                if (optionType == JOptionPane.YES_NO_OPTION)
                {
                    return RESULT_NO;
                }
                return RESULT_CANCEL;
            }
            // OK_OPTION and YES_OPTION share the value 0, so an OK click also lands here, and the
            // buttons argument decides which code is reported. For example, buttons 1 with OK
            // pressed returns 1 (RESULT_OK), while buttons 2 with Yes pressed returns 4
            // (RESULT_YES).
            case JOptionPane.YES_OPTION:
            {
                if (buttons != OPTION_YES_NO && buttons != OPTION_YES_NO_CANCEL)
                {
                    return RESULT_OK;
                }
                return RESULT_YES;
            }
            // JOptionPane returns NO_OPTION only when the dialog shows a No button.
            case JOptionPane.NO_OPTION:
            {
                return RESULT_NO;
            }
            case JOptionPane.CANCEL_OPTION:
            {
                return RESULT_CANCEL;
            }
        }
        // Reached only for an answer not covered above, which is returned unchanged.
        return result;
    }

    /**
     * Leaves the title to the strings[47] default.
     */
    public static int showConfirmWithDefaultTitle(final String text, final int type, final int buttons)
    {
        return showConfirmDialog(text, type, buttons, null);
    }

    /**
     * Passes -1 for buttons, which selects OK and Cancel; an OK click then reports RESULT_OK
     * because -1 is neither of the Yes/No codes.
     */
    public static int showConfirmSimple(final String text, final int type)
    {
        return showConfirmDialog(text, type, -1, null);
    }

    /**
     * The two extra arguments are not passed on.
     */
    public static int showConfirmIgnoringExtras(final String text, final int type, final int buttons, final String title, final Object firstExtra, final Object secondExtra)
    {
        return showConfirmDialog(text, type, buttons, title);
    }

    /**
     * The extra argument is not passed on.
     */
    public static int showConfirmIgnoringOption(final String text, final int type, final int buttons, final String title, final Object extra)
    {
        return showConfirmDialog(text, type, buttons, title);
    }

    /**
     * Builds a panel with the question label and a text field, then shows it with two custom
     * buttons. It returns the field's text when the first button is pressed; the second button,
     * closing the window or pressing Escape returns null.
     */
    public static String showInputDialog(final String question, final String title, final String defaultValue, final boolean password, final String extraLabel)
    {
        final BorderLayout layout = new BorderLayout();
        // Leaves five pixels of horizontal space between the label and the field.
        layout.setHgap(5);
        final JPanel panel = new JPanel(layout);
        final JLabel label = new JLabel(question);
        JTextField textField;
        // JPasswordField extends JTextField, so one variable serves both cases and getText below
        // works for either.
        if (password)
        {
            textField = new JPasswordField();
        }
        else
        {
            textField = new JTextField();
        }
        if (defaultValue != null)
        {
            textField.setText(defaultValue);
        }
        // Only a null title falls back to strings[5]; an empty title is shown as empty, whereas
        // showConfirmDialog also replaces empty titles.
        final String dialogTitle = (title != null) ? title : DialogHelper.strings[5];
        // strings[4], strings[7] and strings[8] are passed as BorderLayout constraints, so each
        // selects one region of the panel; adding two components with the same constraint would
        // make the later one replace the earlier.
        panel.add(label, DialogHelper.strings[4]);
        if (extraLabel != null)
        {
            panel.add(new JLabel(extraLabel), DialogHelper.strings[8]);
        }
        panel.add(textField, DialogHelper.strings[7]);
        // Because a custom options array is given, these two entries are the buttons shown, not
        // the ones implied by the option type passed below.
        final String[] options = {DialogHelper.strings[6], DialogHelper.strings[3]};
        // The arguments 1 and -1 are JOptionPane.YES_NO_CANCEL_OPTION and PLAIN_MESSAGE.
        // showOptionDialog returns the index of the pressed button, so 0 means options[0], and it
        // returns -1 when the dialog is closed.
        if (JOptionPane.showOptionDialog(null, panel, dialogTitle, 1, -1, null, options, options[0]) == 0)
        {
            return textField.getText();
        }
        return null;
    }

    /**
     * Same as showInputDialog without the extra label.
     */
    public static String showInputDialogNoHint(final String question, final String title, final String defaultValue, final boolean password)
    {
        return showInputDialog(question, title, defaultValue, password, null);
    }

    /**
     * A plain (not password) field with a default value and no extra label.
     */
    public static String showInputDialogDefault(final String question, final String title, final String defaultValue)
    {
        return showInputDialog(question, title, defaultValue, false, null);
    }

    /**
     * A plain field that starts empty.
     */
    public static String showInputPrompt(final String question, final String title)
    {
        return showInputDialog(question, title, null, false, null);
    }

    /**
     * Also leaves the title null, so showInputDialog uses its strings[5] default.
     */
    public static String showInputPromptSimple(final String question)
    {
        return showInputDialog(question, null, null, false, null);
    }

    /**
     * Unlike showConfirmDialog, this returns JOptionPane's raw answer: 0 for the OK button, or -1
     * (CLOSED_OPTION) when the window is closed.
     */
    public static int showWarning(final String text)
    {
        return JOptionPane.showConfirmDialog(null, text, DialogHelper.strings[46], JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    public static void beep()
    {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * The code argument does not change the sound; the same default beep plays.
     */
    public static void beepWithCode(final int code)
    {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Opens the link in the default browser only for an http or https scheme, compared
     * case-insensitively; any other scheme, or a relative link with no scheme, returns without
     * doing anything.
     */
    public static void openBrowser(final String uri)
    {
        try
        {
            final URI target = URI.create(uri);
            final String scheme = target.getScheme();
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            {
                return;
            }
            Desktop.getDesktop().browse(target);
        }
        catch (final IOException | IllegalArgumentException | UnsupportedOperationException ex)
        {
            // URI.create reports syntax errors as IllegalArgumentException, and a platform without
            // desktop browsing throws UnsupportedOperationException, of which HeadlessException is
            // a subclass; all of these are printed and not rethrown.
            ex.printStackTrace();
        }
    }

    /**
     * newWindow has no effect; the call behaves exactly like openBrowser.
     */
    public static void openBrowserChecked(final String uri, final boolean newWindow)
    {
        openBrowser(uri);
    }

    public static void noOpWithArray(final String[] args)
    {
    }

    /**
     * Builds a mail URI from the given fields and hands it to the desktop mail client. A recipient
     * is required, and each optional field is appended only when it is non-null and non-empty.
     */
    public static void composeMail(final boolean interactive, final String to, final String cc, final String bcc, final String subject, final String body)
    {
        // This line is printed on every call, before any argument is checked.
        System.out.println(DialogHelper.strings[38]);
        try
        {
            if (to == null || to.isEmpty())
            {
                return;
            }
            // isDesktopSupported is tested first because getDesktop throws on platforms without
            // desktop support; when mail is unavailable, the user sees showWarning's error box
            // instead.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL))
            {
                showWarning(DialogHelper.strings[40]);
                return;
            }
            // Semicolon-separated recipient lists become comma-separated, so "a;b" becomes "a,b";
            // the recipients themselves are not percent-encoded. cc and bcc get the same treatment
            // below.
            String mailUri = DialogHelper.strings[41] + to.replace(';', ',');
            boolean hasQuery = false;
            if (cc != null && !cc.isEmpty())
            {
                hasQuery = true;
                mailUri = mailUri + "";
                mailUri = mailUri + DialogHelper.strings[42] + cc.replace(';', ',');
            }
            if (bcc != null && !bcc.isEmpty())
            {
                if (!hasQuery)
                {
                    hasQuery = true;
                    mailUri = mailUri + "";
                }
                mailUri = mailUri + DialogHelper.strings[37] + bcc.replace(';', ',');
            }
            if (subject != null && !subject.isEmpty())
            {
                if (!hasQuery)
                {
                    hasQuery = true;
                    mailUri = mailUri + "";
                }
                // URLEncoder uses form encoding, which turns spaces into '+', and the replace then
                // swaps each of those for strings[39]. A literal '+' in the subject is already
                // encoded as %2B, so it is left alone: "a b+c" encodes to "a+b%2Bc", and only the
                // first '+' is replaced.
                mailUri = mailUri + DialogHelper.strings[45] + URLEncoder.encode(subject, StandardCharsets.UTF_8).replace("+", DialogHelper.strings[39]);
            }
            if (body != null && !body.isEmpty())
            {
                if (!hasQuery)
                {
                    mailUri = mailUri + "";
                }
                // The body gets the same encoding as the subject, with strings[43] replacing each
                // '+' that stands for a space.
                mailUri = mailUri + DialogHelper.strings[44] + URLEncoder.encode(body, StandardCharsets.UTF_8).replace("+", DialogHelper.strings[43]);
            }
            // URI.create throws IllegalArgumentException for characters a URI does not allow, such
            // as a space in a cc or bcc value; only IOException is caught below, so that exception
            // reaches the caller.
            Desktop.getDesktop().mail(URI.create(mailUri));
        }
        catch (final IOException ex)
        {
            // Failures while launching the mail client are printed and not rethrown.
            ex.printStackTrace();
        }
    }

    /**
     * Same as composeMail with no body.
     */
    public static void composeMailBare(final boolean interactive, final String to, final String cc, final String bcc, final String subject)
    {
        composeMail(interactive, to, cc, bcc, subject, null);
    }

    /**
     * Same as composeMail with no subject or body.
     */
    public static void composeMailTo(final boolean interactive, final String to, final String cc, final String bcc)
    {
        composeMail(interactive, to, cc, bcc, null, null);
    }

    /**
     * Same as composeMail with only the recipient and cc.
     */
    public static void composeMailSubject(final boolean interactive, final String to, final String cc)
    {
        composeMail(interactive, to, cc, null, null, null);
    }

    /**
     * Same as composeMail with only the recipient; an empty or null recipient still makes
     * composeMail return without action.
     */
    public static void composeMailRecipient(final boolean interactive, final String to)
    {
        composeMail(interactive, to, null, null, null, null);
    }
}
