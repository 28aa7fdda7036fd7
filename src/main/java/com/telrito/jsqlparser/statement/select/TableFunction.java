/*
 * Puts a function call in a FROM clause, with a table alias, optional column aliases and an OUTER
 * flag. The type parameter T is the function's value type and is carried through unchanged; accept
 * dispatches to a FromItemVisitor.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Alias;
import com.telrito.jsqlparser.expression.AliasList;
import com.telrito.jsqlparser.expression.Function;

import java.util.List;

/**
 * A function used as a FROM item: [OUTER] f(args) alias [(column aliases)].
 */
public class TableFunction<T> implements FromItem {
    private static final long serialVersionUID = 1L;
    private Function<T> function;
    private Alias alias;
    private AliasList aliasList;
    /**
     * True for the OUTER form; false by default.
     */
    private boolean outer;

    public TableFunction() {
    }

    public TableFunction(Function<T> function) {
        // Alias, column aliases and the OUTER flag stay unset; set them through the setters.
        this.function = function;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException {
        fromItemVisitor.visit(this);
    }

    public Function<T> getFunction() {
        return function;
    }

    public void setFunction(Function<T> function) {
        this.function = function;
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
        // Null rather than empty when no column alias list is set; otherwise the names as the
        // AliasList returns them.
        return aliasList == null ? null : aliasList.getNames();
    }

    public boolean isOuter() {
        return outer;
    }

    public void setOuter(boolean outer) {
        this.outer = outer;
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
