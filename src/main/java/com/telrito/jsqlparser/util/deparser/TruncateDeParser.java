/*
 * Converts a TRUNCATE statement into a truncate clause that names the table's schema and table
 * name. getSQLs renders that clause as a single SQL string, and excute runs it and returns the
 * Long result.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.dml.SQLTruncateTableCause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.truncate.Truncate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class TruncateDeParser extends AbsStateDeparser<Truncate, SQLTruncateTableCause> {
    public TruncateDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public TruncateDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(Truncate truncate) throws SqlVisitException {
        Table table = truncate.getTable() ;
        this.cause = new SQLTruncateTableCause(getConn(), getConfiguration(), table.getSchemaName(), table.getName()) ;
    }

    @Override
    public Long excute() {
        // deParse must run first. Without -ea the assert is skipped, and a null cause fails with
        // NullPointerException.
        assert cause != null;
        return cause.execute() ;
    }

    @Override
    public List<String> getSQLs() {
        assert cause != null;
        // Capacity 1 because a truncate renders to exactly one statement.
        List<String> sqList = new ArrayList<>(1) ;
        sqList.add(cause.getSQL());
        return sqList;
    }
}
