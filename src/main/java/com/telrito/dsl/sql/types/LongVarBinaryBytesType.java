/*
 * Byte-array type bound to the JDBC LONGVARBINARY SQL type through BytesType's constructor.
 */
package com.telrito.dsl.sql.types;

import com.querydsl.sql.types.BytesType;

import java.sql.Types;

public class LongVarBinaryBytesType extends BytesType {
    public LongVarBinaryBytesType() {
        super(Types.LONGVARBINARY);
    }
}
