package org.jpedal.external;

/**
 * outside handler passed in through ObjectStore.setValue (type only here)
 */
public interface PageLayout {
}
