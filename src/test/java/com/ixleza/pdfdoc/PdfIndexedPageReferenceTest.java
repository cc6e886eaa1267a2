/*
 * Checks that PdfIndexedPageReference refuses a negative page index with IllegalArgumentException,
 * both in the constructor and in setPageIndex.
 */
package com.ixleza.pdfdoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** D5 / J5: a page referred to by its index */
class PdfIndexedPageReferenceTest {

    @Test
    void negativeIndexRefused() {
        // the message text is hidden (PdfIndexedPageReference.java:20, emptied), so the exception says ""
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new PdfIndexedPageReference(-1));
        assertEquals("", e.getMessage());
        // A refused setPageIndex leaves the earlier index 4 in place, as the last assertion shows.
        PdfIndexedPageReference reference = new PdfIndexedPageReference(4);
        assertThrows(IllegalArgumentException.class, () -> reference.setPageIndex(-3));
        assertEquals(4, reference.getPageIndex());
    }
}
