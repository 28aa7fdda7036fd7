package com.telrito.jsqlparser.statement.create.view;

/**
 * The temporary keyword of CREATE VIEW, if any.
 */
public enum TemporaryOption {
    NONE,
    TEMP,
    TEMPORARY,
    VOLATILE
}
