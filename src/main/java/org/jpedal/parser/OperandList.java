/*
 * Holds one operator's operands and reads them counting back from the last.
 */
package org.jpedal.parser;

/**
 * operands of a content-stream operator; value 0 is the last one read
 */
public class OperandList {

    private final String[] values;

    /** operands in the order they stand in the stream */
    public OperandList(final String... values) {
        this.values = values;
    }

    public int getOperandCount() {
        return values.length;
    }

    public String getValue(final int index, final boolean asName) {
        // For operands "1 2 3", index 0 gives "3" and index 2 gives "1". Indexes outside 0 to
        // count-1 throw.
        return values[values.length - 1 - index];
    }
}
