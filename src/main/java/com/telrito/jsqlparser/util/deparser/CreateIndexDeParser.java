/*
 * Turns a parsed CREATE INDEX into an SQLCreateIndexCause. deParse reads the target table and
 * index definition, copies the index name and column names into an IndexData, and registers it on
 * the clause at position 0. The uniqueness flag is then taken from the index type. getSQLs returns
 * the one SQL string and excute runs the clause; both need deParse first.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.codegen.support.IndexData;
import com.telrito.dsl.sql.ddl.SQLCreateIndexCause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.create.index.CreateIndex;
import com.telrito.jsqlparser.statement.create.table.Index;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class CreateIndexDeParser extends AbsStateDeparser<CreateIndex, SQLCreateIndexCause> {
    public CreateIndexDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public CreateIndexDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(CreateIndex createIndex) throws SqlVisitException {
        Table table = createIndex.getTable();
        Index index = createIndex.getIndex();
        // A missing table is allowed: both schema and table name are then passed as null.
        SQLCreateIndexCause cause = new SQLCreateIndexCause(conn, getConfiguration(),
                table == null ? null : table.getSchemaName(), table == null ? null : table.getName());

        List<String> listNames = index.getColumnsNames();
        // The array is sized to the list, so toArray fills it and returns the same array.
        String[] arrays = new String[listNames.size()];
        arrays = listNames.toArray(arrays);
        IndexData indexData = new IndexData(index.getName(), arrays);
        cause.setIndex(indexData, 0);
        // Only UNIQUE_INDEX changes the IndexData; every other index type keeps its default
        // uniqueness.
        switch (index.getIndexType()) {
            case UNIQUE_INDEX:
                indexData.setUnique(true);
                break;
            default:
                break;
        }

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
