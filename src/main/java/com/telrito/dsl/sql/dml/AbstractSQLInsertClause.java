/*
 * Extends Querydsl's insert clause with overwrite, partition and WITH support while running on the
 * project's configuration. Partitions collected through patition, and WITH prefixes added as start
 * flags, feed ProjectInsertSerializer; createSerializer supplies that serializer, so Querydsl's
 * own execute emits the extended INSERT text. When overwrite is requested but the configuration
 * reports no overwrite support, execute first deletes the entity's rows through SQLDeleteClause on
 * the same connection, then inserts, and returns the sum of both counts. The getters expose
 * Querydsl's protected state to outside readers.
 */
package com.telrito.dsl.sql.dml;

import com.querydsl.core.QueryFlag.Position;
import com.querydsl.core.QueryMetadata;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.SQLInsertBatch;
import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.SQLTemplates;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * Querydsl's insert clause on the project's configuration, with INSERT OVERWRITE, PARTITION
 * values and WITH items. Where the templates have no overwrite (not Hive), execute() deletes the
 * table's rows first and then inserts.
 *
 * @param <C> concrete subtype
 */
public abstract class AbstractSQLInsertClause<C extends AbstractSQLInsertClause<C>>
        extends com.querydsl.sql.dml.AbstractSQLInsertClause<C> implements StatementClause<C> {

    private final Configuration projectConfiguration;

    /**
     * Fixed at construction; whether it emits an overwrite keyword or triggers a prior delete
     * depends on isSupportOverWrite.
     */
    private final boolean overwrite;

    /**
     * LinkedHashMap keeps partition columns in insertion order; putting the same path again
     * replaces its value but keeps its first position.
     */
    private final Map<Path<?>, Expression<?>> partitions = new LinkedHashMap<>();

    /**
     * Counts the WITH items, so only the first one gets the with keyword and each later one a
     * comma.
     */
    private int withCount;

    public AbstractSQLInsertClause(Connection connection, Configuration configuration, boolean overwrite,
            RelationalPath<?> entity, SQLQuery<?> subQuery) {
        // select(subQuery) turns this into an INSERT ... SELECT instead of a VALUES insert.
        this(connection, configuration, overwrite, entity);
        select(subQuery);
    }

    public AbstractSQLInsertClause(Connection connection, Configuration configuration, boolean overwrite,
            RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
        this.projectConfiguration = configuration;
        this.overwrite = overwrite;
    }

    public AbstractSQLInsertClause(Provider<Connection> connection, Configuration configuration, boolean overwrite,
            RelationalPath<?> entity, SQLQuery<?> subQuery) {
        this(connection, configuration, overwrite, entity);
        select(subQuery);
    }

    public AbstractSQLInsertClause(Provider<Connection> connection, Configuration configuration, boolean overwrite,
            RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
        this.projectConfiguration = configuration;
        this.overwrite = overwrite;
    }

    /** A partition column and its value; a null value is a dynamic partition. */
    @SuppressWarnings("unchecked")
    public C patition(Path<?> path, Expression<?> value) {
        partitions.put(path, value);
        return (C) this;
    }

    public Map<Path<?>, Expression<?>> gertPatitionList() {
        return partitions;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public RelationalPath<?> getEntity() {
        return entity;
    }

    public QueryMetadata getMetadata() {
        return metadata;
    }

    public List<Path<?>> getColumns() {
        return columns;
    }

    public List<Expression<?>> getValues() {
        return values;
    }

    public SubQueryExpression<?> getSubQuery() {
        return subQuery;
    }

    public List<SQLInsertBatch> getBatches() {
        return batches;
    }

    public SQLTemplates getTemplates() {
        return projectConfiguration.getTemplates();
    }

    public Configuration getConfiguration() {
        return projectConfiguration;
    }

    @Override
    public Connection connection() {
        return super.connection();
    }

    public C with(Path<?> alias, SubQueryExpression<?> query) {
        return with(false, alias, new Path<?>[0], query);
    }

    public C withRecursive(Path<?> alias, SubQueryExpression<?> query) {
        return with(true, alias, new Path<?>[0], query);
    }

    public WithBuilder with(Path<?> alias, Path<?>... columns) {
        return new WithBuilder(false, alias, columns);
    }

    public WithBuilder withRecursive(Path<?> alias, Path<?>... columns) {
        return new WithBuilder(true, alias, columns);
    }

    /** Completes a WITH item that names its columns: with(alias, columns).as(query). */
    public class WithBuilder {
        private final boolean recursive;
        private final Path<?> alias;
        private final Path<?>[] columns;

        WithBuilder(boolean recursive, Path<?> alias, Path<?>[] columns) {
            this.recursive = recursive;
            this.alias = alias;
            this.columns = columns;
        }

        public C as(SubQueryExpression<?> query) {
            return with(recursive, alias, columns, query);
        }
    }

    /** Writes "with [recursive] name[(columns)] as (query)" ahead of the insert, items joined by commas. */
    private C with(boolean recursive, Path<?> alias, Path<?>[] columns, SubQueryExpression<?> query) {
        SQLTemplates templates = getTemplates();
        // Post-increment: the first item (count 0) opens with "with" or "with recursive", and
        // every later item starts with ", ". Only the first item's recursive flag picks the
        // keyword, so with(a, q1) then withRecursive(b, q2) gives "with a as ..., b as ...".
        StringBuilder head = new StringBuilder(withCount++ == 0 ? (recursive ? "with recursive " : "with ") : ", ");
        head.append(templates.quoteIdentifier(alias.getMetadata().getName()));
        if (columns.length > 0) {
            head.append("(");
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    head.append(", ");
                }
                head.append(templates.quoteIdentifier(columns[i].getMetadata().getName()));
            }
            head.append(")");
        }
        // {0} is replaced by the serialized query argument. For example, with(x, a, b).as(q)
        // builds the text with x(a, b) as {0}, with the names quoted by the templates. The
        // Position.START flag places it ahead of the insert.
        head.append(" as {0}");
        return addFlag(Position.START, Expressions.template(Object.class, head.toString(), query));
    }

    @Override
    protected com.querydsl.sql.SQLSerializer createSerializer() {
        // Swapping in this serializer is what adds overwrite and partitions; copying useLiterals
        // keeps the clause's setUseLiterals setting in effect.
        SQLSerializer serializer = new ProjectInsertSerializer();
        serializer.setUseLiterals(useLiterals);
        return serializer;
    }

    /** Adds the overwrite keyword (where the templates have it) and the partitions to Querydsl's insert. */
    private class ProjectInsertSerializer extends SQLSerializer {
        ProjectInsertSerializer() {
            super(projectConfiguration, true);
        }

        @Override
        public void serializeInsert(QueryMetadata md, RelationalPath<?> entity, List<Path<?>> columns,
                List<Expression<?>> values, SubQueryExpression<?> subQuery) {
            // && binds tighter than ||. The extended form is used when overwrite is both requested
            // and supported, or when any partition exists. With partitions but no supported
            // overwrite, false is passed, so the insert gets partitions without the overwrite
            // keyword.
            if (overwrite && projectConfiguration.isSupportOverWrite() || !partitions.isEmpty()) {
                super.serializeInsert(md, overwrite && projectConfiguration.isSupportOverWrite(), entity, columns,
                        values, partitions, subQuery);
            } else {
                // No supported overwrite and no partitions: Querydsl's plain insert form.
                super.serializeInsert(md, entity, columns, values, subQuery);
            }
        }
    }

    @Override
    public long execute() {
        long count = 0;
        // Emulates overwrite: a delete with no where condition empties the table before the
        // insert. For example, 3 rows deleted and 5 inserted returns 8.
        if (overwrite && !projectConfiguration.isSupportOverWrite()) {
            count += new SQLDeleteClause(connection(), projectConfiguration, entity).execute();
        }
        return count + super.execute();
    }
}
