/*
 * Tests that FxPopupRefresher, run as its own thread, polls a ProgressPopup and hands its progress
 * to the GUI's status until the popup goes inactive. A recording GUI from FxTestSupport logs each
 * call as text, and the assertions read that log only after the thread has ended and the FX queue
 * has been drained. A popup that is inactive from the start must end the thread with no call at
 * all.
 */
package org.jpedal.examples.viewer.commands.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jpedal.FxTestSupport;
import org.jpedal.examples.viewer.gui.popups.ProgressPopup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** V12 (J12): the refresher passes the popup's progress to the status bar while the popup is active.
 *  The status text is hidden (strings[0] is ""), so only the progress shows. */
class FxPopupRefresherTest {

    @BeforeAll
    static void fx() {
        // JavaFX is started once for the class, since the refresher hands its status updates to
        // the FX thread.
        FxTestSupport.startFx();
    }

    @Test
    void passesProgressOnTheFxThreadUntilThePopupCloses() throws Exception {
        // A copy-on-write list is used because the recording GUI writes to it from the FX thread
        // while this test thread reads it.
        final List<String> calls = new CopyOnWriteArrayList<>();
        final ProgressPopup popup = new ProgressPopup();
        // The popup must be active before start, or the refresher stops at once, as the second
        // test shows.
        popup.setActive(true);
        popup.setProgress(40);
        final FxPopupRefresher refresher = new FxPopupRefresher(popup, FxTestSupport.recordingGui(calls));
        refresher.start();
        // Each sleep leaves the refresher time to poll at least once at 40 and then at least once
        // at 75.
        Thread.sleep(700);
        popup.setProgress(75);
        Thread.sleep(700);
        // Clearing the active flag is what lets the refresher's loop end; join then waits at most
        // two seconds.
        popup.setActive(false);
        refresher.join(2000);
        // An empty task run on the FX thread returns only after the updates already queued there
        // have run, so the log is complete.
        FxTestSupport.onFx(() -> null);

        assertFalse(refresher.isAlive());
        // The first logged call carries the progress that was set before start.
        assertEquals("updateStatus:,40", calls.get(0));
        assertTrue(calls.contains("updateStatus:,75"), calls.toString());
    }

    @Test
    void inactivePopupEndsAtOnce() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final FxPopupRefresher refresher = new FxPopupRefresher(new ProgressPopup(), FxTestSupport.recordingGui(calls));
        refresher.start();
        refresher.join(1000);
        assertFalse(refresher.isAlive());
        assertTrue(calls.isEmpty());
    }
}
