package com.telrito.jsqlparser;

/**
 * Thrown when a statement or expression tree cannot be turned into a clause.
 */
public class SqlVisitException extends Exception {
    private static final long serialVersionUID = 1L;

    public SqlVisitException(String message) {
        super(message);
    }
}
