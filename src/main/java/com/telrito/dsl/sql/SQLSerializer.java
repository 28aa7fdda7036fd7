package com.telrito.dsl.sql;

import com.querydsl.core.QueryFlag.Position;
import com.querydsl.core.QueryMetadata;
import com.querydsl.core.types.Constant;
import com.querydsl.core.types.ConstantImpl;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.RelationalPathBase;
import com.querydsl.sql.SchemaAndTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Querydsl's serializer with the project's forms: INSERT OVERWRITE and PARTITION (Hive), UPDATE
 * ... SET (columns) = (subquery), and LOAD DATA.
 */
public class SQLSerializer extends com.querydsl.sql.SQLSerializer {

    private boolean overwrite;
    private Map<Path<?>, Expression<?>> partitions;

    public SQLSerializer(Configuration configuration) {
        super(configuration.getQuerydsl());
    }

    public SQLSerializer(Configuration configuration, boolean dml) {
        super(configuration.getQuerydsl(), dml);
    }

    /**
     * A DML serializer without a target table (the query of a view, the call of a routine) renders
     * paths as a query serializer does.
     */
    @Override
    public Void visit(Path<?> path, Void context) {
        if (dml && entity == null) {
            entity = NO_ENTITY;
            try {
                return super.visit(path, context);
            } finally {
                entity = null;
            }
        }
        return super.visit(path, context);
    }

    private static final RelationalPath<Object> NO_ENTITY = new RelationalPathBase<Object>(Object.class,
            "\u0000", null, "\u0000") {
        private static final long serialVersionUID = 1L;
    };

    /** The schema to write before the next table name; the templates leave printSchema off. */
    private String schema;

    /**
     * A table that has a schema is written schema.table in a from or join, and as the target of a
     * DML statement where dmlWithSchema is set; a table without one stays as it is.
     */
    @Override
    protected SchemaAndTable getSchemaAndTable(RelationalPath<?> path) {
        SchemaAndTable st = super.getSchemaAndTable(path);
        schema = dml && path.equals(entity) && !dmlWithSchema ? null : st.getSchema();
        return st;
    }

    @Override
    protected void appendTableName(String table, boolean precededByDot) {
        if (schema != null && !schema.isEmpty() && !precededByDot) {
            appendSchemaName(schema);
            append(".");
            precededByDot = true;
        }
        schema = null;
        super.appendTableName(table, precededByDot);
    }

    @Override
    protected SQLTemplates getTemplates() {
        return (SQLTemplates) templates;
    }

    /**
     * Insert with the project's extras: overwrite gives "insert overwrite table", partitions (a
     * null value is a dynamic partition) give " partition (p = v, ...)" after the table name.
     */
    public void serializeInsert(QueryMetadata metadata, boolean overwrite, RelationalPath<?> entity,
            List<Path<?>> columns, List<Expression<?>> values, Map<Path<?>, Expression<?>> partitions,
            SubQueryExpression<?> subQuery) {
        this.overwrite = overwrite;
        this.partitions = partitions;
        try {
            super.serializeInsert(metadata, entity, columns, values, subQuery);
        } finally {
            this.overwrite = false;
            this.partitions = null;
        }
    }

