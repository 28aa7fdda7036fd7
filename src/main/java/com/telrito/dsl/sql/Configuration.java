/*
 * Wraps a Querydsl configuration built on the project's templates and forwards most calls to it
 * unchanged. Default() hands out one shared instance on the default templates, so overrides,
 * literal mode, registered types or listeners set on it reach every user of it. getJDBCType reads
 * Querydsl's private type mapping by reflection, and isSupportOverWrite follows the templates'
 * Hive flag.
 */
package com.telrito.dsl.sql;

import com.querydsl.core.types.Path;
import com.querydsl.sql.SQLListener;
import com.querydsl.sql.SchemaAndTable;
import com.querydsl.sql.namemapping.NameMapping;
import com.querydsl.sql.types.Type;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The project's configuration: the project's {@link SQLTemplates} plus the Querydsl
 * {@link com.querydsl.sql.Configuration} (a final class) that queries and clauses of the jar run
 * with, reached through {@link #getQuerydsl()}.
 */
public class Configuration {

    /**
     * Built once at class initialization from DefaultSQLTemplates.DEFAULT and never replaced.
     */
    private static final Configuration DEFAULT = new Configuration(DefaultSQLTemplates.DEFAULT);

    private final com.querydsl.sql.Configuration querydsl;

    public Configuration(SQLTemplates templates) {
        // Querydsl keeps this templates object; getTemplates later returns the same instance.
        this.querydsl = new com.querydsl.sql.Configuration(templates);
    }

    /** A shared configuration on the default templates. */
    public static Configuration Default() {
        return DEFAULT;
    }

    public com.querydsl.sql.Configuration getQuerydsl() {
        return querydsl;
    }

    public SQLTemplates getTemplates() {
        // The cast holds as long as templates are set through this class; templates set on
        // getQuerydsl() directly that are not the project's SQLTemplates make it throw
        // ClassCastException.
        return (SQLTemplates) querydsl.getTemplates();
    }

    public void setTemplates(SQLTemplates templates) {
        querydsl.setTemplates(templates);
    }

    /**
     * The java.sql.Types code Querydsl maps the class to (registered types included); OTHER when
     * there is none.
     */
    public int getJDBCType(Class<?> clazz) {
        try {
            // The field is looked up by its private name, so the name must match the Querydsl
            // class on the class path; otherwise NoSuchFieldException is raised and rethrown below
            // as IllegalStateException.
            Field f = com.querydsl.sql.Configuration.class.getDeclaredField("jdbcTypeMapping");
            f.setAccessible(true);
            Object mapping = f.get(querydsl);
            // getDeclaredMethod searches only the mapping's own runtime class, so get(Class) must
            // be declared there, not inherited.
            Method get = mapping.getClass().getDeclaredMethod("get", Class.class);
            get.setAccessible(true);
            // A class with no mapping yields null, which becomes Types.OTHER (1111).
            Integer code = (Integer) get.invoke(mapping, clazz);
            return code != null ? code : Types.OTHER;
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, refused access included, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the templates write INSERT OVERWRITE themselves (Hive-like); else it is a delete then insert. */
    public boolean isSupportOverWrite() {
        // True only when the templates override isHiveSQL to return true, as HiveSQLTemplates
        // does.
        return getTemplates().isHiveSQL();
    }

    public boolean getUseLiterals() {
        return querydsl.getUseLiterals();
    }

    public void setUseLiterals(boolean useLiterals) {
        querydsl.setUseLiterals(useLiterals);
    }

    public SchemaAndTable getOverride(SchemaAndTable key) {
        return querydsl.getOverride(key);
    }

    public String getColumnOverride(SchemaAndTable key, String column) {
        return querydsl.getColumnOverride(key, column);
    }

    public void setDynamicNameMapping(NameMapping nameMapping) {
        querydsl.setDynamicNameMapping(nameMapping);
    }

    public String registerSchemaOverride(String oldSchema, String newSchema) {
        return querydsl.registerSchemaOverride(oldSchema, newSchema);
    }

    public String registerTableOverride(String oldTable, String newTable) {
        return querydsl.registerTableOverride(oldTable, newTable);
    }

    public void register(Type<?> type) {
        querydsl.register(type);
    }

    public void addListener(SQLListener listener) {
        querydsl.addListener(listener);
    }

    public String asLiteral(Object o) {
        return querydsl.asLiteral(o);
    }

    public String getTypeNameForCast(Class<?> type) {
        return querydsl.getTypeNameForCast(type);
    }

    public Class<?> getJavaType(int sqlType, String typeName, int size, int digits, String tableName, String columnName) {
        return querydsl.getJavaType(sqlType, typeName, size, digits, tableName, columnName);
    }

    public RuntimeException translate(SQLException ex) {
        return querydsl.translate(ex);
    }

    public <T> T get(java.sql.ResultSet rs, Path<?> path, int i, Class<T> clazz) throws SQLException {
        return querydsl.get(rs, path, i, clazz);
    }
}
