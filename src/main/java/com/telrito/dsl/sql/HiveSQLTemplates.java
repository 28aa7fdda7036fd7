/*
 * Configures SQL templates for Hive. The constructor picks the Hive keyword set and the
 * back-quote, changes the insert keyword, clears the auto-increment text and maps JDBC type codes
 * to Hive type names. The overrides mark the dialect as Hive, which also turns on overwrite
 * support in Configuration. They allow partitioned by, keep constraints out of CREATE TABLE, and
 * write table options as bare clauses.
 */
package com.telrito.dsl.sql;

import java.sql.Types;
import java.util.Map;

/**
 * Hive QL: back-quoted identifiers, "insert into table", partitioned by, and table options written
 * as clauses (stored as orc, location '...', tblproperties (...)). Constraints other than the
 * primary key are left out of CREATE TABLE.
 */
public class HiveSQLTemplates extends SQLTemplates {

    /**
     * A shared instance with backslash escape and no identifier quoting.
     */
    public static final HiveSQLTemplates DEFAULT = new HiveSQLTemplates();

    public HiveSQLTemplates() {
        this('\\', false);
    }

    public HiveSQLTemplates(boolean quote) {
        this('\\', quote);
    }

    public HiveSQLTemplates(char escape, boolean quote) {
        super(Keywords.HIVE, "`", escape, quote);
        // The leading newline puts the insert on its own line of the generated SQL.
        setInsertInto("\ninsert into table ");
        // Empty, so no auto-increment text is written after a column.
        setAutoIncrement("");
        // Several JDBC codes share one Hive name: BIT and BOOLEAN map to boolean, REAL and FLOAT
        // to float, LONGVARCHAR and CLOB to string, and BINARY, VARBINARY and BLOB to binary.
        addTypeNameToCode("boolean", Types.BIT, true);
        addTypeNameToCode("boolean", Types.BOOLEAN, true);
        addTypeNameToCode("tinyint", Types.TINYINT, true);
        addTypeNameToCode("smallint", Types.SMALLINT, true);
        addTypeNameToCode("int", Types.INTEGER, true);
        addTypeNameToCode("bigint", Types.BIGINT, true);
        addTypeNameToCode("float", Types.REAL, true);
        addTypeNameToCode("float", Types.FLOAT, true);
        addTypeNameToCode("double", Types.DOUBLE, true);
        addTypeNameToCode("decimal", Types.DECIMAL, true);
        addTypeNameToCode("decimal", Types.NUMERIC, true);
        addTypeNameToCode("char", Types.CHAR, true);
        addTypeNameToCode("varchar", Types.VARCHAR, true);
        addTypeNameToCode("string", Types.LONGVARCHAR, true);
        addTypeNameToCode("string", Types.CLOB, true);
        addTypeNameToCode("date", Types.DATE, true);
        addTypeNameToCode("timestamp", Types.TIMESTAMP, true);
        addTypeNameToCode("binary", Types.BINARY, true);
        addTypeNameToCode("binary", Types.VARBINARY, true);
        addTypeNameToCode("binary", Types.BLOB, true);
    }

    @Override
    public String getDBType() {
        return "hive";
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

    /** One clause per line: key followed by its value. */
    @Override
    public String generateCreateTableOptions(Map<String, String> options) {
        StringBuilder builder = new StringBuilder();
        // Example: {"stored as": "orc", "location": "'/x'"} gives "\nstored as orc\nlocation
        // '/x'". A null value writes the key alone, values are not quoted here, and clause order
        // follows the map's iteration order.
        for (Map.Entry<String, String> e : options.entrySet()) {
            builder.append('\n').append(e.getKey());
            if (e.getValue() != null) {
                builder.append(' ').append(e.getValue());
            }
        }
        return builder.toString();
    }
}
