/*
 * Boolean literal; string input is parsed with Boolean.valueOf, which yields true only for true in
 * any letter case, so "TRUE" gives true and "yes" or null gives false.
 */
package com.telrito.jsqlparser.expression;

public class BooleanValue extends ConstantExpressionImpl<Boolean> {

    private static final long serialVersionUID = 1L;

    public BooleanValue(final String value) {
        super(Boolean.class, Boolean.valueOf(value));
    }

    public BooleanValue(boolean value) {
        super(Boolean.class, value);
    }

    @Override
    public void setStringValue(String stringValue) {
        setValue(Boolean.valueOf(stringValue));
    }

    public static BooleanValue valueOf(boolean value) {
        return new BooleanValue(value);
    }

    public static BooleanValue valueOf(String value) {
        return new BooleanValue(value);
    }

}
