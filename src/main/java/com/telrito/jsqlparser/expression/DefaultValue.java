/*
 * Singleton literal for the DEFAULT keyword with its own visitor overload; the value is fixed
 * text, and setStringValue ignores its input.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;

public class DefaultValue extends ConstantExpressionImpl<Object> {

    private static final long serialVersionUID = 1L;

    static volatile DefaultValue instance = null;

    private DefaultValue() {
        super(Object.class, "default");
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public void setStringValue(String string) {

    }

    public static DefaultValue getInstance() {
        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // instance, and the inner check prevents a second creation.
        if (instance == null)
            synchronized (DefaultValue.class) {
                if (instance == null) {
                    instance = new DefaultValue();
                }
            }
        return instance;
    }

}
