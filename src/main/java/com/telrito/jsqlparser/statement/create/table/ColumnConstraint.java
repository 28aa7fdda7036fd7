/*
 * Holds per-column constraint settings: NOT NULL, AUTO_INCREMENT, PRIMARY KEY, a default
 * expression, an optional reference with match type and ON DELETE/ON UPDATE actions, an ON UPDATE
 * expression and extra trailing words. toString prints them back as SQL in a fixed order.
 * fillColumnData copies them onto a code-generation ColumnData, converting expressions through an
 * ExpressionDeParser. cloneWithResetMeta and setMetaWithColumnConstraint copy only the four basic
 * settings between constraints.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.telrito.dsl.sql.codegen.support.ColumnData;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.select.PlainSelect;
import com.telrito.jsqlparser.util.deparser.ExpressionDeParser;
import com.telrito.jsqlparser.util.deparser.Variable2Value;

import java.io.Serializable;
import java.util.List;

public class ColumnConstraint<T> implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Expression<T> defaultValue;
    /**
     * All three flags start false and are printed only when true.
     */
    private boolean autoIncrement, primaryKey, notNull;

    private Table refTable;
    private List<String> refColumns;

    /**
     * toString gives the SQL spelling with spaces, such as SET NULL, while name() keeps the
     * underscore form SET_NULL. The outer toString uses the first form and fillColumnData passes
     * the second.
     */
    public enum Action {
        NO_ACTION {
            @Override
            public String toString() {
                return "NO ACTION";
            }
        },
        RESTRICT,
        CASCADE,
        SET_NULL {
            @Override
            public String toString() {
                return "SET NULL";
            }
        },
        SET_DEFAULT {
            @Override
            public String toString() {
                return "SET DEFAULT";
            }
        }
    }

    private String referenceMatchType = null;
    /**
     * NO_ACTION is the default and counts as absent: toString prints no ON DELETE or ON UPDATE
     * clause for it.
     */
    private Action onDeleteAction = Action.NO_ACTION;
    private Action onUpdateAction = Action.NO_ACTION;

    private Expression<T> onUpdateExpr;

    public Table getRefTable() {
        return refTable;
    }

    public void setRefTable(Table refTable) {
        this.refTable = refTable;
    }

    public List<String> getRefColumns() {
        return refColumns;
    }

    public void setRefColumns(List<String> refColumns) {
        this.refColumns = refColumns;
    }

    public String getReferenceMatchType() {
        return referenceMatchType;
    }

    public void setReferenceMatchType(String referenceMatchType) {
        this.referenceMatchType = referenceMatchType;
    }

    /**
     * Extra trailing words, printed last by toString and copied by neither fillColumnData nor the
     * meta-copy methods.
     */
    List<String> specialParam = null;

    public List<String> getSpecialParam() {
        return specialParam;
    }

    public void setSpecialParam(List<String> specialParam) {
        this.specialParam = specialParam;
    }

    public Action getOnDeleteAction() {
        return onDeleteAction;
    }

    public void setOnDeleteAction(Action onDeleteAction) {
        this.onDeleteAction = onDeleteAction;
    }

    public Action getOnUpdateAction() {
        return onUpdateAction;
    }

    public void setOnUpdateAction(Action onUpdateAction) {
        this.onUpdateAction = onUpdateAction;
    }

    public void setOnUpdateExpr(Expression<T> onUpdateExpr) {
        this.onUpdateExpr = onUpdateExpr;
    }

    public Expression<T> getOnUpdateExpr() {
        return onUpdateExpr;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public Expression<T> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Expression<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Writes a separating space only when something has already been written, and always returns
     * false so the caller can store that as the new empty state. With notNull and primaryKey set,
     * the result is NOT NULL PRIMARY KEY, with a single space and none at the start.
     */
    private static boolean apppenIfNotEmpty(StringBuilder builder, boolean isEmpty) {
        if (!isEmpty)
            builder.append(" ");
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        boolean empty = true;
        if (this.notNull) {
            builder.append("NOT NULL");
            empty = false;
        }

        if (this.autoIncrement) {
            empty = apppenIfNotEmpty(builder, empty);
            builder.append("AUTO_INCREMENT");
        }

        if (defaultValue != null) {
            empty = apppenIfNotEmpty(builder, empty);
            builder.append("DEFAULT ").append(defaultValue);
        }

        if (this.primaryKey) {
            empty = apppenIfNotEmpty(builder, empty);
            builder.append("PRIMARY KEY");
        }

        // The reference clause needs both a table and at least one column. When it is printed,
        // onUpdateExpr is ignored, so the two ON UPDATE forms never appear together; match type
        // and actions appear only inside this branch.
        if (this.refTable != null && this.refColumns != null && !this.refColumns.isEmpty()) {
            empty = apppenIfNotEmpty(builder, empty);
            builder.append("REFERENCES ").append(this.refTable)
                    .append(" (").append(PlainSelect.getStringList(this.refColumns)).append(")");
            if (this.referenceMatchType != null) {
                builder.append(" match ").append(this.referenceMatchType);
            }
            if (this.onDeleteAction != Action.NO_ACTION) {
                builder.append(" ON DELETE ").append(this.onDeleteAction);
            }
            if (this.onUpdateAction != Action.NO_ACTION) {
                builder.append(" ON UPDATE ").append(this.onUpdateAction);
            }
        } else {
            if (this.onUpdateExpr != null) {
                empty = apppenIfNotEmpty(builder, empty);
                builder.append("ON UPDATE ").append(this.onUpdateExpr);
            }
        }

        if (specialParam != null && !specialParam.isEmpty()) {
            empty = apppenIfNotEmpty(builder, empty);
            builder.append(specialParam != null ? PlainSelect.getStringList(specialParam, false, false) : "");
        }

        return builder.toString();
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the expressions, refTable and lists
     * with this instance. The InternalError branch is not reached, because the class implements
     * Cloneable.
     */
    @Override
    public ColumnConstraint<T> clone() {
        try {
            return (ColumnConstraint<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /**
     * The new constraint takes only autoIncrement, notNull, primaryKey and defaultValue. The
     * reference, actions, onUpdateExpr and specialParam keep their fresh defaults of null and
     * NO_ACTION.
     */
    public ColumnConstraint<T> cloneWithResetMeta() {
        ColumnConstraint<T> c = new ColumnConstraint<>();
        c.setMetaWithColumnConstraint(this);
        return c;
    }

    /**
     * A null argument resets the four settings to false and null rather than leaving them
     * unchanged. The default expression is cast unchecked to this constraint's type parameter.
     */
    public void setMetaWithColumnConstraint(ColumnConstraint<?> columnConstraint) {
        if (columnConstraint != null) {
            this.setAutoIncrement(columnConstraint.isAutoIncrement());
            this.setNotNull(columnConstraint.isNotNull());
            this.setPrimaryKey(columnConstraint.isPrimaryKey());
            this.setDefaultValue((Expression<T>) columnConstraint.getDefaultValue());
        } else {
            this.setAutoIncrement(false);
            this.setNotNull(false);
            this.setPrimaryKey(false);
            this.setDefaultValue(null);
        }
    }


    public ColumnData fillColumnData(ColumnData c) throws SqlVisitException {
        // The cast selects the ExpressionDeParser constructor that takes a Variable2Value, passing
        // null for it.
        return this.fillColumnData(new ExpressionDeParser((Variable2Value) null), c);
    }

    /**
     * Fills c in place and returns the same object. Settings are only ever added: a false notNull
     * leaves c's null-allowed state as it was, and nothing already set on c is cleared. The assert
     * on c runs only when assertions are enabled.
     */
    public ColumnData fillColumnData(ExpressionDeParser expressionVisitor, ColumnData c) throws SqlVisitException {
        assert c != null;
        if (this.isAutoIncrement()) {
            c.setAutoIncrement(true);
        }
        if (this.isNotNull()) {
            c.setNullAllowed(false);
        }

        Expression<?> expr = this.getDefaultValue();
        if (expr != null) {
            c.setDefaultValue(expressionVisitor.converExpression(expr));
        }

        if (this.isPrimaryKey()) {
            c.setPrimaryKey(true);
        }

        List<String> columns;
        Table table;
        // Mirrors toString: a reference with a table and columns takes precedence over
        // onUpdateExpr. The table is split into schema and name, and actions are passed as enum
        // names, so SET NULL arrives as SET_NULL.
        if ((table = this.getRefTable()) != null && (columns = this.getRefColumns()) != null && !columns.isEmpty()) {
            c.setRefTable(table.getSchemaName(), table.getName());
            c.setRefColumns(columns);
            c.setReferenceMatchType(this.getReferenceMatchType());
            c.setOnDeleteAction(this.getOnDeleteAction().name());
            c.setOnUpdateAction(this.getOnUpdateAction().name());
        } else if (this.getOnUpdateExpr() != null) {
            c.setOnUpdateExpr(expressionVisitor.converExpression(this.getOnUpdateExpr()));
        }
        return c;
    }
}
