/*
 * The three choices for an entry too new for the output version.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * What the writer does when an entry needs a later PDF version than it writes.
 */
public enum VersionMismatchAction {
    THROW, IGNORE, REWRITE
}
