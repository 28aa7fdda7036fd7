package com.telrito.jsqlparser.parser;

/**
 * The text does not follow the expected grammar.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
