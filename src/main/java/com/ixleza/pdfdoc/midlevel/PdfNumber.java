/*
 * Stores every number as a double, with a flag that says whether it was given as an integer.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A PDF number, integer or real.
 */
public class PdfNumber extends PdfObject {
    private double value;
    private boolean isInt;

    public PdfNumber(int value) {
        this.value = value;
        this.isInt = true;
    }

    public PdfNumber(double value) {
        this.value = value;
    }

    public boolean isInt() {
        return isInt;
    }

    public int getIValue() {
        // Truncates toward zero, so 3.7 gives 3 and -3.7 gives -3.
        return (int) value;
    }

    public void setIValue(int value) {
        this.value = value;
        this.isInt = true;
    }

    public double getValue() {
        return value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.NUMBER;
    }

    @Override
    public String toString() {
        // A real prints in Double form even when it is whole, so new PdfNumber(2.0) prints 2.0.
        return isInt ? Integer.toString((int) value) : Double.toString(value);
    }
}
