/*
 * Wraps the page being validated as a RepairContext, kept as a plain Object fixed at construction.
 */
package com.ixleza.pdfdoc.generating.validation;

import com.ixleza.validation.RepairContext;

/**
 * The context in which the parts of a page (its annotations) are validated and repaired: the page.
 */
public class PageRepairContext implements RepairContext {
    private final Object page;

    public PageRepairContext(Object page) {
        this.page = page;
    }
}
