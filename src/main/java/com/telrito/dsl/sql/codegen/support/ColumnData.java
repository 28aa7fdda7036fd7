/*
 * Describes one table column (name, integer type code, nullability, key flags, default value, size
 * and precision, and an optional foreign-key reference with its referential actions) and renders
 * it as a column-definition fragment of CREATE TABLE text. getRowTypeWithName builds the "name
 * type(size, precision)" head from SQLTemplates, and getRowSQL extends it with constraints, a
 * primary key marker and either a references clause or an on update expression. For Hive templates
 * getRowSQL leaves out not null, default, auto increment, match and referential actions.
 * PartitionedByTable reuses getRowTypeWithName for its column list.
 */
package com.telrito.dsl.sql.codegen.support;

import com.querydsl.core.types.Expression;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLTemplates;
import com.querydsl.sql.SchemaAndTable;
import com.telrito.dsl.sql.dml.AbstractDMLClause;
import com.telrito.jsqlparser.statement.select.PlainSelect;
import com.telrito.jsqlparser.util.SelectUtils;

import java.util.List;

/**
 * {@code ColumnData} defines the structure of a database column
 */
public class ColumnData {

    /**
     * toString gives the SQL spelling: the three overridden constants replace the underscore with
     * a space, while RESTRICT and CASCADE keep their names; getRowSQL lowercases the result, so
     * SET_NULL is written as "set null".
     */
    public enum Action {
        NO_ACTION {
            public String toString() {
                return "NO ACTION";
            }
        },
        RESTRICT,
        CASCADE,
        SET_NULL {
            public String toString() {
                return "SET NULL";
            }
        },
        SET_DEFAULT {
            public String toString() {
                return "SET DEFAULT";
            }
        },
    }


    /**
     * reference table
     */
    private SchemaAndTable refTable;

    /**
     * primary key column name in reference table
     */
    private List<String> refColumns;

    /**
     * When null, getRowSQL writes no match clause.
     */
    private String referenceMatchType = null;


    private final String name;

    private final int type;

    private boolean nullAllowed = true;

    private boolean autoIncrement;

    private boolean primaryKey;

    /**
     * With the NO_ACTION default, getRowSQL omits the on delete clause entirely.
     */
    private Action onDeleteAction = Action.NO_ACTION;

    private Action onUpdateAction = Action.NO_ACTION;

    /**
     * Written by getRowSQL only when the column has no complete reference and the templates are
     * not Hive.
     */
    private Expression<?> onUpdateExpr;

    private Expression<?> defaultValue = null;

    /**
     * When size is null no parentheses are written; precision is only written inside the size
     * parentheses, so a precision without a size never appears.
     */
    private Integer size;

    private Integer precision;


    public SchemaAndTable getRefTable() {
        return refTable;
    }

    public void setRefTable(final SchemaAndTable refTable) {
        this.refTable = refTable;
    }

