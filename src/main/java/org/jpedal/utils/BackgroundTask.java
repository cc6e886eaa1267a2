/*
 * Subclasses supply runTask, and start runs it once on a new thread and hands that thread back.
 */
package org.jpedal.utils;

/**
 * Work run on its own thread, away from the Swing event thread.
 */
public abstract class BackgroundTask {

    public abstract Object runTask();

    /**
     * start runTask() on a new thread and return the thread
     */
    public Thread start() {
        final Thread thread = new Thread(this::runTask);
        // A daemon thread does not keep the JVM running, and runTask's return value is dropped.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
