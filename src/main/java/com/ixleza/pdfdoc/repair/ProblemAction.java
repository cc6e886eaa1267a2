/*
 * The three answers a ProblemSelector can give about a problem.
 */
package com.ixleza.pdfdoc.repair;

/**
 * Whether a problem found in a document is accepted (and the document read on), rejected, or left to the policy.
 */
public enum ProblemAction {
    REJECT, ACCEPT, DEFAULT
}
