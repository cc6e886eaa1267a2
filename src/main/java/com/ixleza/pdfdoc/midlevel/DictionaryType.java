/*
 * Enumerates known Type entry values; SIG_REF is its only constant.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The Type entry of a dictionary.
 */
public enum DictionaryType {
    SIG_REF
}
