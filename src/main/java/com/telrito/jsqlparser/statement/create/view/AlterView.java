/*
 * Holds a parsed ALTER VIEW: the view as a Table, the select body that redefines it, an optional
 * list of column names and the check option word. It passes itself to a StatementVisitor through
 * accept.
 */
package com.telrito.jsqlparser.statement.create.view;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.select.SelectBody;

import java.util.List;

/**
 * ALTER VIEW view [(columns)] AS select [WITH ... CHECK OPTION].
 */
public class AlterView implements Statement {
    private static final long serialVersionUID = 1L;
    private Table view;
    /**
     * Only the select body is kept here, not a whole Select statement.
     */
    private SelectBody selectBody;
    /**
     * Null when the statement gives no column list; the names are plain strings, not Column
     * objects.
     */
    private List<String> columnNames;
    private String checkOption;

    public AlterView() {
    }

    /**
     * Leaves columnNames and checkOption null, which is how a statement without those clauses is
     * represented.
     */
    public AlterView(Table view, SelectBody selectBody) {
        this.view = view;
        this.selectBody = selectBody;
    }

    public Table getView() {
        return view;
    }

    public void setView(Table view) {
        this.view = view;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * LOCAL or CASCADED, null without a check option.
     */
    public String getCheckOption() {
        return checkOption;
    }

    public void setCheckOption(String checkOption) {
        this.checkOption = checkOption;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
