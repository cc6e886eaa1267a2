/*
 * A writer task that finishes a signature only at the END_EOF phase, passing the event's writer
 * object to completeWritingHash.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Completes a signature once the end of the file is written: the last byte range value and the contents.
 */
public class SignatureHashTask implements TaskHandler<PdfDocumentWriter> {
    private final PdfSignatureWriter signature;

    public SignatureHashTask(PdfSignatureWriter signature) {
        this.signature = signature;
    }

    public boolean task(CloneServices cloner, TaskEvent<PdfDocumentWriter> e) {
        // Every other phase returns false, so the task reports that its work is not yet done.
        if (e.eventType != CloneTaskPhase.END_EOF) {
            return false;
        }
        try {
            signature.completeWritingHash(e.memo);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return true;
    }
}
