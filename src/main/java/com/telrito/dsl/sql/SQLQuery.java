/*
 * Querydsl's AbstractSQLQuery bound to the project's Configuration. Every constructor keeps that
 * configuration and hands its Querydsl part to the superclass, and createSerializer builds the
 * project's SQLSerializer from it, so rendering uses the project's forms. On top of this the class
 * adds set operations over subqueries through doUnion, joins on table functions whose aliases are
 * typed at run time, and flags for select-into, a trailing read clause, and limit and offset given
 * as expressions. After doUnion has run, the numeric limit and offset also switch to the flag
 * form.
 */
package com.telrito.dsl.sql;

import com.querydsl.core.DefaultQueryMetadata;
import com.querydsl.core.QueryFlag.Position;
import com.querydsl.core.QueryMetadata;
import com.querydsl.core.Tuple;
import com.mysema.commons.lang.Pair;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.AbstractSQLQuery;
import com.querydsl.sql.RelationalFunctionCall;
import com.querydsl.sql.SchemaAndTable;
import com.querydsl.sql.Union;
import com.querydsl.sql.UnionImpl;
import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.dml.AbstractDMLClause;

import java.sql.Connection;
import java.util.List;

import javax.inject.Provider;

/**
 * Querydsl's SQL query on the project's configuration.
 *
 * @param <T> result type
 */
public class SQLQuery<T> extends AbstractSQLQuery<T, SQLQuery<T>> implements StatementClause<SQLQuery<T>> {

    private static final long serialVersionUID = 1L;

    /**
     * Kept alongside the superclass's Querydsl configuration because the serializer and the
     * schema-qualified name lookup need the project type.
     */
    private final Configuration projectConfiguration;

    public SQLQuery() {
        this((Connection) null, Configuration.Default(), new DefaultQueryMetadata());
    }

    public SQLQuery(SQLTemplates templates) {
        this((Connection) null, new Configuration(templates), new DefaultQueryMetadata());
    }

    public SQLQuery(Connection conn, SQLTemplates templates) {
        this(conn, new Configuration(templates), new DefaultQueryMetadata());
    }

    public SQLQuery(Configuration configuration) {
        this((Connection) null, configuration, new DefaultQueryMetadata());
    }

    public SQLQuery(Connection conn, Configuration configuration) {
        this(conn, configuration, new DefaultQueryMetadata());
    }

    public SQLQuery(Connection conn, Configuration configuration, QueryMetadata metadata) {
        super(conn, configuration.getQuerydsl(), metadata);
        this.projectConfiguration = configuration;
    }

    public SQLQuery(Provider<Connection> connProvider, Configuration configuration) {
        this(connProvider, configuration, new DefaultQueryMetadata());
    }

    public SQLQuery(Provider<Connection> connProvider, Configuration configuration, QueryMetadata metadata) {
        super(connProvider, configuration.getQuerydsl(), metadata);
        this.projectConfiguration = configuration;
    }

    @Override
    protected com.querydsl.sql.SQLSerializer createSerializer() {
        SQLSerializer serializer = new SQLSerializer(projectConfiguration);
        // Copies this query's literal mode, so constants are written as literals or as bind
        // parameters according to this query's setting.
        serializer.setUseLiterals(useLiterals);
        return serializer;
    }

