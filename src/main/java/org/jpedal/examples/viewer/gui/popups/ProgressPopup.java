/*
 * Holds two volatile fields, an active flag and a progress value, so one thread can set them and
 * another reads the latest values without locking.
 */
package org.jpedal.examples.viewer.gui.popups;

/**
 * Progress of a long running task shown in a popup while it is active.
 */
public class ProgressPopup {

    private volatile boolean active;

    private volatile int progress;

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(final int progress) {
        this.progress = progress;
    }
}
