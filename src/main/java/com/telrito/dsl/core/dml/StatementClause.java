package com.telrito.dsl.core.dml;

/**
 * A statement that runs against its connection: DDL and DML clauses and queries.
 *
 * @param <C> concrete subtype
 */
public interface StatementClause<C extends StatementClause<C>> {

    /**
     * @return the affected row count, or 0 where none applies
     */
    long execute();
}
