/*
 * Holds a parsed EXECUTE call as a procedure name plus its argument list, and passes itself to a
 * StatementVisitor through accept.
 */
package com.telrito.jsqlparser.statement.execute;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;

/**
 * EXECUTE name(arguments): calls a procedure.
 */
public class Execute implements Statement {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * The arguments in call order; nothing here checks their count or types, and the field stays
     * null after the no-argument constructor.
     */
    private ExpressionList exprList;

    public Execute() {
    }

    public Execute(String name, ExpressionList exprList) {
        this.name = name;
        this.exprList = exprList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExpressionList getExprList() {
        return exprList;
    }

    public void setExprList(ExpressionList exprList) {
        this.exprList = exprList;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
