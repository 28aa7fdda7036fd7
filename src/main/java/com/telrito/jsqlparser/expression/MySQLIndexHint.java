/*
 * Holds one MySQL index hint as three final references set once in the constructor. toString
 * renders the hint with a leading space, so its result can be appended straight after a table
 * name.
 */
package com.telrito.jsqlparser.expression;

import java.io.Serializable;
import java.util.List;

/**
 * A MySQL index hint after a table, e.g. " USE INDEX (idx_a,idx_b)".
 */
public class MySQLIndexHint implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String action;
    private final String indexQualifier;
    private final List<String> indexNames;

    public MySQLIndexHint(String action, String indexQualifier, List<String> indexNames) {
        this.action = action;
        this.indexQualifier = indexQualifier;
        this.indexNames = indexNames;
    }

    public String getAction() {
        return action;
    }

    public String getIndexQualifier() {
        return indexQualifier;
    }

    public List<String> getIndexNames() {
        return indexNames;
    }

    @Override
    public String toString() {
        // For action "USE", qualifier "INDEX" and names [idx_a, idx_b] this gives " USE INDEX
        // (idx_a,idx_b)"; names are joined with a bare comma, and a null name list makes
        // String.join throw NullPointerException.
        return " " + action + " " + indexQualifier + " (" + String.join(",", indexNames) + ")";
    }
}
