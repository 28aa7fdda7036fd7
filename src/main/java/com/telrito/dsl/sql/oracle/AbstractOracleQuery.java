/*
 * Extends the generic SQL query builder with Oracle hierarchical-query clauses: start with,
 * connect by (plain, prior and nocycle prior) and order siblings by. Each clause method stores its
 * keyword text and argument as a query flag at the BEFORE_ORDER position, so the clause is emitted
 * ahead of any ORDER BY. Each method then returns the same query so calls can be chained. The
 * constants supply the keyword text, and the two constructors only pass a fixed connection or a
 * connection provider through to the parent.
 */
package com.telrito.dsl.sql.oracle;

import com.querydsl.core.QueryFlag;
import com.querydsl.core.QueryMetadata;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Predicate;
import com.querydsl.sql.AbstractSQLQuery;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.oracle.OracleQuery;

import java.sql.Connection;

import com.infradna.tool.bridge_method_injector.WithBridgeMethods;
import javax.inject.Provider;

/**
 * AbstractOracleQuery is an abstract superclass for Oracle query types
 *
 * @param <C> concrete subtype
 */
public abstract class AbstractOracleQuery<T, C extends AbstractOracleQuery<T, C>> extends AbstractSQLQuery<T, C> {

    private static final long serialVersionUID = 1L;

    /**
     * Each keyword string starts with a newline so that its clause begins on its own line in the
     * generated SQL.
     */
    protected static final String CONNECT_BY = "\nconnect by ";

    protected static final String CONNECT_BY_NOCYCLE_PRIOR = "\nconnect by nocycle prior ";

    protected static final String CONNECT_BY_PRIOR = "\nconnect by prior ";

    protected static final String ORDER_SIBLINGS_BY = "\norder siblings by ";

    protected static final String START_WITH = "\nstart with ";

    public AbstractOracleQuery(Connection conn, Configuration configuration, QueryMetadata metadata) {
        super(conn, configuration, metadata);
    }

    public AbstractOracleQuery(Provider<Connection> connProvider, Configuration configuration, QueryMetadata metadata) {
        super(connProvider, configuration, metadata);
    }

    /**
     * @param cond
     * @return the current object
     */
    @WithBridgeMethods(value = OracleQuery.class, castRequired = true)
    public C connectByPrior(Predicate cond) {
        // The predicate is written right after the keyword text, so a condition comparing a parent
        // id with a child's parent id reads as connect by prior followed by that comparison.
        return addFlag(QueryFlag.Position.BEFORE_ORDER, CONNECT_BY_PRIOR, cond);
    }

    /**
     * @param cond
     * @return the current object
     */
    @WithBridgeMethods(value = OracleQuery.class, castRequired = true)
    public C connectBy(Predicate cond) {
        return addFlag(QueryFlag.Position.BEFORE_ORDER, CONNECT_BY, cond);
    }

    /**
     * @param cond
     * @return the current object
     */
    @WithBridgeMethods(value = OracleQuery.class, castRequired = true)
    public C connectByNocyclePrior(Predicate cond) {
        return addFlag(QueryFlag.Position.BEFORE_ORDER, CONNECT_BY_NOCYCLE_PRIOR, cond);
    }

    /**
     * @param cond
     * @return the current object
     */
    @WithBridgeMethods(value = OracleQuery.class, castRequired = true)
    public <A> C startWith(Predicate cond) {
        return addFlag(QueryFlag.Position.BEFORE_ORDER, START_WITH, cond);
    }

    /**
     * @param path
     * @return the current object
     */
    @WithBridgeMethods(value = OracleQuery.class, castRequired = true)
    public C orderSiblingsBy(Expression<?> path) {
        // Unlike the other clause methods this takes any expression, usually a path, because it
        // orders rows within each level of the hierarchy rather than filtering them.
        return addFlag(QueryFlag.Position.BEFORE_ORDER, ORDER_SIBLINGS_BY, path);
    }

}
