/*
 * Function-call node with two uses: built from an operator, it takes the operator's name and type;
 * built from a name, it is a user function under the FUNCTION operator whose result type comes
 * from clazz.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Operator;
import com.telrito.dsl.core.types.Ops;
import com.telrito.jsqlparser.SqlVisitException;

public class FunctionBase<T> extends OperatorExpress<T> {

    private static final long serialVersionUID = 1L;
    protected Class<T> clazz;
    protected String funcName;

    public FunctionBase(Operator ops) {
        this(ops, (Class<T>) ops.getType());
    }

    public FunctionBase(Operator ops, Class<T> clazz) {
        super(ops);
        setFuncName(ops.name());
        setClazz(clazz);
    }

    protected FunctionBase() {
        // The cast picks the String constructor, which yields a user function with a null name and
        // type.
        this((String) null);
    }

    public FunctionBase(String funcName) {
        super(Ops.FUNCTION);
        this.funcName = funcName;
        this.clazz = null;
    }

    public FunctionBase(Class<T> clazz, String funcName) {
        super(Ops.FUNCTION);
        this.funcName = funcName;
        this.clazz = clazz;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String string) {
        this.funcName = string;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    public boolean isUserFunction() {
        return getOps() == Ops.FUNCTION;
    }

    @Override
    public Class<?> getEgressType() {
        // User functions report clazz, or Object.class when none was given; operator-built nodes
        // report the operator's type and ignore clazz.
        return isUserFunction() ? clazz == null ? Object.class : clazz : operator.getType();
    }
}
