package com.telrito.dsl.sql;

/**
 * Standard SQL with the default reserved words, double-quote identifiers and no dialect of its own.
 */
public class DefaultSQLTemplates extends SQLTemplates {

    public static final DefaultSQLTemplates DEFAULT = new DefaultSQLTemplates();

    public DefaultSQLTemplates() {
        this('\\', false);
    }

    public DefaultSQLTemplates(boolean quote) {
        this('\\', quote);
    }

    public DefaultSQLTemplates(char escape, boolean quote) {
        super(Keywords.DEFAULT, "\"", escape, quote);
    }
}
