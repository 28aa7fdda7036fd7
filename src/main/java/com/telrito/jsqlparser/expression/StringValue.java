package com.telrito.jsqlparser.expression;

/**
 * A string literal; the value is held without the quotes.
 */
public class StringValue extends ConstantExpressionImpl<String> {
    private static final long serialVersionUID = 1L;

    public StringValue(String value) {
        super(String.class, value);
    }

    @Override
    public void setStringValue(String string) {
        setValue(string);
    }

    public static StringValue valueOf(String value) {
        return new StringValue(value);
    }
}
