/*
 * Turns a parsed EXECUTE statement into an SQLExcuteCause that holds the procedure name and its
 * converted arguments. deParse must run first, because it stores the clause in the inherited cause
 * field. getSQLs and excute both read that field.
 */
package com.telrito.jsqlparser.util.deparser;

import com.querydsl.core.types.Expression;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.dml.SQLExcuteCause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.statement.execute.Execute;
import com.telrito.jsqlparser.util.SelectUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ExecuteDeParser extends AbsStateDeparser<Execute, SQLExcuteCause> {

  public ExecuteDeParser(Connection conn, Configuration configuration, Variable2Value v) {
    super(conn, configuration, v);
  }

  public ExecuteDeParser(Variable2Value v) {
    super(v);
  }

  @Override
  public void deParse(Execute execute) throws SqlVisitException {
    SQLExcuteCause cause = new SQLExcuteCause(conn, getConfiguration());
    cause.setExcuteName(execute.getName());
    ExpressionList exprList = execute.getExprList();
    // With no argument list, an empty array is passed, so the clause gets zero attributes rather
    // than null.
    cause.setAttrs(
        exprList != null ? SelectUtils
            .convertListToExpressions(getExpressionVisit(), exprList.getExpressions())
            : new Expression[0]);
    // The clause is assigned only once it is fully configured. If argument conversion throws, any
    // earlier cause stays in place.
    this.cause = cause;
  }

  @Override
  public List<String> getSQLs() {
    assert cause != null;
    List<String> sqList = new ArrayList<>(1);
    sqList.add(cause.getSQL());
    return sqList;
  }

  @Override
  public Long excute() {
    assert cause != null;
    return cause.execute();
  }
}
