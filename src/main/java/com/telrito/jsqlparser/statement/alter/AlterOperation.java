/*
 * Four alteration kinds: ADD, DROP, MODIFY and CHANGE.
 */
package com.telrito.jsqlparser.statement.alter;

public enum AlterOperation {
    ADD, DROP, MODIFY, CHANGE
}
