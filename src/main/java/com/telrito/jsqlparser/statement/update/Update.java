/*
 * Models an UPDATE statement: target tables, the SET part in one of two forms, an optional FROM
 * item, a WHERE condition and a LIMIT. accept hands the statement to a StatementVisitor. No member
 * checks that the form flag, the lists and the select agree; whoever fills the fields must keep
 * them consistent.
 */
package com.telrito.jsqlparser.statement.update;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.select.FromItem;
import com.telrito.jsqlparser.statement.select.Limit;
import com.telrito.jsqlparser.statement.select.Select;

import java.util.List;

/**
 * UPDATE table SET col = expr, ... | SET (cols) = (select) [FROM ...] [WHERE ...] [LIMIT n].
 */
public class Update implements Statement {
    private static final long serialVersionUID = 1L;
    /**
     * A list, since the statement can name more than one table; null until set.
     */
    private List<Table> tables;
    /**
     * The SET columns, held apart from their values in expressions or select; the lists are not
     * checked against each other.
     */
    private List<Column> columns;
    /**
     * Values of the col = expr form; null when the select form is used or nothing is set.
     */
    private List<Expression<?>> expressions;
    /**
     * Marks the SET (cols) = (select) form, where select supplies the values instead of
     * expressions; it is a separate flag, not derived from select being non-null.
     */
    private boolean useSelect;
    private Select select;
    private FromItem fromItem;
    /**
     * Typed as a Boolean expression, unlike the untyped where of PlainSelect.
     */
    private Expression<Boolean> where;
    /**
     * Optional row limit; null when absent.
     */
    private Limit limit;

    public Update() {
    }

    public Update(List<Table> tables) {
        this.tables = tables;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public List<Expression<?>> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<Expression<?>> expressions) {
        this.expressions = expressions;
    }

    public boolean isUseSelect() {
        return useSelect;
    }

    public void setUseSelect(boolean useSelect) {
        this.useSelect = useSelect;
    }

    public Select getSelect() {
        return select;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    public void setFromItem(FromItem fromItem) {
        this.fromItem = fromItem;
    }

    public Expression<Boolean> getWhere() {
        return where;
    }

    public void setWhere(Expression<Boolean> where) {
        this.where = where;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
