/*
 * Represents a table reference in a parsed statement: an optional database, a schema name, a table
 * name, an alias, a pivot and an index hint. It takes part in visitor dispatch both as a FROM item
 * and as an INTO target, builds a dotted qualified name, renders itself back to SQL text, and
 * turns its schema, name and alias into a Querydsl RelationalPath for building queries against it.
 * Schema and table names set through the setters, or through the constructors that call them, are
 * stored after AbsExpression.stringWithoutQuote has processed them.
 */
package com.telrito.jsqlparser.schema;

import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.RelationalPathBase;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.Alias;
import com.telrito.jsqlparser.expression.MySQLIndexHint;
import com.telrito.jsqlparser.parser.ASTNodeAccessImpl;
import com.telrito.jsqlparser.statement.select.FromItem;
import com.telrito.jsqlparser.statement.select.FromItemVisitor;
import com.telrito.jsqlparser.statement.select.IntoTableVisitor;
import com.telrito.jsqlparser.statement.select.Pivot;

public class Table extends ASTNodeAccessImpl implements FromItem, MultiPartName {
    private static final long serialVersionUID = 1L;

    private Database database;
    private String schemaName;
    private String name;
    private Alias alias;
    private Pivot pivot;
    private MySQLIndexHint hint;

    public Table() {
        super();
    }

    public Table(String name) {
        this();
        this.setName(name);
    }

    public Table(String schemaName, String name) {
        this();
        this.setSchemaName(schemaName);
        this.setName(name);
    }

    /**
     * The database is assigned directly here, while schema and name go through their setters.
     */
    public Table(Database database, String schemaName, String name) {
        this();
        this.database = database;
        this.setSchemaName(schemaName);
        this.setName(name);
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = AbsExpression.stringWithoutQuote(schemaName);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = AbsExpression.stringWithoutQuote(name);
    }

    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    /**
     * Returns null when no name is set. Otherwise it joins the non-null parts, adding a dot
     * whenever text has been built so far. With only schema s and name t the result is s.t. With a
     * database printing as d and no schema it is d..t, because both dot checks see non-empty text.
     */
    public String getFullyQualifiedName() {
        if (name != null) {
            String fqn = "";
            if (database != null) {
                fqn += database.getFullyQualifiedName();
            }
            if (!fqn.isEmpty())
                fqn += ".";
            if (schemaName != null) {
                fqn += schemaName;
            }
            if (!fqn.isEmpty())
                fqn += ".";
            if (name != null) {
                fqn += name;
            }
            return fqn;
        }
        return null;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException {
        fromItemVisitor.visit(this);
    }

    public void accept(IntoTableVisitor intoTableVisitor) {
        intoTableVisitor.visit(this);
    }

    public Pivot getPivot() {
        return pivot;
    }

    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    public MySQLIndexHint getIndexHint() {
        return hint;
    }

    public void setHint(MySQLIndexHint hint) {
        this.hint = hint;
    }

    @Override
    public String toString() {
        // The text from getTableAlias is appended with no added separator, while a pivot gets a
        // leading space.
        String alias = this.getTableAlias();
        return getFullyQualifiedName()
                + (alias != null ? alias : "")
                + (pivot != null ? " " + pivot : "")
                + (hint != null ? hint.toString() : "");
    }

    public RelationalPath<?> getRelationalPath() {
        return getTablePath(schemaName, name, this.getTableAlias());
    }

    /**
     * A null alias falls back to the table name as the path variable, so getTablePath(s, t, null)
     * builds the same path as getTablePath(s, t).
     */
    public static RelationalPath<?> getTablePath(String schemaName, String name, String alias) {
        if (alias == null)
            alias = name;
        return new RelationalPathBase<>(Object.class, PathMetadataFactory.forVariable(alias), schemaName, name);
    }

    public static RelationalPath<?> getTablePath(String schemaName, String name) {
        return getTablePath(schemaName, name, name);
    }

    public boolean isNull() {
        return name == null;
    }

    /**
     * The comparison is case-sensitive on the stored name, so a table named DUAL returns false.
     */
    public boolean isDual() {
        return "dual".equals(getName());
    }

}
