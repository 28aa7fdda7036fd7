package com.telrito.dsl.core.types;

import com.querydsl.core.types.Operator;

/**
 * The project's operators beyond Querydsl's {@link com.querydsl.core.types.Ops}: assignment (a
 * partition value, an update target), a user function call, bitwise not and the local time keys.
 * Their templates are registered by {@link com.telrito.dsl.sql.SQLTemplates}.
 */
public enum Ops implements Operator {
    ASSIGN(Object.class),
    FUNCTION(Object.class);

    private final Class<?> type;

    Ops(Class<?> type) {
        this.type = type;
    }

    @Override
    public Class<?> getType() {
        return type;
    }

    public enum MathOps implements Operator {
        BITNOT(Number.class);

        private final Class<?> type;

        MathOps(Class<?> type) {
            this.type = type;
        }

        @Override
        public Class<?> getType() {
            return type;
        }
    }

    public enum DateTimeOps implements Operator {
        LOCALTIME(java.sql.Time.class),
        LOCALTIMESTAMP(java.sql.Timestamp.class);

        private final Class<?> type;

        DateTimeOps(Class<?> type) {
            this.type = type;
        }

        @Override
        public Class<?> getType() {
            return type;
        }
    }
}
