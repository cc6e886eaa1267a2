/*
 * Wraps a rectangular int array as a matrix; the array is kept as passed, and the column count is
 * read from its first row.
 */
package com.ixleza.imaging.imageprocessing.filters;

/**
 * A matrix of integers (a filter kernel or a morphology mask), indexed by row and column.
 */
public class IntegerMatrix {
    private final int[][] items;

    /**
     * @param items the rows of the matrix, all of one length
     */
    public IntegerMatrix(int[][] items) {
        this.items = items;
    }

    public int getRows() {
        return items.length;
    }

    public int getColumns() {
        // An empty matrix has 0 columns rather than failing on a missing first row.
        return items.length == 0 ? 0 : items[0].length;
    }

    public int getItem(int row, int column) {
        return items[row][column];
    }
}
