/*
 * Wraps a SQL integer literal as a Long constant, built either from decimal text or from a
 * primitive long; both static valueOf factories simply call the matching constructor.
 */
package com.telrito.jsqlparser.expression;

import java.math.BigInteger;

/**
 * A long value.
 */
public class LongValue extends ConstantExpressionImpl<Long> {

    private static final long serialVersionUID = 1L;

    public LongValue(final String value) {
        // Long.valueOf throws NumberFormatException for text such as 12.5 or for a value outside
        // the long range. setStringValue behaves the same way.
        super(Long.class, Long.valueOf(value));
    }
    public LongValue(long value) {
        super(Long.class, value);
    }

    /**
     *
     * @return the value as a BigInteger
     */
    public BigInteger getBigIntegerValue() {
        return BigInteger.valueOf(getValue());
    }

    @Override
    public void setStringValue(final String stringValue) {
        setValue(Long.valueOf(stringValue));
    }

    public static LongValue valueOf(long value) {
        return new LongValue(value);
    }

    public static LongValue valueOf(String value) {
        return new LongValue(value);
    }
}
