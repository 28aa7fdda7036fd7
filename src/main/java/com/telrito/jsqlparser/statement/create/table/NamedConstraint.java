package com.telrito.jsqlparser.statement.create.table;

/**
 * A table constraint that can carry a name: CONSTRAINT name ...
 */
public class NamedConstraint extends Index {
    private static final long serialVersionUID = 1L;
}
