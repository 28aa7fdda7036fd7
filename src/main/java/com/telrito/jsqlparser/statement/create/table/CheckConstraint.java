/*
 * Named CHECK constraint holding a boolean expression and a table; toString renders it as SQL and
 * getIndexType reports CHECKCONSTRAINT.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.schema.Table;

public class CheckConstraint extends NamedConstraint {
    private static final long serialVersionUID = 1L;

    private Table table;
    private Expression<Boolean> expression;

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Expression<Boolean> getExpression() {
        return expression;
    }

    public void setExpression(Expression<Boolean> expression) {
        this.expression = expression;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // When the inherited name is null the CONSTRAINT prefix is left out, and the table is
        // never printed. Name c1 with an expression printing as a > 0 gives CONSTRAINT c1 CHECK (a
        // > 0).
        if (this.getName() != null)
            str.append("CONSTRAINT ").append(this.getName()).append(" ");
        return str.append("CHECK (").append(expression).append(")").toString();
    }

    @Override
    public Index.IndexType getIndexType() {
        return Index.IndexType.CHECKCONSTRAINT;
    }
}
