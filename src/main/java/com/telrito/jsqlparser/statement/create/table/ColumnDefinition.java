/*
 * Pairs a column name with its data type and optional constraint, prints them as a column
 * definition, and converts them into a code-generation ColumnData that carries SQL type, size,
 * precision and constraint settings.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.telrito.dsl.sql.codegen.support.ColumnData;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.util.SQLColumnUtils;
import com.telrito.jsqlparser.util.deparser.ExpressionDeParser;

import java.io.Serializable;
import java.util.List;

public class ColumnDefinition<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String columnName;
    private ColDataType colDataType;
    ColumnConstraint<T> columnConstraint;

    public ColumnConstraint<T> getColumnConstraint() {
        return columnConstraint;
    }

    public void setColumnConstraint(ColumnConstraint<T> columnConstraint) {
        this.columnConstraint = columnConstraint;
    }

    public ColDataType getColDataType() {
        return colDataType;
    }

    public void setColDataType(ColDataType type) {
        colDataType = type;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String toString() {
        // A null constraint adds nothing; otherwise the constraint follows the type after one
        // space, giving id INT NOT NULL if the type prints as INT.
        return columnName + " " + colDataType + (columnConstraint != null ? " " + columnConstraint.toString() : "");
    }

    /**
     * @param expressionVisitor used to convert the constraint expressions, such as the default value
     */
    public ColumnData toColumnData(ExpressionDeParser expressionVisitor) throws SqlVisitException {
        List<Integer> argumentData = colDataType.getArgumentsList();
        // The type name is lowercased before the lookup and the serial checks, so SERIAL matches.
        // getSQLType is also told whether the type had no arguments.
        String dataType = colDataType.getDataType().toLowerCase();
        int type = SQLColumnUtils.getSQLType(dataType, argumentData == null || argumentData.isEmpty());

        ColumnData c = new ColumnData(columnName, type);
        if (dataType.startsWith("serial")) {
            c.setAutoIncrement(true);
        }
        // The first argument is the size and the second the precision, so decimal(10,2) gives size
        // 10 and precision 2. A third argument throws IllegalArgumentException with the count as
        // its message, after size and precision were already set on the discarded ColumnData.
        if (argumentData != null && !argumentData.isEmpty()) {
            c.setSize(argumentData.get(0));
            if (argumentData.size() > 1)
                c.setPrecision(argumentData.get(1));
            if (argumentData.size() > 2) {
                throw new IllegalArgumentException(String.valueOf(argumentData.size()));
            }
        }

        if (dataType.startsWith("serial")) {
            c.setAutoIncrement(true);
        }
        // Constraint settings are applied last and only add to what the type set, so a serial
        // column stays auto-increment.
        if (columnConstraint != null)
            columnConstraint.fillColumnData(expressionVisitor, c);
        return c;
    }
}
