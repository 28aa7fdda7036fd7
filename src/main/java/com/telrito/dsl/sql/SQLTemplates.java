/*
 * Extends Querydsl's SQLTemplates in two modes. Built from keywords and quote settings, it is a
 * dialect of its own. Built from a Querydsl dialect, it copies that dialect's instance fields by
 * reflection and forwards every serialization hook to it. In both modes the constructor then adds
 * the project's operator templates. Reflection also exposes the inherited template map and
 * reserved-word set, and the DDL methods at the end give the generic create-table, option,
 * check-option and call text that dialect subclasses override.
 */
package com.telrito.dsl.sql;

import com.google.common.base.Joiner;
import com.querydsl.core.QueryMetadata;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Template;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.SQLInsertBatch;
import com.telrito.dsl.core.types.Ops;
import com.telrito.dsl.sql.ddl.SQLCreateTableClause;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The project's SQL dialect base: Querydsl's SQLTemplates plus the DDL members (create table,
 * partitions, table options, check option, execute keyword) and the project's operators. A dialect
 * of Querydsl is adopted whole by {@link #SQLTemplates(com.querydsl.sql.SQLTemplates)}.
 */
public class SQLTemplates extends com.querydsl.sql.SQLTemplates {

    /**
     * Two separators: comma and space for items on one line, and comma, newline and one space for
     * one item per line.
     */
    public static final Joiner JOINER = Joiner.on(", ");
    public static final Joiner LineJoiner = Joiner.on(",\n ");

    /** The Querydsl dialect whose serialization hooks this instance delegates to, or null. */
    private final com.querydsl.sql.SQLTemplates dialect;

    protected SQLTemplates(Set<String> reservedKeywords, String quoteStr, char escape, boolean useQuotes) {
        this(reservedKeywords, quoteStr, quoteStr, escape, useQuotes, false);
    }

    protected SQLTemplates(Set<String> reservedKeywords, String quoteStr, char escape, boolean useQuotes,
            boolean requiresSchemaInWhere) {
        this(reservedKeywords, quoteStr, quoteStr, escape, useQuotes, requiresSchemaInWhere);
    }

    /**
     * Querydsl quotes both sides with the start quote, so quoteEndStr is only kept for callers.
     */
    protected SQLTemplates(Set<String> reservedKeywords, String quoteStartStr, String quoteEndStr, char escape,
            boolean useQuotes, boolean requiresSchemaInWhere) {
        // A fresh HashSet gives the superclass a mutable set of its own, separate from the
        // caller's keyword set.
        super(new HashSet<>(reservedKeywords), quoteStartStr, escape, useQuotes, requiresSchemaInWhere);
        // Without a dialect, every hook below falls back to the superclass.
        this.dialect = null;
        addProjectTemplates();
    }

    /**
     * Takes over the settings, type names, keywords and operator templates of a Querydsl dialect.
     */
    protected SQLTemplates(com.querydsl.sql.SQLTemplates dialect) {
        // The quote string, the flags and the empty keyword set passed here are all overwritten by
        // the field copy below; only the escape character matters at this point.
        super(new HashSet<>(), "\"", dialect.getEscapeChar(), false, false);
        // Every non-static field declared on the two Querydsl classes, private ones included,
        // takes the dialect's value. Fields declared by the dialect's own class are not copied, so
        // behaviour held there is reached through the delegating hooks below.
        for (Class<?> c : new Class<?>[] {com.querydsl.core.types.Templates.class, com.querydsl.sql.SQLTemplates.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields are class-wide constants; trying to set a static final one would
                // fail.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(this, f.get(dialect));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // After the copy this instance shares the dialect's reserved-word set. Swapping in a copy
        // keeps later additions made here from changing the dialect's set.
        Set<String> words = new HashSet<>(getReservedWords());
        setReservedWords(words);
        this.dialect = dialect;
        // Runs after the copy, so the project's templates replace any entry the dialect had for
        // the same operator.
        addProjectTemplates();
    }

    private void addProjectTemplates() {
        // SQLOps.JDBC renders as a bare "?" so that a parameter marker can sit in the tree as an
        // operation. INTERSECT and EXCEPT are the operators SQLQuery.doUnion builds, so they must
        // be registered for those set operations to render.
        add(Ops.ASSIGN, "{0} = {1}");
        add(Ops.MathOps.BITNOT, "~{0}");
        add(Ops.DateTimeOps.LOCALTIME, "localtime");
        add(Ops.DateTimeOps.LOCALTIMESTAMP, "localtimestamp");
        add(SQLOps.JDBC, "?");
        add(SQLOps.INTERSECT, "{0}\nintersect\n{1}");
        add(SQLOps.EXCEPT, "{0}\nexcept\n{1}");
    }

    /**
     * Finds a declared field, private ones included, on exactly the given class; if the field is
     * absent, the failure becomes an IllegalStateException.
     */
    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live operator-to-template map: changes to it change what this instance renders. */
    @SuppressWarnings("unchecked")
    public Map<Operator, Template> getTemplates() {
        try {
            // Reads the private map on Querydsl's Templates base class by reflection on every
            // call.
            return (Map<Operator, Template>) field(com.querydsl.core.types.Templates.class, "templates").get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live, mutable set of reserved words (upper case). */
    @SuppressWarnings("unchecked")
    public Set<String> getReservedWords() {
        try {
            return (Set<String>) field(com.querydsl.sql.SQLTemplates.class, "reservedWords").get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called only by the adopting constructor, to swap in its private copy.
     */
    private void setReservedWords(Set<String> words) {
        try {
            field(com.querydsl.sql.SQLTemplates.class, "reservedWords").set(this, words);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- serialization hooks a Querydsl dialect overrides: delegate to the adopted dialect

    @Override
    public String escapeLiteral(String str) {
        // Each hook checks for a dialect first, so the adopted dialect's own overrides (literal
        // escaping, cast names, and the query, insert, update and delete layouts) take effect even
        // though this object, not the dialect, is the templates instance.
        return dialect != null ? dialect.escapeLiteral(str) : super.escapeLiteral(str);
    }

    @Override
    public String getCastTypeNameForCode(int code) {
        return dialect != null ? dialect.getCastTypeNameForCode(code) : super.getCastTypeNameForCode(code);
    }

    @Override
    public String serialize(String literal, int jdbcType) {
        return dialect != null ? dialect.serialize(literal, jdbcType) : super.serialize(literal, jdbcType);
    }

    @Override
    public void serialize(QueryMetadata metadata, boolean forCountRow, com.querydsl.sql.SQLSerializer context) {
        if (dialect != null) {
            dialect.serialize(metadata, forCountRow, context);
        } else {
            super.serialize(metadata, forCountRow, context);
        }
    }

    @Override
    public void serializeDelete(QueryMetadata metadata, RelationalPath<?> entity, com.querydsl.sql.SQLSerializer context) {
        if (dialect != null) {
            dialect.serializeDelete(metadata, entity, context);
        } else {
            super.serializeDelete(metadata, entity, context);
        }
    }

    @Override
    public void serializeInsert(QueryMetadata metadata, RelationalPath<?> entity, List<SQLInsertBatch> batches,
            com.querydsl.sql.SQLSerializer context) {
        if (dialect != null) {
            dialect.serializeInsert(metadata, entity, batches, context);
        } else {
            super.serializeInsert(metadata, entity, batches, context);
        }
    }

    @Override
    public void serializeUpdate(QueryMetadata metadata, RelationalPath<?> entity, Map<Path<?>, Expression<?>> updates,
            com.querydsl.sql.SQLSerializer context) {
        if (dialect != null) {
            dialect.serializeUpdate(metadata, entity, updates, context);
        } else {
            super.serializeUpdate(metadata, entity, updates, context);
        }
    }

    @Override
    protected void serializeModifiers(QueryMetadata metadata, com.querydsl.sql.SQLSerializer context) {
        if (dialect == null) {
            super.serializeModifiers(metadata, context);
            return;
        }
        // serializeModifiers is protected, so it is reached by reflection. The lookup finds the
        // base class's declaration, and invoke still dispatches to the dialect's override.
        try {
            Method m = com.querydsl.sql.SQLTemplates.class.getDeclaredMethod("serializeModifiers", QueryMetadata.class,
                    com.querydsl.sql.SQLSerializer.class);
            m.setAccessible(true);
            m.invoke(dialect, metadata, context);
        } catch (ReflectiveOperationException e) {
            // A failed lookup, or an exception thrown by the override (which invoke wraps in
            // InvocationTargetException), surfaces as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    // ---- the project's DDL members; dialects override what differs

    /** Table options and other per-database settings are keyed by this name. */
    public String getDBType() {
        // Dialects override this; one that does not reports "default".
        return "default";
    }

    public boolean isHiveSQL() {
        return false;
    }

    /** A dialect that renders CREATE TABLE itself returns the statements; null means the generic form. */
    public List<String> getCreateSQL(SQLCreateTableClause clause) {
        return null;
    }

    /** "create [temporary ][tableType ]table ". */
    public String getCreateTable(String tableType, boolean temporary) {
        // (null, false) gives "create table ", and ("external", true) gives "create temporary
        // external table ". An empty tableType counts as none.
        StringBuilder builder = new StringBuilder("create ");
        if (temporary) {
            builder.append("temporary ");
        }
        if (tableType != null && !tableType.isEmpty()) {
            builder.append(tableType).append(' ');
        }
        return builder.append("table ").toString();
    }

    public String getIfNotExistsString() {
        return "if not exists ";
    }

    public boolean isSupportPartitionedBy() {
        return false;
    }

    public boolean supportConstraintInCreateTable() {
        return true;
    }

    public String getUnique() {
        return "unique";
    }

    public boolean isSupportDistrubteOn() {
        return false;
    }

    /** Options as key=value, space separated (ENGINE=InnoDB DEFAULT CHARSET=utf8). */
    public String generateCreateTableOptions(Map<String, String> options) {
        // Entries are separated by one space, with none leading. For example {ENGINE=InnoDB,
        // comment=null} gives "ENGINE=InnoDB comment". An empty map gives an empty string, and the
        // order is the map's iteration order.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> e : options.entrySet()) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(e.getKey());
            if (e.getValue() != null) {
                builder.append('=').append(e.getValue());
            }
        }
        return builder.toString();
    }

    public boolean ddlTypeWithSize() {
        return true;
    }

    public String getPrimarykey() {
        return " primary key";
    }

    /** " with [cascaded|local] check option", or " with read only" when readOnly. */
    public String getWithCheckOption(String checkOption, boolean readOnly) {
        // readOnly takes precedence, and any check option is then ignored.
        if (readOnly) {
            return "\nwith read only";
        }
        StringBuilder builder = new StringBuilder("\nwith ");
        // "cascaded" gives "\nwith cascaded check option", while null or empty gives "\nwith check
        // option".
        if (checkOption != null && !checkOption.isEmpty()) {
            builder.append(checkOption).append(' ');
        }
        return builder.append("check option").toString();
    }

    /** Keyword that starts a routine call. */
    public String getExcute() {
        return "call ";
    }
}
