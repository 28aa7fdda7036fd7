package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;

import java.io.Serializable;

/**
 * One item of a select list: *, t.* or an expression with an optional alias.
 */
public interface SelectItem<T> extends Serializable {
    void accept(SelectItemVisitor selectItemVisitor) throws SqlVisitException;
}