    public void setRefTable(String schemal, String table) {
        refTable = new SchemaAndTable(schemal, table);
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

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Action getOnDeleteAction() {
        return onDeleteAction;
    }

    public void setOnDeleteAction(Action onDeleteAction) {
        this.onDeleteAction = onDeleteAction;
    }

    /**
     * Action.valueOf needs the constant name such as "SET_NULL", not the toString spelling "SET
     * NULL"; an unknown name throws IllegalArgumentException and null throws NullPointerException.
     */
    public void setOnDeleteAction(String onDeleteAction) {
        this.onDeleteAction = Action.valueOf(onDeleteAction);
    }

    public Action getOnUpdateAction() {
        return onUpdateAction;
    }

    /**
     * Same name rules as setOnDeleteAction(String).
     */
    public void setOnUpdateAction(String onUpdateAction) {
        this.onUpdateAction = Action.valueOf(onUpdateAction);
    }

    public void setOnUpdateAction(Action onUpdateAction) {
        this.onUpdateAction = onUpdateAction;
    }

    public Expression<?> getOnUpdateExpr() {
        return onUpdateExpr;
    }

    public void setOnUpdateExpr(final Expression<?> onUpdateExpr) {
        this.onUpdateExpr = onUpdateExpr;
    }

    public Expression<?> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Expression<?> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public ColumnData(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * @return name value
     */
    public String getName() {
        return name;
    }

    /**
     * @return type value
     */
    public int getType() {
        return type;
    }

    /**
     * @return type name
     */
    public String getTypeName(SQLTemplates template) {
        return template.getTypeNameForCode(type);
    }

    /**
     * @return nullable value
     */
    public boolean isNullAllowed() {
        return nullAllowed;
    }

    /**
     * @param nullable new nullable value
     */
    public void setNullAllowed(boolean nullable) {
        this.nullAllowed = nullable;
    }

    /**
     * @param size new size value
     */
    public void setSize(Integer size) {
        this.size = size;
    }

    /**
     * @return size value
     */
    public Integer getSize() {
        return size;
    }

    /**
     * @param size new precision value
     */
    public void setPrecision(Integer size) {
        this.precision = size;
    }

    /**
     * @return precision value
     */
    public Integer getPrecision() {
        return precision;
    }

    /**
     * @return autoincrement value
     */
    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    /**
     * @param autoIncrement new autoIncrement value
     */
    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    
    /**
     * Example: name "price", type name "decimal", size 10, precision 2 and a template whose
     * ddlTypeWithSize is true give "price decimal(10, 2)"; with ddlTypeWithSize false the result
     * is "price decimal".
     */
    public String getRowTypeWithName(SQLTemplates template) {
        StringBuilder nameTypeSQL = new StringBuilder();
        nameTypeSQL.append(getName()).append(" ").append(getTypeName(template));
        if (template.ddlTypeWithSize() && getSize() != null) {
            nameTypeSQL.append("(").append(getSize());
            if (getPrecision() != null) {
                nameTypeSQL.append(", ").append(getPrecision());
            }
            nameTypeSQL.append(")");
        }
        return nameTypeSQL.toString();
    }

    public String getRowSQL(Configuration configuration) {
        SQLTemplates templates = configuration.getTemplates();
        StringBuilder line = new StringBuilder(getRowTypeWithName(templates));
        // Hive dialects skip every column constraint except the primary key and the bare
        // references clause.
        boolean isHiveSQL = templates.isHiveSQL();
        if (!isHiveSQL) {
            // The template strings are appended directly, with no separator added here, so any
            // leading space must come from the template.
            if (!isNullAllowed()) {
                line.append(templates.getNotNull());
            }
            Expression<?> expr;
            if ((expr = getDefaultValue()) != null) {
                // The default expression is rendered without the configuration, unlike the on
                // update expression further down.
                line.append(" default ").append(SelectUtils.toString(expr));
            }
            if (isAutoIncrement()) {
                line.append(templates.getAutoIncrement());
            }
        }
        // Appended for every dialect, Hive included.
        if (isPrimaryKey()) {
            line.append(templates.getPrimarykey());
        }
        SchemaAndTable refTable = getRefTable();
        List<String> refColumns = getRefColumns();
        // A reference is written only when both the table and at least one column are set;
        // otherwise control goes to the else branch.
        if (refTable != null && refColumns != null && !refColumns.isEmpty()) {
            // The referenced table name is built from the configuration, and each referenced
            // column is quoted through the templates before the names are joined.
            line.append(" references ").append(AbstractDMLClause.getNameWithSchame(configuration, refTable)).append(" (").append(PlainSelect.getStringList(SelectUtils.quoteIdentifierForList(templates, refColumns))).append(")");
            if (!isHiveSQL) {
                if (getReferenceMatchType() != null) {
                    line.append(" match ").append(getReferenceMatchType());
                }
                if (getOnDeleteAction() != Action.NO_ACTION) {
                    line.append(" on delete ");
                    line.append(getOnDeleteAction().toString().toLowerCase());
                }
                if (getOnUpdateAction() != Action.NO_ACTION) {
                    line.append(" on update ");
                    line.append(getOnUpdateAction().toString().toLowerCase());
                }
            }
        } else {
            // An on update expression is written only for columns without a reference, so a
            // referencing column never gets one.
            if (!isHiveSQL && getOnUpdateExpr() != null) {
                line.append(" on update ").append(SelectUtils.toString(configuration, getOnUpdateExpr()));
            }
        }
        return line.toString();
    }


}
