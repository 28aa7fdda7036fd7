/*
 * Converts a parsed INSERT into an SQLInsertClause, then renders it as SQL strings or runs it.
 * deParse builds the clause in a fixed order: the target table, WITH items (through this class's
 * own visit(WithItem)), columns, partitions, and then the row source. The row source is either
 * VALUES rows, a subquery item, or a select body. getSQLs and excute both read the stored clause.
 * When the configuration lacks overwrite support but the statement asks for it, both emulate it by
 * deleting the table's rows before the insert.
 */
package com.telrito.jsqlparser.util.deparser;

import com.google.common.collect.ImmutableList;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertBatch;
import com.telrito.dsl.sql.dml.SQLInsertClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Assign;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.expression.operators.relational.ItemsList;
import com.telrito.jsqlparser.expression.operators.relational.MultiExpressionList;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.insert.Insert;
import com.telrito.jsqlparser.statement.select.PlainSelect;
import com.telrito.jsqlparser.statement.select.SelectBody;
import com.telrito.jsqlparser.statement.select.SelectItem;
import com.telrito.jsqlparser.statement.select.SelectVisitor;
import com.telrito.jsqlparser.statement.select.SetOperationList;
import com.telrito.jsqlparser.statement.select.SubSelect;
import com.telrito.jsqlparser.statement.select.WithItem;
import com.telrito.jsqlparser.util.SelectUtils;

import java.sql.Connection;
import java.util.List;

public class InsertDeParser extends AbsStateDeparser<Insert, SQLInsertClause> implements SelectVisitor {

  public InsertDeParser(Connection conn, Configuration configuration, Variable2Value v) {
    super(conn, configuration, v);
  }
  public InsertDeParser(Configuration configuration, Variable2Value v) {
    super(null, configuration, v);
  }
  public InsertDeParser(Variable2Value v) {
    super(v);
  }


  @Override
  public void deParse(Insert insert) throws SqlVisitException {
    Table table = insert.getTable();
    RelationalPath<?> tablePath = table.getRelationalPath();
    // The overwrite check runs before any clause is built, so a rejected statement leaves the
    // cause unchanged.
    if (insert.invalidOverwrite()) {
      throw new SqlVisitException("overwrite not support from values");
    }
    // The clause must exist before the WITH items are visited, because visit(WithItem) reaches it
    // through getCause.
    this.cause = new SQLInsertClause(conn, getConfiguration(), insert.isOverwrite(), tablePath);

    List<WithItem> withItemsList = insert.getWithList();
    if (withItemsList != null && !withItemsList.isEmpty()) {
      for (int i = 0; i < withItemsList.size(); i++) {
        // Each item's accept calls back into visit(WithItem) below, which adds a CTE to the
        // clause.
        withItemsList.get(i).accept(this);
      }
    }

    List<Column> columns = insert.getColumns();
    // The array has length zero when the statement names no columns. The multi-row branch below
    // still passes this array on for every batch.
    @SuppressWarnings("rawtypes") Path[] columnPaths = new Path[columns == null ? 0 : columns.size()];
    if (columns != null) {
      for (int i = 0; i < columnPaths.length; i++) {
        // Column names are resolved against the target table's relational path.
        columnPaths[i] = ExpressionDeParser.getColumnPath(columns.get(i), tablePath);
      }
      this.cause.columns(columnPaths);
    }
    List<Expression<?>> partitions = insert.getPartitionExpressionList();
    if (partitions != null) {
      for (Expression<?> expr : partitions) {
        // An Assign supplies a partition column plus its converted value. A bare Column is
        // registered with a null value.
        if (expr instanceof Assign) {
          Assign assign = (Assign) expr;
          this.cause.patition(ExpressionDeParser
                  .getColumnPath(assign.getCloumn(), tablePath),
              getExpressionVisit().converExpression(assign.getRightExpression()));
        } else if (expr instanceof Column) {
          this.cause.patition(ExpressionDeParser.getColumnPath((Column) expr, tablePath), null);
        } else {
          // Only Assign and Column are expected here. With assertions disabled, any other kind is
          // passed over.
          assert false;
        }
      }
    }
    ItemsList<?> itemsList = insert.getItemsList();
    SelectBody select = insert.getSelectBody();

    // An items list takes precedence over a select body. If neither is present, the statement is
    // rejected.
    if (itemsList != null) {
      if (itemsList instanceof MultiExpressionList) {
        List<ExpressionList> list = ((MultiExpressionList) itemsList).getExprList();
        // Each row of a multi-row VALUES list becomes one batch of its values, so getSQLs emits one
        // INSERT per row. addBatch clears the columns, so they are set again for the next row.
        for (ExpressionList l : list) {
          this.cause.values(SelectUtils.convertExpressionListToConsts(getExpressionVisit(), l));
          this.cause.addBatch().columns(columnPaths);
        }
      } else if (itemsList instanceof ExpressionList) {
        // A single VALUES row goes straight into the clause without addBatch. The batch count
        // therefore stays at zero, and getSQLs takes its single-statement branch.
        this.cause.values(SelectUtils.convertExpressionListToConsts(getExpressionVisit(), (ExpressionList) itemsList));
      } else if (itemsList instanceof SubSelect) {
        // The subselect is converted into a query and cast to SubQueryExpression, because select()
        // needs that type.
        this.cause.select((SubQueryExpression) this.getExpressionVisit().getSubQuery((SubSelect) itemsList));
      }
    } else if (select != null) {
      this.cause.select(this.expressionVisit.getSubQuery(select));
    } else {
      throw new SqlVisitException("has no subquery/values");
    }


  }

