package org.jpedal.display;

/**
 * An event passed to a page display (type only here).
 */
public interface DisplayEvent {
}
