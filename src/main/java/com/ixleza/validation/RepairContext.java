package com.ixleza.validation;

/**
 * The context in which the parts of a document are validated and repaired.
 */
public interface RepairContext {
}
