/*
 * Tests how ViewState pairs facing pages and how it waits on its running flag. pair() sets the
 * base page, recomputes the indices and returns the primary and secondary pages. With a separate
 * cover, page 1 stands alone and later pages pair as even and odd; without one, pairs start at
 * page 1 as odd and even.
 */
package org.jpedal.display;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** V5 (J5): which two pages a facing-page view shows together. */
class ViewStateTest {

    private static int[] pair(final ViewState state, final int page) {
        state.setBaseIndex(page);
        state.updateIndices();
        // updateIndices must run after setBaseIndex, because the getters read only the indices it
        // computes.
        return new int[]{state.getPrimaryIndex(), state.getSecondaryIndex()};
    }

    @Test
    void separateCoverShowsPageOneAloneThenEvenOddPairs() {
        final ViewState state = new ViewState();
        state.setSeparateCover(true);
        // For example, page 3 with a cover maps to {2, 3}, and page 1 maps to {1, 1}, with the
        // secondary equal to the primary.
        final int[][] expected = {{1, 1}, {2, 3}, {2, 3}, {4, 5}, {4, 5}};
        for (int page = 1; page <= 5; page++) {
            assertArrayEquals(expected[page - 1], pair(state, page), "page " + page);
        }
    }

    @Test
    void withoutSeparateCoverPairsStartAtPageOne() {
        final ViewState state = new ViewState();
        state.setSeparateCover(false);
        // Page 5 maps to {5, 6}: no page count is given, so the secondary index is produced
        // without an upper bound.
        final int[][] expected = {{1, 2}, {1, 2}, {3, 4}, {3, 4}, {5, 6}};
        for (int page = 1; page <= 5; page++) {
            assertArrayEquals(expected[page - 1], pair(state, page), "page " + page);
        }
    }

    @Test
    void waitWhileRunningReturnsOnceTheRunEnds() throws Exception {
        final ViewState state = new ViewState();
        // The flag is set before the worker starts, so waitWhileRunning blocks until the worker
        // clears it about 150 ms later. There is no timeout, so if the wait never returns the test
        // hangs.
        state.setRunning(true);
        final Thread worker = new Thread(() -> {
            try {
                Thread.sleep(150);
            } catch (final InterruptedException ignored) {
            }
            // The flag is cleared even when the sleep is interrupted.
            state.setRunning(false);
        });
        worker.start();
        state.waitWhileRunning();
        assertFalse(state.isRunning());
    }
}
