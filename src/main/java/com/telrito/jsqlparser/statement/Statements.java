/*
 * Holds an ordered list of parsed statements and passes itself to a StatementVisitor through
 * accept, as one unit.
 */
package com.telrito.jsqlparser.statement;

import com.telrito.jsqlparser.SqlVisitException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Several statements run in order.
 */
public class Statements implements Statement {
    private static final long serialVersionUID = 1L;
    private List<Statement> statements;

    public Statements() {
        this.statements = new ArrayList<>();
    }

    public Statements(List<Statement> statements) {
        this.statements = statements;
    }

    public Statements(Statement... statements) {
        // Arrays.asList gives a fixed-size view backed by the array, so it is copied into an
        // ArrayList that still allows add and remove.
        this(new ArrayList<>(Arrays.asList(statements)));
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public void setStatements(List<Statement> statements) {
        this.statements = statements;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
