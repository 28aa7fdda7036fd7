package com.telrito.dsl.sql.codegen.support;

import com.telrito.dsl.sql.SQLTemplates;
import com.telrito.dsl.sql.ddl.SQLCreateTableClause;

import java.util.List;

/**
 * Second half of SQLCreateTableClause.foreignKey(name, columns): references(schema, table,
 * parentColumns) adds the key and returns the clause. The local columns, schema and table are
 * quoted here; the parent columns are quoted when the SQL is built.
 */
public class ForeignKeyBuilder {

    private final SQLCreateTableClause clause;

    private final SQLTemplates templates;

    private final List<ForeignKeyData> foreignKeys;

    private final String name;

    private final String[] foreignColumns;

    public ForeignKeyBuilder(SQLCreateTableClause clause, SQLTemplates templates, List<ForeignKeyData> foreignKeys,
            String name, String... foreignColumns) {
        this.clause = clause;
        this.templates = templates;
        this.foreignKeys = foreignKeys;
        this.name = name;
        this.foreignColumns = foreignColumns;
    }

    /**
     * @throws IllegalArgumentException when the column counts differ
     */
    public SQLCreateTableClause references(String schema, String table, String... parentColumns) {
        if (parentColumns.length != foreignColumns.length) {
            throw new IllegalArgumentException("foreign key " + name + ": " + foreignColumns.length
                    + " columns reference " + parentColumns.length);
        }
        ForeignKeyData data = new ForeignKeyData(name, schema == null ? null : templates.quoteIdentifier(schema),
                templates.quoteIdentifier(table));
        for (int i = 0; i < foreignColumns.length; i++) {
            data.add(templates.quoteIdentifier(foreignColumns[i]), parentColumns[i]);
        }
        foreignKeys.add(data);
        return clause;
    }
}
