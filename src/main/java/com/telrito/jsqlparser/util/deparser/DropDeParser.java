/*
 * Turns a parsed DROP into an SQLDropClause, carrying the drop type, the target path, the CASCADE
 * and IF EXISTS flags and an optional ON table. Paths come from ExpressionDeParser.getTablePath.
 * excute runs the clause and getSQLs returns its one SQL string; both need deParse first.
 */
package com.telrito.jsqlparser.util.deparser;

import com.google.common.collect.ImmutableList;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.ddl.SQLDropClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.drop.Drop;

import java.sql.Connection;
import java.util.List;

public class DropDeParser extends AbsStateDeparser<Drop, SQLDropClause> {

    public DropDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public DropDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(Drop dropView) throws SqlVisitException {
        Table name = dropView.getName();
        SQLDropClause cause = new SQLDropClause(dropView.getType(), conn, this.getConfiguration(),
                ExpressionDeParser.getTablePath(name, false));
        cause.setCascade(dropView.isCascade());
        cause.setIfExists(dropView.isIfExists());

        Table onTableName = dropView.getOnTableName();
        // An ON target is only applied when present and named; a Table object with a null name is
        // ignored.
        if (onTableName != null && onTableName.getName() != null) {
            cause.setOnEntity(ExpressionDeParser.getTablePath(onTableName, false));
        }

        this.cause = cause;
    }

    @Override
    public Long excute() {
        assert cause != null;
        return cause.execute();
    }

    @Override
    public List<String> getSQLs() {
        assert cause != null;
        return ImmutableList.of(cause.getSQL());
    }
}
