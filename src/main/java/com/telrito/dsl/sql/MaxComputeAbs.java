/*
 * Sets up a MaxCompute dialect on the generic template constructor: MaxCompute keywords,
 * back-quoted identifiers, an "insert into table" prefix, no auto-increment text, and a table from
 * JDBC type codes to MaxCompute type names. The overrides answer the DDL questions the shared
 * templates ask: Hive syntax and partitioned by are supported, while constraints inside create
 * table and sizes on types are not. Table options are written one per line, each as a key followed
 * by its value.
 */
package com.telrito.dsl.sql;

import java.sql.Types;
import java.util.Map;

/**
 * Base of the MaxCompute (ODPS) dialects: Hive-like DDL and DML (partitioned by, insert
 * overwrite, load), back-quoted identifiers and MaxCompute type names; table options are clauses
 * such as "lifecycle 30".
 */
public abstract class MaxComputeAbs extends SQLTemplates {

    protected MaxComputeAbs() {
        // Defaults to a backslash escape and unquoted identifiers.
        this('\\', false);
    }

    protected MaxComputeAbs(char escape, boolean quote) {
        super(Keywords.MAXCOMPUTE, "`", escape, quote);
        setInsertInto("\ninsert into table ");
        setAutoIncrement("");
        // Several JDBC codes share one name (BIT and BOOLEAN become boolean, the four character
        // codes become string, DATE and TIMESTAMP become datetime), so a column of any of them is
        // declared with the single MaxCompute type.
        addTypeNameToCode("boolean", Types.BIT, true);
        addTypeNameToCode("boolean", Types.BOOLEAN, true);
        addTypeNameToCode("tinyint", Types.TINYINT, true);
        addTypeNameToCode("smallint", Types.SMALLINT, true);
        addTypeNameToCode("int", Types.INTEGER, true);
        addTypeNameToCode("bigint", Types.BIGINT, true);
        addTypeNameToCode("float", Types.REAL, true);
        addTypeNameToCode("double", Types.DOUBLE, true);
        addTypeNameToCode("decimal", Types.DECIMAL, true);
        addTypeNameToCode("decimal", Types.NUMERIC, true);
        addTypeNameToCode("string", Types.VARCHAR, true);
        addTypeNameToCode("string", Types.CHAR, true);
        addTypeNameToCode("string", Types.LONGVARCHAR, true);
        addTypeNameToCode("string", Types.CLOB, true);
        addTypeNameToCode("datetime", Types.DATE, true);
        addTypeNameToCode("datetime", Types.TIMESTAMP, true);
        addTypeNameToCode("binary", Types.BINARY, true);
        addTypeNameToCode("binary", Types.VARBINARY, true);
        addTypeNameToCode("binary", Types.BLOB, true);
    }

    @Override
    public String getDBType() {
        return "maxcompute";
    }

    @Override
    public boolean isHiveSQL() {
        return true;
    }

    @Override
    public boolean isSupportPartitionedBy() {
        return true;
    }

    @Override
    public boolean supportConstraintInCreateTable() {
        return false;
    }

    /** MaxCompute string and datetime take no size. */
    @Override
    public boolean ddlTypeWithSize() {
        return false;
    }

    @Override
    public String generateCreateTableOptions(Map<String, String> options) {
        StringBuilder builder = new StringBuilder();
        // Each option starts on a new line, even the first, and a null value writes the key alone.
        // For example {lifecycle=30} gives "\nlifecycle 30". An empty map gives an empty string,
        // and the order follows the map's iteration order.
        for (Map.Entry<String, String> e : options.entrySet()) {
            builder.append('\n').append(e.getKey());
            if (e.getValue() != null) {
                builder.append(' ').append(e.getValue());
            }
        }
        return builder.toString();
    }
}
