/*
 * Stores and fetches viewer objects keyed by an integer command.
 */
package org.jpedal.external;

/**
 * holds objects for the viewer by id
 */
public interface FormHandler {

    void setObject(Object obj, int command);

    Object getObject(int command);
}
