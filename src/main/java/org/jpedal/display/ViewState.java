/*
 * Holds the mutable state of the page view: two display flags, four per-page int arrays, a pending
 * flag, a running flag, and three page indices. The updateIndices method derives the primary and
 * secondary index from baseIndex, separateCover and the page rotation. The waitWhileRunning method
 * blocks until another caller clears running through setRunning.
 */
package org.jpedal.display;

import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.utils.Log;

/**
 * Class holding state of current rendering view.
 */
public class ViewState {

    private boolean optionEnabled = DisplayDefaults.OPTION_ENABLED;
    private boolean separateCover = DisplayDefaults.SEPARATE_COVER;
    /**
     * The four per-page arrays are created together by allocate with the same length, and they can
     * be cleared separately.
     */
    private int[] firstPageValues;
    private int[] secondPageValues;
    private int[] thirdPageValues;
    private int[] fourthPageValues;
    private boolean pending;
    /**
     * Running is volatile, so a change made by setRunning on another thread is seen by the loop in
     * waitWhileRunning.
     */
    private volatile boolean running;
    /**
     * The primaryIndex starts at 1 and secondaryIndex at 0 until updateIndices or a setter changes
     * them.
     */
    private int primaryIndex = 1;
    private int secondaryIndex;
    private int baseIndex;
    /**
     * updateIndices reads the rotation from this private instance, which no method here replaces
     * or exposes.
     */
    private final GraphicsStateParams graphicsState = new GraphicsStateParams();

    private static final String logPrefix = "";

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    public boolean isSeparateCover() {
        return separateCover;
    }

    public void setSeparateCover(boolean separateCover) {
        this.separateCover = separateCover;
    }

    /**
     * Each array gets size + 1 slots, so index size itself is valid: for size 3, positions 0 to 3
     * can be read. Earlier arrays are replaced, not kept.
     */
    void allocate(int size) {
        setFirstPageValues(new int[size + 1]);
        setSecondPageValues(new int[size + 1]);
        setThirdPageValues(new int[size + 1]);
        setFourthPageValues(new int[size + 1]);
    }

    public void clearFirstPageValues() {
        setFirstPageValues(null);
    }

    public void clearThirdAndFourthPageValues() {
        setFourthPageValues(null);
        setThirdPageValues(null);
    }

    public int[] getFourthPageValues() {
        return fourthPageValues;
    }

    public int getFourthPageValue(final int position) {
        // Throws NullPointerException once the array has been cleared, and
        // ArrayIndexOutOfBoundsException for a position outside it; the other single-value getters
        // behave the same.
        return fourthPageValues[position];
    }

    public void setFourthPageValues(final int[] fourthPageValues) {
        this.fourthPageValues = fourthPageValues;
    }

    public int[] getThirdPageValues() {
        return thirdPageValues;
    }

    public int getThirdPageValue(final int position) {
        return thirdPageValues[position];
    }

    public void setThirdPageValues(final int[] thirdPageValues) {
        this.thirdPageValues = thirdPageValues;
    }

    public int[] getSecondPageValues() {
        return secondPageValues;
    }

    public int getSecondPageValue(final int position) {
        return secondPageValues[position];
    }

    public void setSecondPageValues(final int[] secondPageValues) {
        this.secondPageValues = secondPageValues;
    }

    public int[] getFirstPageValues() {
        return firstPageValues;
    }

    public int getFirstPageValue(final int position) {
        return firstPageValues[position];
    }

    public void setFirstPageValues(final int[] firstPageValues) {
        this.firstPageValues = firstPageValues;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(final boolean pending) {
        this.pending = pending;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(final boolean running) {
        this.running = running;
    }

    public int getPrimaryIndex() {
        return primaryIndex;
    }

    public void setPrimaryIndex(final int newIndex) {
        this.primaryIndex = newIndex;
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    public void setSecondaryIndex(final int newIndex) {
        this.secondaryIndex = newIndex;
    }

    /**
     * Works out the pair of pages shown together, either with the first page
     * on its own or with pages paired from the first page on.
     */
    public void updateIndices() {
        final int pageRotation = graphicsState.getPageRotation();
        if (this.separateCover) {
            // With a separate cover, a rotation of 2 always gives the pair 1 and 2, whatever
            // baseIndex is.
            if (pageRotation == 2) {
                primaryIndex = 1;
                secondaryIndex = 2;
            } else {
                // Base 1 gives 1 and 1, so the cover stands alone; an even base 4 gives 4 and 5,
                // and an odd base 5 also gives 4 and 5.
                primaryIndex = baseIndex;
                if (primaryIndex == 1) {
                    secondaryIndex = 1;
                } else if ((primaryIndex & 1) != 1) {
                    primaryIndex = baseIndex;
                    secondaryIndex = baseIndex + 1;
                } else {
                    primaryIndex = baseIndex - 1;
                    secondaryIndex = baseIndex;
                }
            }
        } else {
            // An even base steps back one: base 4 gives 3 and 4, while base 5 gives 5 and 6, so
            // pairs start on odd numbers.
            primaryIndex = baseIndex - (1 - (baseIndex & 1));
            secondaryIndex = primaryIndex + 1;
        }
    }

    public int getBaseIndex() {
        return baseIndex;
    }

    public void setBaseIndex(final int i) {
        baseIndex = i;
    }


    /**
     * Polls every 100 ms until running is false. An interrupt does not end the wait, because the
     * exception is only logged (when logging is on) and the loop goes on.
     */
    public void waitWhileRunning() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {

                if (Log.isEnabled()) {
                    Log.write(logPrefix + e.getMessage());
                }
            }

        }
    }
}
