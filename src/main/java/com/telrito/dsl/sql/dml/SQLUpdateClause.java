/*
 * Extends Querydsl's UPDATE so a list of columns can be assigned from one subquery, alongside
 * ordinary set calls. set(paths, subQuery) records each column with a null placeholder and
 * remembers the subquery. addBatch snapshots metadata, updates and subquery into an SQLUpdateBatch
 * and links the current updates map to its subquery before handing off to Querydsl's addBatch. The
 * overriding serializer looks up the subquery by the map it receives, so each batch is written
 * with its own subquery.
 */
package com.telrito.dsl.sql.dml;

import com.querydsl.core.QueryMetadata;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLSerializer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * Querydsl's update clause on the project's configuration, with a column list set from one
 * subquery (update t set (a, b) = (select ...)) and its batches kept as the project's
 * {@link SQLUpdateBatch}.
 */
public class SQLUpdateClause extends com.querydsl.sql.dml.AbstractSQLUpdateClause<SQLUpdateClause>
        implements StatementClause<SQLUpdateClause> {

    private final Configuration projectConfiguration;

    private final List<SQLUpdateBatch> projectBatches = new ArrayList<>();

    /**
     * IdentityHashMap keys on the map instance, not its contents, so two batches with equal
     * updates still keep separate subqueries.
     */
    private final Map<Map<Path<?>, Expression<?>>, SubQueryExpression<?>> batchSubQueries = new IdentityHashMap<>();

    private SubQueryExpression<?> subQuery;

    public SQLUpdateClause(Connection connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
        this.projectConfiguration = configuration;
    }

    public SQLUpdateClause(Provider<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
        this.projectConfiguration = configuration;
    }

    /** The columns take their values from the row the subquery gives. */
    public SQLUpdateClause set(List<? extends Path<?>> paths, SubQueryExpression<?> subQuery) {
        for (Path<?> path : paths) {
            // The null expression is a placeholder that keeps the column in the set list; the real
            // values come from the subquery passed to the serializer.
            updates.put(path, Expressions.nullExpression());
        }
        this.subQuery = subQuery;
        return this;
    }

    @Override
    public SQLUpdateClause addBatch() {
        projectBatches.add(new SQLUpdateBatch(metadata, updates, subQuery));
        batchSubQueries.put(updates, subQuery);
        // Cleared so the next batch carries no subquery unless one is set again.
        subQuery = null;
        return super.addBatch();
    }

    public List<SQLUpdateBatch> getBatches() {
        return projectBatches;
    }

    public QueryMetadata getMetadata() {
        return metadata;
    }

    public RelationalPath<?> getEntity() {
        return entity;
    }

    public Map<Path<?>, Expression<?>> getUpdates() {
        return updates;
    }

    public SubQueryExpression<?> getSubQuery() {
        return subQuery;
    }

    public Configuration getConfiguration() {
        return projectConfiguration;
    }

    @Override
    protected com.querydsl.sql.SQLSerializer createSerializer() {
        SQLSerializer serializer = new SQLSerializer(projectConfiguration, true) {
            @Override
            public void serializeUpdate(QueryMetadata md, RelationalPath<?> entity, Map<Path<?>, Expression<?>> updates) {
                // Falls back to the current subquery for a non-batch execute, whose updates map
                // was never registered.
                serializeUpdate(md, entity, updates,
                        batchSubQueries.getOrDefault(updates, subQuery));
            }
        };
        serializer.setUseLiterals(useLiterals);
        return serializer;
    }
}
