/*
 * De-parser for ALTER TABLE statements over an SQLAlterTableClause. deParse throws
 * UnsupportedOperationException, and getSQLs and excute both need cause set. getSQLs gathers the
 * SQL text of every binding the clause returns.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.SQLBindings;
import com.telrito.dsl.sql.ddl.SQLAlterTableClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.alter.Alter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class AlterDeParser extends AbsStateDeparser<Alter, SQLAlterTableClause> {

    public AlterDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public AlterDeParser(Connection conn, ExpressionDeParser expressionVisit, Variable2Value v) {
        super(conn, expressionVisit, v);
    }

    public AlterDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(Alter createView) throws SqlVisitException {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> getSQLs() {
        // The assert only runs with assertions enabled; otherwise a null cause fails as a
        // NullPointerException on the next line.
        assert cause != null;
        List<SQLBindings> sqlBindings = cause.getSQL();
        // Sized to the binding count, with one SQL string per binding in the clause's order.
        List<String> sqList = new ArrayList<>(sqlBindings.size());
        for (SQLBindings bindings : sqlBindings) {
            sqList.add(bindings.getSQL());
        }
        return sqList;
    }

    @Override
    public Long excute() {
        assert cause != null;
        return cause.execute();
    }
}
