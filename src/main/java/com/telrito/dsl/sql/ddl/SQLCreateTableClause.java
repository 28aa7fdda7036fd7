/*
 * Collects a table definition through chained calls and renders it as SQL statements. The
 * definition covers columns and their modifiers, a primary key, indexes, foreign keys, check
 * constraints, partition settings, per-database table options and an optional CREATE TABLE AS
 * query. getSQL first offers the whole clause to the templates' getCreateSQL and builds generic
 * SQL only when that returns null or an empty list. Indexes that cannot go inside the table body,
 * and index substitutes for unsupported partition or distribution clauses, are rendered through
 * SQLCreateIndexCause instances. Those instances share one counter for naming. execute runs the
 * returned statements in list order on a single Statement.
 */
package com.telrito.dsl.sql.ddl;

import com.google.common.base.Joiner;
import com.querydsl.core.QueryException;
import com.querydsl.core.types.Expression;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.SQLTemplates;
import com.querydsl.sql.SchemaAndTable;
import com.telrito.dsl.sql.codegen.support.CheckConstData;
import com.telrito.dsl.sql.codegen.support.ColumnData;
import com.telrito.dsl.sql.codegen.support.ForeignKeyBuilder;
import com.telrito.dsl.sql.codegen.support.ForeignKeyData;
import com.telrito.dsl.sql.codegen.support.IndexData;
import com.telrito.dsl.sql.codegen.support.PartitionByTable;
import com.telrito.dsl.sql.codegen.support.PartitionItemTable;
import com.telrito.dsl.sql.codegen.support.PartitionedByTable;
import com.telrito.dsl.sql.codegen.support.PrimaryKeyData;
import com.telrito.dsl.sql.dml.AbstractDMLClause;
import com.telrito.jsqlparser.util.SelectUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLCreateTableClause extends AbstractDMLClause<SQLCreateTableClause> {

    private static final Logger logger = LoggerFactory.getLogger(SQLCreateTableClause.class);
    /**
     * Also used by SQLCreateIndexCause, so both classes join column lists with ", ".
     */
    public static final Joiner COMMA_JOINER = Joiner.on(", ");


    @Nullable
    private final SchemaAndTable schmalTable;

    /**
     * List order is the column order in the statement; notNull, size and autoIncrement change only
     * the last element.
     */
    private final List<ColumnData> columns = new ArrayList<>();
    /**
     * Unique entries may be written as inline constraints; the rest become separate CREATE INDEX
     * statements.
     */
    private final List<IndexData> indexes = new ArrayList<>();
    /**
     * Rendered only when the dialect is not Hive.
     */
    private final List<CheckConstData> checkconsts = new ArrayList<>();
    private PrimaryKeyData primaryKey;
    private final List<ForeignKeyData> foreignKeys = new ArrayList<>();
    private SQLQuery<?> select;

    /**
     * Keyed by database type; getSQL renders only the entry whose key equals
     * templates.getDBType(), and the inner LinkedHashMap keeps the options in insertion order.
     */
    private Map<String, LinkedHashMap<String, String>> dbTypeTableOptionsStrings = new LinkedHashMap<String, LinkedHashMap<String, String>>();

    private PartitionByTable partitionByTable;
    /**
     * Appended as its own clause when the dialect supports it; otherwise its columns are added to
     * the body and given an index.
     */
    private PartitionedByTable partitionedByTable;


    /**
     * Read only when a select is set, either as a DISTRIBUTE ON clause or as an index over these
     * columns.
     */
    private String[] distributeNames;

    public String[] getDistributeNames() {
        return distributeNames;
    }

    public void setDistributeNames(String[] distributeNames) {
        this.distributeNames = distributeNames;
    }

    public PartitionedByTable partitionedByTable() {
        return partitionedByTable;
    }

    public void setPartitionedByTable(PartitionedByTable partitionedByTable) {
        this.partitionedByTable = partitionedByTable;
    }

    public void setPartitionedByTable(ColumnData... cols) {
        this.partitionedByTable = new PartitionedByTable(cols);
    }

    public PartitionByTable partitionByTable() {
        return partitionByTable;
    }

    public void setPartitionByTable(PartitionByTable partitionByTable) {
        this.partitionByTable = partitionByTable;
    }

    public SQLQuery<?> getSelect() {
        return select;
    }

    public void setSelect(SQLQuery<?> select) {
        this.select = select;
    }

    /**
     * Returns null when no options were stored for that database type.
     */
    public LinkedHashMap<String, String> getTableOptionsStringsByDBType(String dbType) {
        return dbTypeTableOptionsStrings.get(dbType);
    }

    public void setTableOptionsStringsByDBType(String dbType, LinkedHashMap<String, String> value) {
        dbTypeTableOptionsStrings.put(dbType, value);
    }

    public void setTableOptionsStrings(Map<String, LinkedHashMap<String, String>> dbTypeTableOptionsStrings) {
        // Copies the outer map, so later changes to the caller's map do not reach this clause; the
        // inner maps are still shared.
        this.dbTypeTableOptionsStrings = new LinkedHashMap<>(dbTypeTableOptionsStrings);
    }

    private boolean temporary = false;
    private boolean unloggee = false;
    private boolean ifNotExists = false;
    private String tableType = null;


    /**
     * Schema and table are stored unquoted, unlike column and primary key names, which are quoted
     * when added.
     */
    protected SQLCreateTableClause(Configuration c, String schema, String table) {
        super(c);
        this.schmalTable = new SchemaAndTable(schema, table);
    }

    public SQLCreateTableClause(Connection conn, Configuration c, String schema, String table) {
        this(c, schema, table);
        setConnextion(conn);
    }

    public SQLCreateTableClause(Provider<Connection> connProvider, Configuration c, String schema, String table) {
        this(c, schema, table);
        setConnextionProvider(connProvider);
    }

    public SQLCreateTableClause(Connection conn, Configuration c, String table) {
        this(conn, c, null, table);
    }

    public SQLCreateTableClause(Provider<Connection> connProvider, Configuration c, String table) {
        this(connProvider, c, null, table);
    }

    public SQLCreateTableClause column(String name, Class<?> type) {
        // The name is quoted now, and the JDBC type comes from the configuration's mapping for the
        // Java class.
        return addColumn(new ColumnData(getTemplates().quoteIdentifier(name), configuration.getJDBCType(type)));
    }

    public SQLCreateTableClause addColumn(ColumnData c) {
        columns.add(c);
        return this;
    }

    private ColumnData lastColumn() {
        // Precondition for notNull, size and autoIncrement: at least one column must exist,
        // otherwise get(-1) throws IndexOutOfBoundsException.
        return columns.get(columns.size() - 1);
    }

    public SQLCreateTableClause notNull() {
        lastColumn().setNullAllowed(false);
        return this;
    }

    public SQLCreateTableClause size(int size) {
        lastColumn().setSize(size);
        return this;
    }

    public SQLCreateTableClause autoIncrement() {
        lastColumn().setAutoIncrement(true);
        return this;
    }

    public SQLCreateTableClause primaryKey(String name, String... columns) {
        SQLTemplates templates = getTemplates();
        for (int i = 0; i < columns.length; i++) {
            // Quotes in place, so the caller's array is changed; a later call replaces any earlier
            // primary key.
            columns[i] = templates.quoteIdentifier(columns[i]);
        }
        primaryKey = new PrimaryKeyData(templates.quoteIdentifier(name), columns);
        return this;
    }

    public SQLCreateTableClause index(String name, String... columns) {
        // Name and columns are stored raw; columns are quoted when the index is rendered, and the
        // name is written as given.
        indexes.add(new IndexData(name, columns));
        return this;
    }

    public SQLCreateTableClause unique() {
        // Marks the most recently added index; with no index yet, get(-1) throws.
        indexes.get(indexes.size() - 1).setUnique(true);
        return this;
    }

    public ForeignKeyBuilder foreignKey(String name, String... columns) {
        SQLTemplates templates = getTemplates();
        // The builder receives the shared foreignKeys list, so the key it builds ends up in this
        // clause; only the name is quoted here.
        return new ForeignKeyBuilder(this, templates, foreignKeys, templates.quoteIdentifier(name), columns);
    }

    public SQLCreateTableClause check(String name, Expression<Boolean> expression) {
        // The name is written unquoted; the expression is serialized in getSQL with values as
        // literals.
        checkconsts.add(new CheckConstData(name, expression));
        return this;
    }

    @Override
    public long execute() {
        // All SQL is built before a connection is requested, so a rendering failure never opens a
        // statement.
        List<String> sqls = getSQL();
        Statement stmt = null;

        try {
            stmt = connection().createStatement();
            // The create table statement comes first, so the index statements after it find the
            // table; a failure stops the loop and earlier statements are not undone here.
            stmt.execute(sqls.get(0));

            for (int i = 1; i < sqls.size(); i++) {
                stmt.execute(sqls.get(i));
            }

            return 0;
        } catch (SQLException e) {
            throw new QueryException(e.getMessage(), e);


        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    throw new QueryException(e);
                }
            }
        }
    }

    public boolean isUnloggee() {
        return unloggee;
    }

    public void setiIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public void setUnloggee(boolean unloggee) {
        this.unloggee = unloggee;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tabletype) {
        this.tableType = tabletype;
    }

    /*
     * Returns the create table statement first, followed by any separate
     * create index statements.
     */
    public List<String> getSQL() {
        SQLTemplates templates = getTemplates();
        // A dialect can take over rendering completely by returning a non-empty list.
        List<String> result = templates.getCreateSQL(this);
        if (result != null && !result.isEmpty())
            return result;

        // Hive suppresses check constraints and inline unique constraints below.
        boolean isHiveSQL = templates.isHiveSQL();

        StringBuilder builder = new StringBuilder();

        builder.append(templates.getCreateTable(getTableType(), temporary));
        if (ifNotExists) {
            builder.append(templates.getIfNotExistsString());
        }
        builder.append(getNameWithSchame(schmalTable));

        // Counts body lines except partition columns and unique constraints, e.g. 3 columns plus a
        // primary key gives 4; when it is 0, no body is written and no index in the indexes list
        // is rendered.
        int lineSize = columns.size() + foreignKeys.size() + checkconsts.size() + (primaryKey != null ? 1 : 0);
        // Shared sequence for unnamed indexes across every SQLCreateIndexCause below, so the first
        // unnamed one gets suffix _1, the next _2, and so on.
        int i = 1;
        // Holds the separate CREATE INDEX statements, which are appended after the create table
        // statement.
        List<String> result2 = null;

        if (lineSize != 0) {
            List<String> lines = new ArrayList<String>();
            builder.append(" (\n");

            for (ColumnData column : columns) {
                lines.add(column.getRowSQL(configuration));
            }

            //兼容其他数据库
            if (this.partitionedByTable != null) {
                // Without PARTITIONED BY support, the partition columns are written as ordinary
                // columns after the regular ones.
                if (!templates.isSupportPartitionedBy()) {
                    List<ColumnData> partitionedByColumns = this.partitionedByTable.getColumns();
                    if (!partitionedByColumns.isEmpty()) {
                        for (ColumnData column : this.partitionedByTable.getColumns()) {
                            lines.add(column.getRowSQL(configuration));
                        }
                    }
                }
            }

            // Primary key columns were quoted in primaryKey(), so they are joined as stored; the
            // constraint name is optional.
            if (primaryKey != null) {
                StringBuilder line = new StringBuilder();
                if (primaryKey.getName() != null) {
                    line.append("constraint ").append(primaryKey.getName()).append(" ");
                }
                line.append("primary key(").append(COMMA_JOINER.join(primaryKey.getColumns())).append(")");
                lines.add(line.toString());
            }

            // Foreign columns are joined as stored, while parent columns are quoted here; a
            // schema, if present, prefixes the referenced table with a dot.
            for (ForeignKeyData foreignKey : foreignKeys) {
                StringBuilder line = new StringBuilder();
                line.append("constraint ").append(foreignKey.getName()).append(" ");
                line.append("foreign key(").append(COMMA_JOINER.join(foreignKey.getForeignColumns())).append(") ");
                line.append("references ");
                if (foreignKey.getSchema() != null) {
                    line.append(foreignKey.getSchema()).append(".");
                }
                line.append(foreignKey.getTable()).append("(")
                        .append(COMMA_JOINER.join(SelectUtils.quoteIdentifierForList(templates,
                                foreignKey.getParentColumns()))).append(")");
                lines.add(line.toString());
            }

            if (!isHiveSQL) {

                for (CheckConstData checkconst : checkconsts) {
                    // Literals are inlined because a constraint definition has no place for bind
                    // values.
                    SQLSerializer se = new SQLSerializer(getConfiguration());
                    se.setUseLiterals(true);
                    se.handle(checkconst.getExpression());

                    StringBuilder line = new StringBuilder();
                    if (checkconst.getName() != null) {
                        line.append("constraint ").append(checkconst.getName()).append(" ");
                    }
                    line.append("check (").append(se.toString()).append(")");
                    lines.add(line.toString());
                }


            }

            // Sized for the create table statement plus one entry per index.
            result = new ArrayList<String>(indexes.size() + 1);
            result2 = new ArrayList<String>(indexes.size());

            // Dialects that accept constraints in CREATE TABLE get unique non-Hive indexes inline;
            // every other index becomes its own statement.
            if (templates.supportConstraintInCreateTable()) {
                for (IndexData index : indexes) {
                    if (index.isUnique() && !isHiveSQL) {
                        StringBuilder line = new StringBuilder();
                        if (index.getName() != null) {
                            line.append("constraint ").append(index.getName()).append(" ");
                        }
                        line.append(templates.getUnique()).append("(")
                                .append(COMMA_JOINER.join(SelectUtils.quoteIdentifierForList(
                                        templates, index.getColumns()))).append(")");
                        lines.add(line.toString());
                    } else {
                        // A null connection is enough because the instance is only asked for its
                        // SQL text, never executed.
                        SQLCreateIndexCause indexCreate = new SQLCreateIndexCause(
                                (Connection) null, getConfiguration(), schmalTable);

                        indexCreate.setIndex(index, i++);
                        result2.add(indexCreate.getSQL());
                    }
                }
            } else {
                for (IndexData index : indexes) {

                    SQLCreateIndexCause indexCreate = new SQLCreateIndexCause(
                            (Connection) null, getConfiguration(), schmalTable);

                    indexCreate.setIndex(index, i++);
                    result2.add(indexCreate.getSQL());
                }
            }

            // Example: lines "a int" and "b int" give " (\n  a int,\n  b int\n)".
            builder.append("  " + Joiner.on(",\n  ").join(lines));
            builder.append("\n)");
        }

        // Still null when no body was built, yet partition and distribution index statements may
        // need to be added below.
        if (result2 == null) {
            result2 = new ArrayList<String>();
        }

        if (this.partitionedByTable != null) {
            if (templates.isSupportPartitionedBy()) {
                builder.append("\n").append(this.partitionedByTable.toListString(templates));
            } else {
                // Fallback: an index over the partition columns, named by the shared counter
                // unless IndexData supplies a name.
                List<ColumnData> partitionedByColumns = this.partitionedByTable.getColumns();
                if (!partitionedByColumns.isEmpty()) {
                    //先暂时用索引的方式处理
                    String[] names = new String[partitionedByColumns.size()];
                    for (int k = 0; k < names.length; k++) {
                        names[k] = partitionedByColumns.get(k).getName();
                    }

                    SQLCreateIndexCause indexCreate = new SQLCreateIndexCause(
                            (Connection) null, getConfiguration(), schmalTable);

                    IndexData index = new IndexData(null, names);
                    indexCreate.setIndex(index, i++);
                    result2.add(indexCreate.getSQL());
                }
            }
        }

        // Options are matched to the active dialect through its database type string.
        Map<String, String> tableOptions = dbTypeTableOptionsStrings.get(getTemplates().getDBType());
        if (tableOptions != null) {
            builder.append(" ").append(getTemplates().generateCreateTableOptions(tableOptions));
        }

        // Partition type, expressions and items; expressions and item values are written in the
        // dialect, values as its literals.
        if (this.partitionByTable != null) {
            builder.append("\npartition by ");
            builder.append(this.partitionByTable.getType()).append(" (");
            builder.append(SelectUtils.toString(getConfiguration(), this.partitionByTable.getExprs()));
            builder.append(") (\n");

            // Each item is rendered by PartitionItemTable with the configuration and placed on its
            // own indented line.
            List<String> lines = new ArrayList<String>(partitionByTable.getItemSize());
            for (PartitionItemTable item : this.partitionByTable.getItems()) {
                lines.add(item.toString(getConfiguration()));
            }
            builder.append("  ").append(Joiner.on(",\n  ").join(lines)).append("\n)");
        }

        // The query follows the body, table options and partition clause, introduced by "as".
        if (select != null) {
            SQLSerializer se = new SQLSerializer(getConfiguration());
            se.setUseLiterals(true);
            se.handle(select);
            builder.append("\n as ").append(se.toString());

            if(this.distributeNames != null) {
                // Dialects without DISTRIBUTE ON get an index over the same columns as a separate
                // statement.
                if (templates.isSupportDistrubteOn()) {
                    builder.append("\ndistribute on(")
                            .append(COMMA_JOINER.join(SelectUtils.quoteIdentifierForList(templates, this.distributeNames)))
                            .append(") ");
                } else {
                    SQLCreateIndexCause indexCreate = new SQLCreateIndexCause(
                            (Connection) null, getConfiguration(), schmalTable);

                    IndexData index = new IndexData(null, this.distributeNames);
                    indexCreate.setIndex(index, i++);
                    result2.add(indexCreate.getSQL());
                }
            }
        }

        // Only the create table statement is logged, at info level; index statements are not.
        logger.info(builder.toString());

        // When no body was built, result still holds the dialect's getCreateSQL answer, and a null
        // answer is replaced with a new list.
        if (result == null) {
            result = new ArrayList<String>();
        }

        // The create table statement is added before the index statements, so execute runs it
        // first.
        result.add(builder.toString());

        if (result2 != null)
            result.addAll(result2);

        return result;
    }
}
