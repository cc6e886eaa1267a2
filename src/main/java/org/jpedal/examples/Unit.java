/*
 * Three coordinate units; the code that reads the value decides how each one is converted.
 */
package org.jpedal.examples;

/**
 * Units of the coordinates DocumentReader returns.
 */
public enum Unit {
    points, inches, cm
}
