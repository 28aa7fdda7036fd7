/*
 * An assignment node: the column sits in the left slot and the assigned value in the right slot,
 * both inherited from the binary base.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.dsl.core.types.Ops;
import com.telrito.jsqlparser.schema.Column;

public class Assign extends BinaryExpression<Void> {

    private static final long serialVersionUID = 1L;

    public Assign() {
        super(Ops.ASSIGN);
    }

    public Assign(Column c, Expression<?> value) {
        this();
        this.setLeftExpression(c);
        this.setRightExpression(value);
    }

    public void setCloumn(Column c) {
        this.setLeftExpression(c);
    }

    /**
     * Casts the left slot, so it throws ClassCastException if setLeftExpression stored something
     * other than a Column.
     */
    public Column getCloumn() {
        return (Column) this.getLeftExpression();
    }

    public void setValue(Expression<?> v) {
        this.setRightExpression(v);
    }

    public Expression<?> getValue() {
        return this.getRightExpression();
    }
}
