/*
 * Converts a parsed CREATE TABLE into an SQLCreateTableClause, step by step: flags, table kind,
 * columns, constraints, table options, partitioning and an optional AS SELECT. Column and check
 * expressions go through the shared ExpressionDeParser, and the query goes through its
 * SelectDeParser. Raw table options are parsed into ordered key/value maps by getMapFromList,
 * which getMapFromString also uses after running the parser on option text. getSQLs returns the
 * clause's SQL list directly and excute runs it, both after deParse.
 */
package com.telrito.jsqlparser.util.deparser;

import com.querydsl.core.types.Expression;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.ddl.SQLCreateTableClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.parser.CCJSqlParser;
import com.telrito.jsqlparser.parser.ParseException;
import com.telrito.jsqlparser.parser.TokenMgrException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.create.table.CheckConstraint;
import com.telrito.jsqlparser.statement.create.table.ColumnDefinition;
import com.telrito.jsqlparser.statement.create.table.CreateTable;
import com.telrito.jsqlparser.statement.create.table.ForeignKeyIndex;
import com.telrito.jsqlparser.statement.create.table.Index;
import com.telrito.jsqlparser.statement.create.table.PartitionBy;
import com.telrito.jsqlparser.statement.create.table.PartitionedBy;
import com.telrito.jsqlparser.statement.select.Select;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CreateTableDeParser extends AbsStateDeparser<CreateTable, SQLCreateTableClause> {
    public CreateTableDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public CreateTableDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(CreateTable createTable) throws SqlVisitException {
        Configuration configuration = this.getConfiguration();
        Table table = createTable.getTable();
        LinkedHashSet<String> createOptionsStrings = createTable.getCreateOptionsStrings();
        SQLCreateTableClause createCause = new SQLCreateTableClause(conn, configuration, table.getSchemaName(), table.getName());

        // The flag is only pushed when true, so a false value leaves the clause's default.
        if (createTable.isIfNotExists()) //if not exists,防止重复创建表
            createCause.setiIfNotExists(createTable.isIfNotExists());

        if (createTable.isTemporary()) //临时标志
            createCause.setTemporary(createTable.isTemporary());

        // UNLOGGED takes precedence over create options; among those, only the first match of
        // GLOBAL, then LOCAL, then EXTERNAL sets the table type.
        if (createTable.isUnlogged()) { //unlogged关键字
            createCause.setUnloggee(createTable.isUnlogged());
        } else if (createOptionsStrings != null) {
            if (createOptionsStrings.contains("GLOBAL")) {
                createCause.setTableType("GLOBAL");
            } else if (createOptionsStrings.contains("LOCAL")) {
                createCause.setTableType("LOCAL");
            } else if (createOptionsStrings.contains("EXTERNAL")) {
                createCause.setTableType("EXTERNAL");
            }
        }
        List<ColumnDefinition<?>> columnDefinitions = createTable.getColumnDefinitions();
        // Each column definition is turned into column data with the shared expression visitor,
        // keeping declaration order.
        if (columnDefinitions != null && !columnDefinitions.isEmpty()) {
            for (ColumnDefinition<?> c : columnDefinitions) {
                createCause.addColumn(c.toColumnData(this.getExpressionVisit()));
            }
        }

        List<Index> indexes = createTable.getIndexes();
        if (indexes != null && !indexes.isEmpty()) {
            for (Index index : indexes) {
                List<String> listNames = index.getColumnsNames();
                String[] arrays;
                // A constraint without a column list, such as a check constraint, gets an empty
                // array instead of null.
                if (listNames != null) {
                    arrays = new String[listNames.size()];
                    arrays = listNames.toArray(arrays);
                } else {
                    arrays = new String[0];
                }
                // UNIQUE_INDEX, PRIMARY_KEY and FOREIGN_KEY map to their clause builders,
                // CHECKCONSTRAINT converts its boolean expression, and any other type becomes a
                // plain index.
                switch (index.getIndexType()) {
                    case UNIQUE_INDEX:
                        createCause.index(index.getName(), arrays).unique();
                        break;
                    case PRIMARY_KEY:
                        createCause.primaryKey(index.getName(), arrays);
                        break;
                    case FOREIGN_KEY:
                        ForeignKeyIndex fIndex = (ForeignKeyIndex) index;
                        String[] p_arrays = new String[listNames.size()];
                        p_arrays = fIndex.getReferencedColumnNames().toArray(p_arrays);
                        createCause.foreignKey(fIndex.getName(), arrays)
                                .references(fIndex.getTable().getSchemaName(), fIndex.getTable().getName(), p_arrays);
                        break;
                    case CHECKCONSTRAINT:
                        // The check expression is converted by the expression visitor and cast to
                        // a boolean querydsl Expression.
                        createCause.check(index.getName(), (Expression<Boolean>) this.expressionVisit.converExpression(((CheckConstraint) index).getExpression()));
                        break;
                    default:
                        createCause.index(index.getName(), arrays);
                        break;
                }
            }
        }

        Map<String, LinkedHashMap<String, String>> dbTypeTableOptionsStrings = createTable.getDBTypeTableOptionsStrings();
        List<String> tableOptionsStrings = createTable.getTableOptionsStrings();
        // A per-database option map, when non-empty, is used as is. Otherwise the flat token list
        // is paired by getMapFromList and filed under the DB type of the configuration's
        // templates.
        if (!dbTypeTableOptionsStrings.isEmpty()) {
            createCause.setTableOptionsStrings(dbTypeTableOptionsStrings);
        } else if (tableOptionsStrings != null && !tableOptionsStrings.isEmpty()) {
            LinkedHashMap<String, String> v = getMapFromList(tableOptionsStrings);
            createCause.setTableOptionsStringsByDBType(configuration.getTemplates().getDBType(), v);
        }
        //分区
        PartitionedBy partitionedBy = createTable.getPartitionedBy();
        if (partitionedBy != null)
            createCause.setPartitionedByTable(partitionedBy.toPartitionedByTable(this.getExpressionVisit()));
        //分区
        PartitionBy partitionBy = createTable.getPartitionBy();
        if (partitionBy != null)
            createCause.setPartitionByTable(partitionBy.toPartitionByTable(this.getExpressionVisit()));

        //查询
        Select select = createTable.getSelect();
        // Only a CREATE TABLE ... AS SELECT sets the query and the distribute names; without a
        // select, distribute names are not passed on.
        if (select != null) {
            SelectDeParser<?> selectVisit = (SelectDeParser<?>) this.expressionVisit.getSelectVisitor();
            createCause.setSelect(selectVisit.getSubQuery(select));
            createCause.setDistributeNames(createTable.getDistributeNameArray());
        }
        this.cause = createCause;
    }

    @Override
    public List<String> getSQLs() {
        assert cause != null;
        return cause.getSQL();
    }

    @Override
    public Long excute() {
        assert cause != null;
        return cause.execute();
    }

    /**
     * Pairs option tokens into an ordered map, giving "_null" as the value for keys without one.
     * For example, [ENGINE, =, InnoDB, ",", COMMENT, x] gives {ENGINE=InnoDB, COMMENT=x}, and
     * [NOLOGGING, ","] gives {NOLOGGING=_null}. A key left pending at the end of the list is not
     * stored. A repeated key keeps its first position but takes the later value.
     */
    public static LinkedHashMap<String, String> getMapFromList(List<String> tableOptionsStrings) {
        LinkedHashMap<String, String> v = new LinkedHashMap<>();
        String preValue = null;
        for (int i = 0; i < tableOptionsStrings.size(); i++) {
            String currentValue = tableOptionsStrings.get(i);
            // A comma flushes a pending key with the "_null" marker; a comma with nothing pending
            // is skipped.
            if (currentValue.equals(",")) {
                if (preValue != null) {
                    v.put(preValue, "_null");
                    preValue = null;
                }
            } else if ("row format".equalsIgnoreCase(currentValue) || "delimited".equalsIgnoreCase(currentValue)) {
                v.put(currentValue, "_null");
                preValue = null;
            } else if (currentValue.equals("=")) {
                i++;
                if (i >= tableOptionsStrings.size()) return v;
                currentValue = tableOptionsStrings.get(i);
                if (preValue != null) {
                    v.put(preValue, currentValue);
                    preValue = null;
                }
            } else if (preValue != null) {
                v.put(preValue, currentValue);
                preValue = null;
            } else {
                preValue = currentValue;
            }
        }
        return v;
    }

    /**
     * Parses option text with the generated parser's CreateParameters rule and pairs the tokens
     * like getMapFromList; parse and token errors propagate to the caller.
     */
    public static LinkedHashMap<String, String> getMapFromString(String tableOptionClause) throws TokenMgrException, ParseException {
        CCJSqlParser parser = new CCJSqlParser(tableOptionClause);
        List<String> tableOptionsStrings = parser.CreateParameters();
        return getMapFromList(tableOptionsStrings);
    }


}
