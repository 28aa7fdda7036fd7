/*
 * Deparser for REPLACE statements. deParse always throws UnsupportedOperationException, so this
 * class builds no clause of its own. getSQLs returns one string from a freshly created serializer
 * in literal mode. excute delegates to the inherited cause.
 */
package com.telrito.jsqlparser.util.deparser;

import com.google.common.collect.ImmutableList;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.dml.SQLInsertClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.replace.Replace;

import java.sql.Connection;
import java.util.List;

public class ReplaceDeParser extends AbsStateDeparser<Replace, SQLInsertClause> {

  public ReplaceDeParser(Connection conn, Configuration configuration, Variable2Value v) {
    super(conn, configuration, v);
  }

  public ReplaceDeParser(Variable2Value v) {
    super(v);
  }

  @Override
  public void deParse(Replace replace) throws SqlVisitException {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<String> getSQLs() {
    assert cause == null;
    ImmutableList.Builder<String> builder = ImmutableList.builder();
    // The serializer uses the configured dialect and renders values as literals. Its text is taken
    // without any statement having been serialized into it.
    SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
    serializer.setUseLiterals(true);

    builder.add(serializer.toString());
    return builder.build();
  }

  @Override
  public Long excute() {
    assert this.cause != null;
    return this.cause.execute();
  }
}
