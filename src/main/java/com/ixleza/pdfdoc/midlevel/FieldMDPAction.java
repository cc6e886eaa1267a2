/*
 * Three constants with no data; their order fixes their ordinals.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Which fields a field modification detection covers: all, the listed ones, or all but the listed ones.
 */
public enum FieldMDPAction {
    ALL, INCLUDE, EXCLUDE
}
