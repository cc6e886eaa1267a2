package org.jpedal.io;

/**
 * cache of raw object data
 */
public interface ObjectDataCache {

    /** raw bytes of the object, or null if not held */
    byte[] getObjectData(int objNum);
}
