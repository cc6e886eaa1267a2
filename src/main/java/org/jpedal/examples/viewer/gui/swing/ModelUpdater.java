/*
 * Runnable that ends a search: it calls searchFinished on the panel held by the given loader,
 * which puts the list model in place and resets the search button.
 */
package org.jpedal.examples.viewer.gui.swing;

/**
 * Puts the finished result list in place on the Swing thread.
 */
class ModelUpdater implements Runnable {

    final ThumbnailLoader loader;

    ModelUpdater(final ThumbnailLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.thumbnailPanel.searchFinished();
    }
}
