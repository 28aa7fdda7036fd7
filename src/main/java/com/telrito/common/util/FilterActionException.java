/*
 * Checked exception FilterAction throws for template syntax errors and for placeholders it cannot
 * resolve; each constructor only passes its arguments to Exception.
 */
package com.telrito.common.util;

public class FilterActionException extends Exception {
    private static final long serialVersionUID = 8958944005788306096L;

    public FilterActionException() {

    }

    public FilterActionException(String message) {
        super(message);
    }

    public FilterActionException(Throwable cause) {
        super(cause);
    }

    public FilterActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
