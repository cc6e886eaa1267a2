package org.jpedal.display;

/**
 * rendering state handed to the parser options (type only here)
 */
public interface RenderState {
}
