/*
 * Marker for a SQL null value: the private constructor keeps DEFAULT the only instance, and
 * CONSTANT wraps it as a Querydsl constant.
 */
package com.telrito.dsl.sql.types;

import com.querydsl.core.types.Constant;
import com.querydsl.core.types.ConstantImpl;

public final class Null {

    public static final Null DEFAULT = new Null();

    public static final Constant<Null> CONSTANT = ConstantImpl.create (DEFAULT);

    private Null() {
    }
}