    @Override
    protected void serializeForInsert(QueryMetadata metadata, RelationalPath<?> entity, List<Path<?>> columns,
            List<Expression<?>> values, SubQueryExpression<?> subQuery) {
        if (!overwrite && (partitions == null || partitions.isEmpty())) {
            super.serializeForInsert(metadata, entity, columns, values, subQuery);
            return;
        }
        serialize(Position.START, metadata.getFlags());
        if (!serialize(Position.START_OVERRIDE, metadata.getFlags())) {
            String insertInto = templates.getInsertInto();
            append(overwrite ? insertInto.replace("insert into", "insert overwrite") : insertInto);
        }
        serialize(Position.AFTER_SELECT, metadata.getFlags());
        appendTable(entity);
        appendPartitions();
        if (!columns.isEmpty()) {
            append(" (");
            skipParent = true;
            handle(COMMA, columns);
            skipParent = false;
            append(")");
        }
        if (subQuery != null) {
            append("\n");
            serialize(subQuery.getMetadata(), false);
        } else {
            if (!useLiterals) {
                for (int i = 0; i < columns.size(); i++) {
                    if (values.get(i) instanceof Constant<?>) {
                        constantPaths.add(columns.get(i));
                    }
                }
            }
            if (!values.isEmpty()) {
                append(templates.getValues());
                append("(");
                handle(COMMA, values);
                append(")");
            } else {
                append(templates.getDefaultValues());
            }
        }
    }

    private void appendTable(RelationalPath<?> entity) {
        this.entity = entity;
        boolean originalDmlWithSchema = dmlWithSchema;
        dmlWithSchema = true;
        handle(entity);
        dmlWithSchema = originalDmlWithSchema;
    }

    private void appendPartitions() {
        if (partitions == null || partitions.isEmpty()) {
            return;
        }
        append(" partition (");
        boolean first = true;
        for (Map.Entry<Path<?>, Expression<?>> e : partitions.entrySet()) {
            if (!first) {
                append(", ");
            }
            first = false;
            appendAsColumnName(e.getKey(), false);
            if (e.getValue() != null) {
                append(" = ");
                handle(e.getValue());
            }
        }
        append(")");
    }

    /**
     * Update; with a subquery the updated columns are set together: set (a, b) = (select ...).
     */
    public void serializeUpdate(QueryMetadata metadata, RelationalPath<?> entity, Map<Path<?>, Expression<?>> updates,
            SubQueryExpression<?> subQuery) {
        if (subQuery == null) {
            super.serializeUpdate(metadata, entity, updates);
            return;
        }
        serialize(Position.START, metadata.getFlags());
        if (!serialize(Position.START_OVERRIDE, metadata.getFlags())) {
            append(templates.getUpdate());
        }
        serialize(Position.AFTER_SELECT, metadata.getFlags());
        appendTable(entity);
        append("\n");
        append(templates.getSet());
        append("(");
        skipParent = true;
        handle(COMMA, new ArrayList<>(updates.keySet()));
        skipParent = false;
        append(") = (");
        serialize(subQuery.getMetadata(), false);
        append(")");
        if (metadata.getWhere() != null) {
            append(templates.getWhere()).handle(metadata.getWhere());
        }
    }

    /**
     * Hive: load data [local] inpath 'path' [overwrite] into table t [partition (...)]. Other
     * databases get the MySQL form with the field, escape and line characters.
     */
    public void serializeLoadData(RelationalPath<?> entity, boolean local, String path, boolean overwrite,
            Expression<?> partitionExpr, Character fields, Character escaped, Character lines) {
        boolean hive = getTemplates().isHiveSQL();
        append("load data ");
        if (local) {
            append("local ");
        }
        append(hive ? "inpath " : "infile ");
        handle(ConstantImpl.create(path));
        if (overwrite) {
            append(hive ? " overwrite" : " replace");
        }
        append(" into table ");
        appendTable(entity);
        if (partitionExpr != null) {
            append(" partition (");
            skipParent = true;
            handle(partitionExpr);
            skipParent = false;
            append(")");
        }
        if (!hive) {
            if (fields != null || escaped != null) {
                append("\nfields");
                if (fields != null) {
                    append(" terminated by ");
                    handle(ConstantImpl.create(String.valueOf(fields)));
                }
                if (escaped != null) {
                    append(" escaped by ");
                    handle(ConstantImpl.create(String.valueOf(escaped)));
                }
            }
            if (lines != null) {
                append("\nlines terminated by ");
                handle(ConstantImpl.create(String.valueOf(lines)));
            }
        }
    }
}
