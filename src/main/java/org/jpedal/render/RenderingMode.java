/*
 * The two values a renderer reports through getMode: NORMAL and SMASK.
 */
package org.jpedal.render;

/**
 * what a renderer draws for
 */
public enum RenderingMode {
    NORMAL, SMASK
}
