/*
 * A list of table directory entries, with ArrayList's behaviour unchanged.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.util.ArrayList;

public class TableDirectoryList extends ArrayList<TableDirectory> {
    private static final long serialVersionUID = 1L;
}
