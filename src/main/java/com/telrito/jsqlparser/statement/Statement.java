/*
 * A parsed SQL statement that dispatches itself to a StatementVisitor; getDefaultSQL renders it by
 * running a fresh StatementDeParser through accept and returning that deparser's text.
 */
package com.telrito.jsqlparser.statement;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.util.deparser.StatementDeParser;

import java.io.Serializable;

/**
 * A generic SQL statement
 */
public interface Statement extends Serializable {
    void accept(StatementVisitor statementVisitor) throws SqlVisitException;

    default String getDefaultSQL() throws SqlVisitException {
        var parser = new StatementDeParser();
        this.accept(parser);
        return parser.getSQL();
    }
}
