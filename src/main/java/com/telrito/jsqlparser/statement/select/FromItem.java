package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Alias;

import java.io.Serializable;

/**
 * What a FROM or JOIN names: a table, a sub-select, a sub-join, a table function, ...
 */
public interface FromItem extends Serializable {
    void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException;

    Alias getAlias();

    void setAlias(Alias alias);

    /**
     * The alias name, or null without an alias.
     */
    default String getTableAlias() {
        Alias alias = getAlias();
        return alias == null ? null : alias.getName();
    }
}