    @Override
    public SQLQuery<T> clone(Connection conn) {
        // The metadata is cloned first so the copy does not share joins or flags with this query;
        // q.clone(this) then copies the remaining query state from this query.
        SQLQuery<T> q = new SQLQuery<T>(conn, projectConfiguration, getMetadata().clone());
        q.clone(this);
        return q;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> SQLQuery<U> select(Expression<U> expr) {
        // The projection is changed in place, and the same instance is returned under the new
        // result type, so the old reference and the returned one are the same query.
        queryMixin.setProjection(expr);
        return (SQLQuery<U>) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SQLQuery<Tuple> select(Expression<?>... exprs) {
        queryMixin.setProjection(exprs);
        return (SQLQuery<Tuple>) this;
    }

    /** Runs the query; the number of rows it gives. */
    @Override
    public long execute() {
        // Fetches every row into a list just to count them, so the whole result is loaded; an
        // empty result gives 0.
        return fetch().size();
    }

    public boolean hasUnion() {
        return union != null;
    }

    /**
     * The branches joined left to right, each by the operation given with it (the first branch's
     * operation is not used); this query becomes the union.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <RT> Union<RT> doUnion(List<Pair<SQLUnionType, SubQueryExpression<?>>> branches) {
        // branches needs at least one entry, because get(0) is read unconditionally. The query
        // must also have no from or joins, since the union replaces the query body.
        SubQueryExpression<?> first = branches.get(0).getSecond();
        if (!queryMixin.getMetadata().getJoins().isEmpty()) {
            throw new IllegalArgumentException("Don't mix union and from");
        }
        Expression<?> expr = first;
        // The tree is folded from the left. For branches A, B (intersect) and C (union all), the
        // result is (A intersect B) union all C. Any type other than UNION_ALL, INTERSECT or
        // EXCEPT is rendered as UNION.
        for (int i = 1; i < branches.size(); i++) {
            Operator op;
            switch (branches.get(i).getFirst()) {
                case UNION_ALL:
                    op = com.querydsl.sql.SQLOps.UNION_ALL;
                    break;
                case INTERSECT:
                    op = SQLOps.INTERSECT;
                    break;
                case EXCEPT:
                    op = SQLOps.EXCEPT;
                    break;
                default:
                    op = com.querydsl.sql.SQLOps.UNION;
            }
            expr = ExpressionUtils.operation(first.getType(), op, expr, branches.get(i).getSecond());
        }
        // The first branch's projection becomes this query's, so the union's columns and result
        // type follow the first branch.
        queryMixin.setProjection(first.getMetadata().getProjection());
        this.union = expr;
        this.firstUnionSubQuery = first;
        return new UnionImpl(this);
    }

    // Joins of a table function whose type is known only at run time: the alias path is built by
    // name, so its type parameter does not match the function's.

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SQLQuery<T> join(RelationalFunctionCall<?> target, SimplePath<?> alias) {
        return queryMixin.join((RelationalFunctionCall) target, (Path) alias);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SQLQuery<T> innerJoin(RelationalFunctionCall<?> target, SimplePath<?> alias) {
        return queryMixin.innerJoin((RelationalFunctionCall) target, (Path) alias);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SQLQuery<T> leftJoin(RelationalFunctionCall<?> target, SimplePath<?> alias) {
        return queryMixin.leftJoin((RelationalFunctionCall) target, (Path) alias);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SQLQuery<T> rightJoin(RelationalFunctionCall<?> target, SimplePath<?> alias) {
        return queryMixin.rightJoin((RelationalFunctionCall) target, (Path) alias);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SQLQuery<T> fullJoin(RelationalFunctionCall<?> target, SimplePath<?> alias) {
        return queryMixin.fullJoin((RelationalFunctionCall) target, (Path) alias);
    }

    /** The quoted schema.table name after the configuration's overrides. */
    public String getNameWithSchame(String schema, String table) {
        // Uses the DML clauses' helper with this query's project configuration, so a query names
        // tables exactly as insert, update and delete do.
        return AbstractDMLClause.getNameWithSchame(projectConfiguration, new SchemaAndTable(schema, table));
    }

    /** select ... into table (the target named as given). */
    public SQLQuery<T> into(String table) {
        // The flag goes right after the select list, and the table name is written as given,
        // without quoting.
        return addFlag(Position.AFTER_PROJECTION, "\ninto " + table);
    }

    /** Appends the given read clause (e.g. "with ur") after the query. */
    public SQLQuery<T> withRead(String read) {
        // The text is put at Position.END on its own line.
        return addFlag(Position.END, "\n" + read);
    }

    /** querydsl writes no limit or offset after a union, so there they go at the end like an expression's. */
    @Override
    public SQLQuery<T> limit(long limit) {
        // On a plain query the number goes into Querydsl's modifiers. After doUnion it becomes a
        // constant expression flag, so limit(10) appends "\nlimit " followed by the constant 10 at
        // the end of the union.
        return hasUnion() ? limit(Expressions.constant(limit)) : super.limit(limit);
    }

    @Override
    public SQLQuery<T> offset(long offset) {
        return hasUnion() ? offset(Expressions.constant(offset)) : super.offset(offset);
    }

    /** limit given as an expression (a parameter or a column), rather than a number. */
    public SQLQuery<T> limit(Expression<?> limit) {
        // Flags are added, not replaced, so a second call with a different value adds a second
        // limit clause.
        return addFlag(Position.END, Expressions.template(Object.class, "\nlimit {0}", limit));
    }

    /** offset given as an expression. */
    public SQLQuery<T> offset(Expression<?> offset) {
        return addFlag(Position.END, Expressions.template(Object.class, "\noffset {0}", offset));
    }
}
