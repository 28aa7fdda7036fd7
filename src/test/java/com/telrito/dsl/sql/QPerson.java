/*
 * Describes a four-column table path over untyped rows that the tests bind to real H2 tables, to
 * views and to schema-qualified copies. Each public field is a column path created against the
 * table named at construction, and the one-argument constructor leaves the schema null.
 */
package com.telrito.dsl.sql;

import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Timestamp;

/**
 * Table path used by the dsl tests: PERSON(ID, NAME, TS, DT).
 */
public class QPerson extends RelationalPathBase<Object> {

    private static final long serialVersionUID = 1L;

    public final NumberPath<Integer> id = createNumber("id", Integer.class);
    public final StringPath name = createString("name");
    public final DateTimePath<Timestamp> ts = createDateTime("ts", Timestamp.class);
    public final StringPath dt = createString("dt");

    public QPerson(String table) {
        this(null, table);
    }

    public QPerson(String schema, String table) {
        // The table name is passed twice, as the path's variable and as its table; with a null
        // schema the tests expect plain names such as "drop view if exists V".
        super(Object.class, table, schema, table);
    }
}
