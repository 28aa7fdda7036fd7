/*
 * Holds a list of alias names with one layer of quotes removed from each, stored as an immutable
 * list.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.statement.select.PlainSelect;

import java.io.Serializable;
import java.util.List;

public class AliasList implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<String> names;

    public AliasList(List<String> name) {
        names = convertToNames(name);
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * Each name goes through stringWithoutQuote; the Guava builder throws NullPointerException for
     * a null name, and the result cannot be modified later.
     */
    static List<String> convertToNames(List<String> names) {
        com.google.common.collect.ImmutableList.Builder<String> builder = com.google.common.collect.ImmutableList.<String>builder();
        for (String name : names) {
            builder.add(AbsExpression.stringWithoutQuote(name));
        }
        return builder.build();
    }

    public boolean isEmpty() {
        return names.isEmpty();
    }

    @Override
    public String toString() {
        return PlainSelect.getStringList(names);
    }

}
