/*
 * Converts an UPDATE statement into an update clause against the first listed table. Columns are
 * set either from value expressions or from a subquery, then WHERE and LIMIT are added. getSQLs
 * renders with values inlined: one string for the plain clause, or one per batch when the clause
 * holds batches. excute runs the clause and returns its Long result.
 */
package com.telrito.jsqlparser.util.deparser;

import com.google.common.collect.ImmutableList;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.SubQueryExpression;
import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.dml.SQLUpdateBatch;
import com.telrito.dsl.sql.dml.SQLUpdateClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.LongValue;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.select.Limit;
import com.telrito.jsqlparser.statement.select.Select;
import com.telrito.jsqlparser.statement.update.Update;
import com.telrito.jsqlparser.util.SelectUtils;

import java.sql.Connection;
import java.util.List;

public class UpdateDeParser extends AbsStateDeparser<Update, SQLUpdateClause> {


    public UpdateDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public UpdateDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(Update update) throws SqlVisitException {
        List<Table> tables = update.getTables() ;
        // Only the first table is used; further tables in the list are ignored, and an empty list
        // throws.
        RelationalPath<?> thisTable = tables.get(0).getRelationalPath() ;
        SQLUpdateClause clause = new SQLUpdateClause(conn, getConfiguration(), thisTable);
        if(!update.isUseSelect()){
            // Columns pair with expressions by position: SET a = 1, b = 2 gives columns [a, b] and
            // values [1, 2].
            assert update.getColumns().size() == update.getExpressions().size() ;
            clause.set(SelectUtils.getColumnsList(update.getColumns(), thisTable) ,
                    SelectUtils.convertListToExpressionList(getExpressionVisit() ,update.getExpressions()));
        }else{
            Select select = update.getSelect() ;
            assert select != null;
            // The select is visited by a fresh expression converter built from the shared one. Its
            // last expression must be a SubQueryExpression, or the cast fails.
            ExpressionDeParser expressionVisit = new ExpressionDeParser(getExpressionVisit()) ;
            select.accept(expressionVisit);
            clause.set(SelectUtils.getColumnsList(update.getColumns(), thisTable), (SubQueryExpression) expressionVisit.getLastExpression());
        }
        // UPDATE with a FROM clause is rejected.
        if(update.getFromItem() != null) {
            throw new UnsupportedOperationException() ;
        }
        Expression<Boolean> where = update.getWhere() ;
        if(where != null){
            clause.where((Predicate) getExpressionVisit().converExpression(where));
        }
        Limit limit = update.getLimit() ;
        // Only a literal integer row count works: LIMIT 10 yields 10L, and any other expression
        // kind fails the LongValue cast.
        if(limit != null) {
            clause.limit(((LongValue) limit.getRowCount()).getValue().longValue());
        }
        this.cause=clause ;
    }


    @Override
    public Long excute() {
        assert cause != null;
        return cause.execute() ;
    }

    @Override
    public List<String> getSQLs() {
        assert cause != null;

        // Without batches, the clause's own metadata, updates and subquery are rendered. Otherwise
        // each batch is rendered against the same target table.
        if(cause.getBatches().isEmpty()){
            SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
            // Values are written inline as literals instead of bind placeholders, so each string
            // is self-contained.
            serializer.setUseLiterals(true);
            serializer.serializeUpdate(cause.getMetadata() , cause.getEntity(), cause.getUpdates(), cause.getSubQuery());
            return ImmutableList.of(serializer.toString()) ;
        }else{
            ImmutableList.Builder<String> builder = ImmutableList.builder() ;
            for(SQLUpdateBatch batch : cause.getBatches()){
                SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
                serializer.setUseLiterals(true);
                serializer.serializeUpdate(batch.getMetadata() , cause.getEntity(), batch.getUpdates(), batch.getSubQuery());
                builder.add(serializer.toString());
            }
            return builder.build() ;
        }
    }
}
