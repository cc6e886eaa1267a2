/*
 * Lets a caller set the renderer a decoder draws to, and read its render data.
 */
package org.jpedal;

import org.jpedal.render.DynamicRenderer;

/**
 * a decoder whose display can be set
 */
public interface Decoder {

    void setDisplay(DynamicRenderer display);

    Object getRenderData();
}
