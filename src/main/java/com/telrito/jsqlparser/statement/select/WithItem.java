/*
 * One common table expression: its name, optional column list, the select that defines it, and a
 * RECURSIVE flag. It is itself a SelectBody, so a SelectVisitor reaches it through accept just as
 * it reaches a plain select or a set operation list.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;

import java.util.List;

/**
 * One common table expression: [RECURSIVE] name [(columns)] AS (select).
 */
public class WithItem implements SelectBody {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * Column list after the name, held as select items; null when no columns were given.
     */
    private List<SelectItem<?>> withItemList;
    private SelectBody selectBody;
    /**
     * False by default; true for the RECURSIVE form.
     */
    private boolean recursive;

    public WithItem() {
    }

    public WithItem(String name, SelectBody selectBody) {
        this.name = name;
        this.selectBody = selectBody;
    }

    @Override
    public void accept(SelectVisitor selectVisitor) throws SqlVisitException {
        selectVisitor.visit(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SelectItem<?>> getWithItemList() {
        return withItemList;
    }

    public void setWithItemList(List<SelectItem<?>> withItemList) {
        this.withItemList = withItemList;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
