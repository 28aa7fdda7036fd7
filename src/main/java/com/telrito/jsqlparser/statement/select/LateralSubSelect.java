/*
 * Models a LATERAL sub-select in a FROM clause: it holds the wrapped SubSelect, a table alias and
 * an optional list of column aliases, and hands itself to a FromItemVisitor through accept. All
 * fields start null and are set only through the constructors or setters, with no checks.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Alias;
import com.telrito.jsqlparser.expression.AliasList;

import java.util.List;

/**
 * LATERAL (sub-select) alias [(column aliases)].
 */
public class LateralSubSelect implements FromItem {
    private static final long serialVersionUID = 1L;
    private SubSelect subSelect;
    private Alias alias;
    private AliasList aliasList;

    public LateralSubSelect() {
    }

    public LateralSubSelect(SubSelect subSelect, String alias) {
        this.subSelect = subSelect;
        // A null alias string leaves the alias null instead of wrapping null in an Alias, so
        // getAlias() then reports no alias.
        setAlias(alias == null ? null : new Alias(alias));
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException {
        fromItemVisitor.visit(this);
    }

    public SubSelect getSubSelect() {
        return subSelect;
    }

    public void setSubSelect(SubSelect subSelect) {
        this.subSelect = subSelect;
    }

    public AliasList getAliasList() {
        return aliasList;
    }

    public void setAliasList(AliasList aliasList) {
        this.aliasList = aliasList;
    }

    /**
     * The column aliases, null when none are given.
     */
    public List<String> getAlissNames() {
        // Delegates to the AliasList, and returns null rather than an empty list when no column
        // aliases were set.
        return aliasList == null ? null : aliasList.getNames();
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
