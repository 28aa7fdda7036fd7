/*
 * Names the operator between two selects; the type is fixed at construction, and toString prints
 * the enum constant's name, such as "INTERSECT".
 */
package com.telrito.jsqlparser.statement.select;

import java.io.Serializable;

/**
 * The operator between two selects of a set operation list.
 */
public class SetOperation implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SetOperationType {
        UNION,
        INTERSECT,
        EXCEPT,
        MINUS
    }

    /**
     * Set once by the constructor; if it is null, toString throws NullPointerException.
     */
    private final SetOperationType operationType;

    public SetOperation(SetOperationType operationType) {
        this.operationType = operationType;
    }

    public SetOperationType getOperationType() {
        return operationType;
    }

    @Override
    public String toString() {
        return operationType.name();
    }
}