  @Override
  public List<String> getSQLs() {
    assert this.cause != null;
    Configuration configuration = getConfiguration();
    ImmutableList.Builder<String> builder = ImmutableList.builder();
    // This flag is true only when the statement asks for overwrite and the configuration cannot
    // express it. In that case the output holds two kinds of string: first the table's delete,
    // then inserts with the overwrite flag cleared.
    boolean isOverwriteForNotSupport = !getConfiguration().isSupportOverWrite() && this.cause.isOverwrite();
    if (isOverwriteForNotSupport) {
      SQLDeleteClause cause2 = new SQLDeleteClause((Connection) null,
          configuration,
          this.cause.getEntity());
      SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
      serializer.setUseLiterals(true);
      serializer.serializeDelete(cause2.getMetadata(), cause2.getEntity());
      builder.add(cause2.toString());
    }
    // Zero batches means the clause itself holds the columns, values or subquery. It is rendered
    // as exactly one INSERT.
    if (this.cause.getBatchCount() == 0) {
      SQLSerializer serializer = new SQLSerializer(configuration, true);
      serializer.setUseLiterals(true);
      serializer.serializeInsert(
          this.cause.getMetadata(),
          isOverwriteForNotSupport ? false : this.cause.isOverwrite(),
          this.cause.getEntity(),
          this.cause.getColumns(),
          this.cause.getValues(),
          this.cause.gertPatitionList(),
          this.cause.getSubQuery()
      );
      builder.add(serializer.toString());
    } else {
      // There is one INSERT per VALUES row. Overwrite is always false here, and every row shares
      // the same partition list.
      for (SQLInsertBatch batch : this.cause.getBatches()) {
        SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
        serializer.setUseLiterals(true);
        serializer.serializeInsert(
            this.cause.getMetadata(),
            false,
            this.cause.getEntity(),
            batch.getColumns(),
            batch.getValues(),
            this.cause.gertPatitionList(),
            batch.getSubQuery()
        );
        builder.add(serializer.toString());
      }
    }
    return builder.build();
  }

  @Override
  public Long excute() {
    // This mirrors getSQLs. The delete runs on the clause's own connection before the insert
    // executes. Only the insert's result is returned.
    if (!getConfiguration().isSupportOverWrite() && this.cause.isOverwrite()) {
      new SQLDeleteClause(
          this.cause.connection(),
          this.cause.getConfiguration(),
          this.cause.getEntity()).execute();
    }
    return this.cause.execute();
  }

  //---- should not happen case
  @Override
  public void visit(PlainSelect plainSelect) throws SqlVisitException {
    // deParse dispatches only WithItem objects to this visitor, so a plain select body never
    // arrives here through it.
    throw new InternalError();
  }

  //---- should not happen case
  @Override
  public void visit(SetOperationList setOpList) throws SqlVisitException {
    throw new InternalError();
  }

  @Override
  public void visit(WithItem withItem) throws SqlVisitException {
    // getCause returns the clause created in deParse, which is why WITH items are visited after it
    // is built.
    SQLInsertClause cause = getCause();
    SQLQuery<?> expr = getExpressionVisit().getSubQuery(withItem.getSelectBody());
    List<SelectItem<?>> withItemList = withItem.getWithItemList();
    boolean recursive = withItem.isRecursive();
    // The CTE alias is a path named after the WITH item and typed by its query's result type.
    Path<?> alias = Expressions.path(expr.getType(), withItem.getName());
    if (withItemList != null) {
      // Every entry in an explicit CTE column list must convert to a Path. Anything else fails
      // with IllegalArgumentException, which reports the offending select item.
      @SuppressWarnings("rawtypes") Path[] copy = new Path[withItemList.size()];
      com.querydsl.core.types.Expression<?>[] columns =
          SelectUtils.selectItemsToExpressions(getExpressionVisit(), withItemList, false);
      for (int i = 0; i < columns.length; i++) {
        com.querydsl.core.types.Expression<?> path = columns[i];
        if (path instanceof Path<?>) {
          copy[i] = (Path<?>) path;
        } else {
          throw new IllegalArgumentException(withItemList.get(i).toString());
        }
      }
      // With a column list, the alias and columns are declared first and the query is attached
      // through as().
      if (recursive) {
        cause.withRecursive(alias, copy).as(expr);
      } else {
        cause.with(alias, copy).as(expr);
      }
    } else {
      if (recursive) {
        cause.withRecursive(alias, expr);
      } else {
        cause.with(alias, expr);
      }
    }
  }
}
