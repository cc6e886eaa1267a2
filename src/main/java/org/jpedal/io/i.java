package org.jpedal.io;

/**
 * cache of raw object data
 */
public interface i {

    /** raw bytes of the object, or null if not held */
    byte[] b(int objNum);
}
