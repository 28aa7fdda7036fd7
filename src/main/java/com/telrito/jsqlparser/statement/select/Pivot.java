/*
 * Keeps a table's PIVOT clause as an opaque string; toString returns it unchanged, and returns
 * null when no text was set.
 */
package com.telrito.jsqlparser.statement.select;

import java.io.Serializable;

/**
 * The PIVOT clause of a table, kept as written.
 */
public class Pivot implements Serializable {
    private static final long serialVersionUID = 1L;
    private String text;

    public Pivot() {
    }

    public Pivot(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
