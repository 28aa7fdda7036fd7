/*
 * Literal expression whose value can be read and written as a typed object or as a string.
 */
package com.telrito.jsqlparser.expression;

public interface ConstantExpression<T> extends Expression<T> {

    public T getValue();

    public void setValue(T value);

    public String getStringValue();

    public void setStringValue(String newValue);

}
