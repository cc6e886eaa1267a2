/*
 * Turns the operands of a dash-pattern operator into a float dash array and an integer phase on a
 * GraphicsState. The operands are joined back into text and compared against three fixed strings;
 * any match clears the dash to an empty array with phase 0. Any other text is split at ']' into
 * array text and phase text. NumberArrayParser parses the array text, and values below 0.001 are
 * zeroed before both values are set.
 */
package org.jpedal.parser.shape;

import org.jpedal.io.types.NumberArrayParser;
import org.jpedal.objects.GraphicsState;
import org.jpedal.parser.OperandList;

/**
 * reads dash pattern operands into the graphics state
 */
public class DashPatternParser {
    /**
     * Three strings compared against the joined operand text; the static block below fills them
     * once.
     */
    private static final String[] lookupStrings;

    static {
        // Class-load state machine that stores slot 0, then 1, then 2, and only after slot 2
        // assigns the array to lookupStrings.
        String[] strings = new String[3];
        String[] target = strings;
        int index = 0;
        String chunk = "";
        int state = -1;
        l1:
        while (true) {
            int prevState = state;
            char[] chars = chunk.toCharArray();
            int length = chars.length; 
            int pos = 0; 
            int end = length;
            char[] buf = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buf;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // Each character is XORed with a key chosen by its position modulo 5.
                        switch (pos % 5) {
                        case 0:
                            key = 124;
                            break;
                        case 1:
                            key = 109;
                            break;
                        case 2:
                            key = 44;
                            break;
                        case 3:
                            key = 29;
                            break;
                        default:
                            key = 125;
                            break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buf;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String decoded = new String(buf).intern();
                    int last = end;
                    switch (prevState) {
                    case 0:
                        target[index] = decoded;
                        target = strings;
                        index = 2;
                        chunk = "";
                        state = 1;
                        continue l1;
                    case 1:
                        target[index] = decoded;
                        lookupStrings = strings;
                        break l1;
                    default:
                        target[index] = decoded;
                        target = strings;
                        index = 1;
                        chunk = "";
                        state = 0;
                        continue l1;
                    }
                }
                mode = 0;
            }
        }
    }
    /**
     * read dash values and set up dash
     */
    public static void readDashPattern(final OperandList operands, final GraphicsState gs) {
        final int count = operands.getOperandCount();

        String dashVal;
        // With one operand, its text is used as is. Otherwise operands are read from the last
        // index down to 0, each followed by a space: values "a", "b", "c" at indexes 0 to 2 give
        // "c b a ".
        if (count == 1) {
            dashVal = operands.getValue(0, false);

        } else {
            // The capacity of 15 is only a starting size; the builder grows for longer patterns.
            StringBuilder dash =new StringBuilder(15);

            for (int i = count - 1; i > -1; i--) {
                String currentValue = operands.getValue(i, false);
                dash.append(currentValue);
                dash.append(' ');
            }
            dashVal = dash.toString();
        }

        // Comparison is exact, so text that differs only in spacing from the three fixed strings
        // takes the parse branch instead.
        if ((dashVal.equals(lookupStrings[2])) || (dashVal.equals(lookupStrings[1])) || (dashVal.equals(lookupStrings[0]))) {
            gs.setDashPhase(0);
            gs.setDashArray(new float[0]);
        } else {
            // Everything before ']' is the array text and everything after it, trimmed, is the
            // phase; text without ']' gives -1 here, and substring then throws
            // StringIndexOutOfBoundsException.
            int ptr = dashVal.indexOf(']');
            String dashItems = dashVal.substring(0, ptr);
            // The phase is parsed as a float and truncated toward zero, so " 2.7" becomes 2 and
            // "-1.5" becomes -1.
            int dashOffset = (int) Float.parseFloat(dashVal.substring(ptr +1, dashVal.length()).trim());

            //get values
            float[] dashArray = NumberArrayParser.parse(dashItems);

            //treat tiny values as zero
            for (int i = 0; i < dashArray.length; i++) {
                // Values below 0.001, negatives included, become 0; for example [3 0.0005 -2]
                // becomes [3 0 0].
                if (dashArray[i] < 0.001) {
                    dashArray[i] = 0;
                }
            }

            gs.setDashArray(dashArray);
            gs.setDashPhase(dashOffset);
        }
    }
    
}
