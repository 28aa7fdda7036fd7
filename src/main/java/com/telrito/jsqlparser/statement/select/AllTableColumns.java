/*
 * Models a table-qualified star as both an expression and a select item; it keeps only the Table
 * whose columns it stands for and dispatches to either kind of visitor.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;
import com.telrito.jsqlparser.schema.Table;

/**
 * All the columns of one table: "t.*".
 */
public class AllTableColumns extends AbsExpression<Object> implements SelectItem<Object> {
    private static final long serialVersionUID = 1L;
    private Table table;

    public AllTableColumns() {
        // Object.class is the value type, the same as AllColumns uses.
        super(Object.class);
    }

    public AllTableColumns(Table table) {
        // Chains to the no-argument constructor, so the super call runs before the table is
        // stored.
        this();
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public void accept(SelectItemVisitor selectItemVisitor) throws SqlVisitException {
        selectItemVisitor.visit(this);
    }
}
