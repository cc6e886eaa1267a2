/*
 * Receives a text message for each decode failure reported.
 */
package org.jpedal.external;

/**
 * outside stream decoder; told of images it could not decode
 */
public interface StreamDecoder {

    void addFailureMessage(String message);
}
