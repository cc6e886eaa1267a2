/*
 * Holder of the viewer's state, read and written by the command handler: file name, current page
 * (1 until set), page count and button mode. It also has a static processing flag shared by all
 * instances, which marks a page decode in progress. The alternate page count starts at -1, meaning
 * none, and hasAlternatePageCount tests for that value.
 */
package org.jpedal.examples.viewer;

/**
 * State of the viewer: open file, current page, page count, and whether a page is being decoded.
 */
public class Values {

    /**
     * volatile, so a write on one thread is seen by reads on other threads without locking.
     */
    private static volatile boolean processing;

    private String fileName;

    private int currentPage = 1;

    private int pageCount;

    /**
     * -1 means there is no alternate page count.
     */
    private int alternatePageCount = -1;

    private int buttonMode;

    public static boolean isProcessing() {
        return processing;
    }

    public static void setProcessing(final boolean status) {
        processing = status;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(final int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean hasAlternatePageCount() {
        return alternatePageCount != -1;
    }

    public int getAlternatePageCount() {
        return alternatePageCount;
    }

    public int getButtonMode() {
        return buttonMode;
    }
}
