package org.jpedal;

/**
 * Settings of the decoder handed to a display.
 */
public class DecoderSettings {
}
