/*
 * Character literal built from a char or from the first character of a string.
 */
package com.telrito.jsqlparser.expression;

public class CharValue extends ConstantExpressionImpl<Character> {

    private static final long serialVersionUID = 1L;

    public CharValue(final String value) {
        // Null or empty input becomes the NUL character, so "abc" gives 'a' and "" gives '\0';
        // setStringValue applies the same rule.
        super(Character.class, value != null && !value.isEmpty() ? value.charAt(0) : '\0');
    }

    public CharValue(char value) {
        super(Character.class, value);
    }

    @Override
    public void setStringValue(String stringValue) {
        setValue(stringValue == null || stringValue.isEmpty() ? '\0' : stringValue.charAt(0));
    }

    public static CharValue valueOf(char value) {
        return new CharValue(value);
    }

    public static CharValue valueOf(String value) {
        return new CharValue(value);
    }

}
