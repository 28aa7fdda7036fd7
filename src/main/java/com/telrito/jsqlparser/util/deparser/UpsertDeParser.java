/*
 * Upsert converter offering the base constructors, including one without a connection. deParse
 * throws UnsupportedOperationException, so cause is never set here, and getSQLs throws as well.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.dml.SQLUpdateClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.upsert.Upsert;

import java.sql.Connection;
import java.util.List;

public class UpsertDeParser extends AbsStateDeparser<Upsert, SQLUpdateClause> {
    public UpsertDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public UpsertDeParser(Configuration configuration, Variable2Value v) {
        super(null, configuration, v);
    }

    public UpsertDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(Upsert upsert) throws SqlVisitException {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> getSQLs() {
        assert cause != null;
        throw new UnsupportedOperationException() ;
    }

    @Override
    public Long excute() {
        // Requires cause to be set already; with assertions disabled, a null cause gives
        // NullPointerException.
        assert cause != null;
        return cause.execute() ;
    }
}
