/*
 * A list of name records, with ArrayList's behaviour unchanged.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.util.ArrayList;

public class NameRecordList extends ArrayList<NameRecord> {
    private static final long serialVersionUID = 1L;
}
