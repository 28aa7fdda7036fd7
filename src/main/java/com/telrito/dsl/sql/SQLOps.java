package com.telrito.dsl.sql;

import com.querydsl.core.types.Operator;

/**
 * The project's SQL operators beyond Querydsl's {@link com.querydsl.sql.SQLOps}: a JDBC "?"
 * parameter, a marker for functions without a translation, and the INTERSECT and EXCEPT set
 * operations. Their templates are registered by {@link SQLTemplates}.
 */
public enum SQLOps implements Operator {
    JDBC(Object.class),
    NOTSUPPORT(Object.class),
    INTERSECT(Object.class),
    EXCEPT(Object.class);

    private final Class<?> type;

    SQLOps(Class<?> type) {
        this.type = type;
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
