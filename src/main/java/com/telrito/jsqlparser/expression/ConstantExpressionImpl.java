/*
 * Base for literal nodes: it keeps the typed value, reports itself as constant, and dispatches
 * visitors to the general constant overload unless a subclass overrides accept. The static
 * fromValue overloads pick the literal subclass from the argument's Java type at compile time.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * An expression of a concrete value. The concrete value can be accessed using the getValue() method as Java object.
 */
public abstract class ConstantExpressionImpl<T> extends AbsExpression<T> implements ConstantExpression<T> {

    private static final long serialVersionUID = 1L;
    protected T value;
    /**
     * Single quote used by subclasses when parsing and printing quoted literals.
     */
    protected static final char quotation = '\'';
    protected Class<? extends T> clazz;

    protected ConstantExpressionImpl(Class<? extends T> clazz, T value) {
        super(clazz);
        // This is checked only when assertions are enabled; otherwise a null value is stored and
        // getStringValue later throws NullPointerException.
        assert value != null;
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String getStringValue() {
        return value.toString();
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        // Subclasses that keep this accept, such as BooleanValue, DoubleValue and HexValue, arrive
        // at visit(ConstantExpressionImpl).
        expressionVisitor.visit(this);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    public static ConstantExpression<Long> fromValue(long v) {
        return LongValue.valueOf(v);
    }

    public static ConstantExpression<String> fromValue(String v) {
        return StringValue.valueOf(v);
    }

    public static ConstantExpression<Double> fromValue(double v) {
        return DoubleValue.valueOf(v);
    }

    public static ConstantExpression<Date> fromValue(Date v) {
        return DateValue.valueOf(v);
    }

    public static ConstantExpression<Time> fromValue(Time v) {
        return TimeValue.valueOf(v);
    }

    public static ConstantExpression<byte[]> fromValue(byte[] v) {
        return HexValue.valueOf(v);
    }

    public static ConstantExpression<Timestamp> fromValue(Timestamp v) {
        return TimestampValue.valueOf(v);
    }

    public static ConstantExpression<Boolean> fromValue(boolean v) {
        return BooleanValue.valueOf(v);
    }

    /**
     * Named differently because fromValue(String) already builds a StringValue; the text must
     * carry a type keyword such as TIME.
     */
    public static ConstantExpression<?> dateTimeFromValue(String v) {
        return DateTimeLiteralExpression.valueOf(v);
    }

    public static ConstantExpression<Character> fromValue(char v) {
        return CharValue.valueOf(v);
    }

}
