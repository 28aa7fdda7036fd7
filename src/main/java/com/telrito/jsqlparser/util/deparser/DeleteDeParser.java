/*
 * Converts a parsed DELETE into an SQLDeleteClause on the table's relational path, adding the
 * WHERE predicate and row limit when present. excute runs the clause, while getSQLs serializes the
 * clause's metadata and entity itself, with values written as literals. Both need deParse first.
 */
package com.telrito.jsqlparser.util.deparser;

import com.google.common.collect.ImmutableList;
import com.querydsl.core.types.Predicate;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.dml.SQLDeleteClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.LongValue;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.delete.Delete;
import com.telrito.jsqlparser.statement.select.Limit;

import java.sql.Connection;
import java.util.List;

public class DeleteDeParser extends AbsStateDeparser<Delete, SQLDeleteClause> {

    public DeleteDeParser(Configuration configuration, Variable2Value v) {
        this(null, configuration, v);
    }

    public DeleteDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public DeleteDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(Delete deleteTable) throws SqlVisitException {
        Table table = deleteTable.getTable();
        SQLDeleteClause cause = new SQLDeleteClause(conn, getConfiguration(), table.getRelationalPath());

        Expression<Boolean> where = deleteTable.getWhere();
        if (where != null) {
            // The WHERE tree is visited by the shared expression visitor, and the converted
            // predicate is read from getLastExpression right after that visit.
            ExpressionDeParser e = this.getExpressionVisit();
            where.accept(e);
            cause.where((Predicate) e.getLastExpression());
        }
        Limit limit = deleteTable.getLimit();
        if (limit != null) {
            // The row count must be a LongValue; any other expression here throws
            // ClassCastException.
            cause.limit(((LongValue) limit.getRowCount()).getValue().longValue());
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
        // Serialization covers a single statement only, so the clause must have no batches added.
        assert (this.cause != null && this.cause.getBatchCount() == 0);
        SQLSerializer serializer = new SQLSerializer(this.getConfiguration(), true);
        // With literals on, bound values are written into the SQL text instead of as placeholders.
        serializer.setUseLiterals(true);
        serializer.serializeDelete(this.cause.getMetadata(), this.cause.getEntity());
        return ImmutableList.of(serializer.toString());
    }

}
