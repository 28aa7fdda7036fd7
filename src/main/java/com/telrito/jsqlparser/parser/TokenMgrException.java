package com.telrito.jsqlparser.parser;

/**
 * The text holds something that is not a token (e.g. an unterminated quote).
 */
public class TokenMgrException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TokenMgrException(String message) {
        super(message);
    }
}
