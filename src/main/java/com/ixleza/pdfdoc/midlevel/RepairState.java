package com.ixleza.pdfdoc.midlevel;

/**
 * The context of problems found in the structure of a document while it is read and repaired.
 */
public class RepairState {
}
