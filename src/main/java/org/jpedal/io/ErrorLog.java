/*
 * Collects error text met while a page is decoded; getErrors returns the live list, not a copy.
 */
package org.jpedal.io;

import java.util.ArrayList;
import java.util.List;

/**
 * errors met while decoding a page
 */
public class ErrorLog {

    private final List<String> errors = new ArrayList<>();

    public void addError(final String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }
}
