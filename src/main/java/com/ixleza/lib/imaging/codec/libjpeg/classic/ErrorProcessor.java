/*
 * Turns each JPEG library error into an IllegalStateException whose message is the message code's
 * text.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

/**
 * Receives the errors of the JPEG library. Like libjpeg's error_exit, ERREXIT does not
 * return: it ends the current operation with an exception.
 */
public class ErrorProcessor {

    public void ERREXIT(MessageCode code) {
        throw new IllegalStateException(code.toString());
    }
}
