/*
 * Double literal; string input goes through Double.parseDouble or Double.valueOf, which throw
 * NumberFormatException on malformed text and NullPointerException on null, and accept forms such
 * as 1e3 or NaN.
 */
package com.telrito.jsqlparser.expression;

/**
 * Class to hold a double value.
 */
public class DoubleValue extends ConstantExpressionImpl<Double> {

    private static final long serialVersionUID = 1L;

    public DoubleValue(final String value) {
        super(Double.class, Double.parseDouble(value));
    }

    public DoubleValue(double value) {
        super(Double.class, value);
    }

    @Override
    public void setStringValue(String stringValue) {
        setValue(Double.valueOf(stringValue));
    }

    public static DoubleValue valueOf(double value) {
        return new DoubleValue(value);
    }

    public static DoubleValue valueOf(String value) {
        return new DoubleValue(value);
    }

}
