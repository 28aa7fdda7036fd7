/*
 * Empty interface with no members; implementing types share only this supertype.
 */
package com.telrito.jsqlparser.statement.alter;

public interface ConstraintState {
}
