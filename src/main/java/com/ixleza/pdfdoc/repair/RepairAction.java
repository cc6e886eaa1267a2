/*
 * The three answers a RepairSelector can give about an accepted problem.
 */
package com.ixleza.pdfdoc.repair;

/**
 * Whether an accepted problem is repaired, left as it is, or left to the policy.
 */
public enum RepairAction {
    REPAIR, NO_REPAIR, DEFAULT
}
