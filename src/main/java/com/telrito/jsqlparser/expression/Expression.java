package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.parser.ASTNodeAccess;

import java.io.Serializable;

/**
 * The interface for expressions that can be used as left and right side of a binary expression.
 */
public interface Expression<T> extends ASTNodeAccess, Serializable {

    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException;

    public Class<?> getEgressType();

    /**
     * Both defaults are false; ConstantExpressionImpl overrides isConstant.
     */
    default boolean isNull() {
        return false;
    }

    default boolean isConstant() {
        return false;
    }

}
