/*
 * Represents a bracketed chain of joins used as one FROM item: a left item, the joins that follow
 * it in order, and an alias for the whole group. accept dispatches it to a FromItemVisitor.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Alias;

import java.util.List;

/**
 * A bracketed join used as a FROM item: (left JOIN ... JOIN ...) alias.
 */
public class SubJoin implements FromItem {
    private static final long serialVersionUID = 1L;
    private FromItem left;
    /**
     * Joins applied in list order after left; null until set.
     */
    private List<Join> joinList;
    /**
     * Alias for the bracketed group; the left item may carry its own.
     */
    private Alias alias;

    public SubJoin() {
    }

    /**
     * Leaves the alias null; set it through setAlias.
     */
    public SubJoin(FromItem left, List<Join> joinList) {
        this.left = left;
        this.joinList = joinList;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException {
        fromItemVisitor.visit(this);
    }

    public FromItem getLeft() {
        return left;
    }

    public void setLeft(FromItem left) {
        this.left = left;
    }

    public List<Join> getJoinList() {
        return joinList;
    }

    public void setJoinList(List<Join> joinList) {
        this.joinList = joinList;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public void setAlias(Alias alias) {
        this.alias = alias;
    }
}
