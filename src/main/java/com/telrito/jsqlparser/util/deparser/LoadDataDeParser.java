/*
 * Builds an SQLLoadDataClause from a parsed LOAD DATA statement, setting the file path, target
 * table and optional modifiers. deParse must run before getSQLs or excute, because both read the
 * clause it stores. getSQLs returns the clause's own text as a single string, and excute runs it
 * on the connection.
 */
package com.telrito.jsqlparser.util.deparser;

import com.google.common.collect.ImmutableList;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.dml.SQLLoadDataClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Assign;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.extenal.LoadData;
import com.telrito.jsqlparser.util.SelectUtils;

import java.sql.Connection;
import java.util.List;

public class LoadDataDeParser extends AbsStateDeparser<LoadData, SQLLoadDataClause> {

  public LoadDataDeParser(Connection conn, Variable2Value v) {
    super(conn, v);
  }

  public LoadDataDeParser(Connection conn, ExpressionDeParser expressionVisit, Variable2Value v) {
    super(conn, expressionVisit, v);
  }

  public LoadDataDeParser(Connection conn, Configuration configuration, Variable2Value v) {
    super(conn, configuration, v);
  }

  public LoadDataDeParser(Configuration configuration, Variable2Value v) {
    super(configuration, v);
  }

  public LoadDataDeParser(Variable2Value v) {
    super(v);
  }

  @Override
  public void deParse(LoadData loadData) throws SqlVisitException {
    Table table = loadData.getTableName();
    this.cause = new SQLLoadDataClause(conn, getConfiguration());
    // LOCAL and OVERWRITE are applied only when the statement sets them. Otherwise the clause
    // keeps its defaults.
    if (loadData.isLocal()) {
      this.cause.local();
    }
    this.cause.filepath(loadData.getFilepath());
    if (loadData.isOverwrite()) {
      this.cause.overwrite();
    }
    this.cause.into(table.getRelationalPath());
    List<Assign> itemsList = loadData.getPartitionExpressionList();
    if (itemsList != null && !itemsList.isEmpty()) {
      // Each partition entry is an Assign. The raw cast lets the list reach the generic converter
      // unchanged. A null or empty list adds no partition clause.
      this.cause.partition(SelectUtils.convertListToExpressions(getExpressionVisit(),
          (List<Expression<?>>) (List) itemsList));
    }

    // The fields, escaped and lines options are each forwarded only when present, so absent
    // options add nothing to the clause.
    if (loadData.getFields() != null) {
      this.cause.fields(loadData.getFields());
    }
    if (loadData.getEscaped() != null) {
      this.cause.escaped(loadData.getEscaped());
    }
    if (loadData.getLines() != null) {
      this.cause.lines(loadData.getLines());
    }
  }

  @Override
  public List<String> getSQLs() {
    // The text comes from the clause's toString, which yields one string per statement.
    return ImmutableList.of(cause.toString());
  }

  @Override
  public Object excute() {
    return this.cause.execute();
  }


}
