/*
 * Checks that newly constructed GeneralReview and MarkingReview objects both report an empty
 * string as their process name.
 */
package com.ixleza.pdfdoc.generating.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** D16 / J15: review processes and their names */
class ReviewProcessTest {

    @Test
    void namedReviewsLoadWithTheirHiddenNamesEmpty() {
        // the process names are hidden (GeneralReview.java:39, MarkingReview.java:16), so both say ""
        assertEquals("", new GeneralReview().getProcessName());
        assertEquals("", new MarkingReview().getProcessName());
    }
}
