/*
 * Holds a parsed CREATE VIEW: the target view, its defining select body, an optional column list
 * and check option, plus the settings only creation has, the OR REPLACE flag and the temporary
 * keyword. It passes itself to a StatementVisitor through accept.
 */
package com.telrito.jsqlparser.statement.create.view;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.select.SelectBody;

import java.util.List;

/**
 * CREATE [OR REPLACE] [TEMPORARY] VIEW view [(columns)] AS select [WITH ... CHECK OPTION].
 */
public class CreateView implements Statement {
    private static final long serialVersionUID = 1L;
    private Table view;
    private SelectBody selectBody;
    /**
     * False by default, so the plain CREATE VIEW form is the starting state.
     */
    private boolean orReplace;
    /**
     * Null when no column list follows the view name.
     */
    private List<String> columnNames;
    /**
     * Starts at NONE rather than null, so getTemporary returns null only if setTemporary was
     * passed null.
     */
    private TemporaryOption temporary = TemporaryOption.NONE;
    private String checkOption;

    public CreateView() {
    }

    /**
     * Leaves orReplace false, temporary at NONE, and columnNames and checkOption null.
     */
    public CreateView(Table view, SelectBody selectBody) {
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

    public boolean isOrReplace() {
        return orReplace;
    }

    public void setOrReplace(boolean orReplace) {
        this.orReplace = orReplace;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public TemporaryOption getTemporary() {
        return temporary;
    }

    public void setTemporary(TemporaryOption temporary) {
        this.temporary = temporary;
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
