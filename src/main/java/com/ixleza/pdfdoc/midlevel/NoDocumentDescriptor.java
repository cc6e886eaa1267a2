/*
 * Passes version 1.7 to the descriptor and adds nothing more.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * No rules: the latest PDF version the model writes, nothing enforced.
 */
public class NoDocumentDescriptor extends DocumentDescriptor {
    public NoDocumentDescriptor() {
        super(1.7);
    }
}
