package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;

/**
 * An Oracle optimizer hint comment.
 */
public class OracleHint extends AbsExpression<Object> {
    private static final long serialVersionUID = 1L;
    private String value;

    public OracleHint() {
        super(Object.class);
    }

    public OracleHint(String value) {
        // Runs the no-argument constructor first, so the node keeps Object.class as its type.
        this();
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return "/*+ " + value + " */";
    }
}
