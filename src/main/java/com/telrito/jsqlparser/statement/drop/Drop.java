/*
 * Holds a parsed DROP: the object kind as free text, the object name, the IF EXISTS and CASCADE
 * flags and, for forms with ON, the table the object belongs to. It passes itself to a
 * StatementVisitor through accept.
 */
package com.telrito.jsqlparser.statement.drop;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;

/**
 * DROP type [IF EXISTS] name [ON table] [CASCADE]; type is TABLE, VIEW, INDEX, ...
 */
public class Drop implements Statement {
    private static final long serialVersionUID = 1L;
    /**
     * A plain string, not an enum, so any kind word is stored exactly as given.
     */
    private String type;
    /**
     * A Table holds the dropped object's name even when the kind is VIEW or INDEX.
     */
    private Table name;
    private boolean ifExists;
    private boolean cascade;
    /**
     * Null unless an ON table clause was parsed.
     */
    private Table onTableName;

    public Drop() {
    }

    public Drop(String type, Table name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Table getName() {
        return name;
    }

    public void setName(Table name) {
        this.name = name;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public void setIfExists(boolean ifExists) {
        this.ifExists = ifExists;
    }

    public boolean isCascade() {
        return cascade;
    }

    public void setCascade(boolean cascade) {
        this.cascade = cascade;
    }

    public Table getOnTableName() {
        return onTableName;
    }

    public void setOnTableName(Table onTableName) {
        this.onTableName = onTableName;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
