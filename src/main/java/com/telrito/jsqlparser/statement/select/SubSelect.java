/*
 * Bracketed select that serves in three roles: as an expression, as a FROM item and as an items
 * list, so it has three accept overloads, one per visitor type, each calling that visitor's visit
 * with this object. It carries its own WITH items and alias next to the select body.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.Alias;
import com.telrito.jsqlparser.expression.ExpressionVisitor;
import com.telrito.jsqlparser.expression.operators.relational.ItemsList;
import com.telrito.jsqlparser.expression.operators.relational.ItemsListVisitor;

import java.util.List;

/**
 * A select in brackets, used as an expression, a FROM item or the values of IN / INSERT.
 */
public class SubSelect extends AbsExpression<Object> implements FromItem, ItemsList<Object> {
    private static final long serialVersionUID = 1L;
    private SelectBody selectBody;
    /**
     * WITH items local to this sub-select; null when it has none.
     */
    private List<WithItem> withItemsList;
    /**
     * Alias used when the sub-select sits in a FROM clause; the expression and items-list roles
     * share this same field.
     */
    private Alias alias;

    public SubSelect() {
        // Hands Object.class to AbsExpression as the declared value type; both other constructors
        // chain here.
        super(Object.class);
    }

    public SubSelect(SelectBody selectBody) {
        this();
        this.selectBody = selectBody;
    }

    public SubSelect(SelectBody selectBody, String alias) {
        this(selectBody);
        // A null alias string leaves the alias null, so no empty Alias is created.
        setAlias(alias == null ? null : new Alias(alias));
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException {
        fromItemVisitor.visit(this);
    }

    @Override
    public void accept(ItemsListVisitor itemsListVisitor) throws SqlVisitException {
        itemsListVisitor.visit(this);
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    public List<WithItem> getWithItemsList() {
        return withItemsList;
    }

    public void setWithItemsList(List<WithItem> withItemsList) {
        this.withItemsList = withItemsList;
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
