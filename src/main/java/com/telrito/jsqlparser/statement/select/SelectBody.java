package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;

import java.io.Serializable;

/**
 * The body of a select: a plain select, a set operation (UNION, ...) or a WITH item.
 */
public interface SelectBody extends Serializable {
    void accept(SelectVisitor selectVisitor) throws SqlVisitException;
}
