/*
 * Holds an OFFSET value in one of two forms: a plain long, or an expression such as a bound
 * variable. The setters keep at most one form active: setOffset clears the expression, and
 * setOffsetExpression turns a LongValue into the long form. toString picks the form through
 * isLongConstant.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.LongValue;

import java.io.Serializable;

/**
 * OFFSET: a number or an expression (e.g. a bound variable).
 */
public class Offset implements Serializable {
    private static final long serialVersionUID = 1L;
    private long offset;
    private Expression<?> offsetExpression;

    public Offset() {
    }

    public Offset(long offset) {
        this.offset = offset;
    }

    public Offset(Expression<?> offsetExpression) {
        setOffsetExpression(offsetExpression);
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
        // Clearing the expression makes the long the active form, so isLongConstant() becomes true
        // and toString prints this number.
        this.offsetExpression = null;
    }

    public Expression<?> getOffsetExpression() {
        return offsetExpression;
    }

    /**
     * A LongValue sets the number; any other expression is kept as it is.
     */
    public void setOffsetExpression(Expression<?> offsetExpression) {
        if (offsetExpression instanceof LongValue) {
            // Example: a LongValue of 10 goes through setOffset, which gives offset 10 and a null
            // expression, so toString yields " OFFSET 10".
            setOffset(((LongValue) offsetExpression).getValue());
        } else {
            // The long field keeps whatever value it had and is ignored while an expression is
            // held; a null argument also lands here and falls back to the long form.
            this.offsetExpression = offsetExpression;
        }
    }

    public boolean isLongConstant() {
        // True whenever no expression is held, including a freshly built Offset, which then prints
        // " OFFSET 0".
        return offsetExpression == null;
    }

    @Override
    public String toString() {
        return " OFFSET " + (isLongConstant() ? String.valueOf(offset) : offsetExpression.toString());
    }
}
