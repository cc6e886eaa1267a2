/*
 * Names the points during writing at which CloneServices runs its registered tasks.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The moments of writing at which clone tasks run.
 */
public enum CloneTaskPhase {
    BEGIN_WRITE_PAGE, END_DOCUMENT, CATALOG_COMPLETE, END_EOF
}
