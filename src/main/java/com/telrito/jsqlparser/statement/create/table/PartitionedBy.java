/*
 * Models the partitioned-by clause of a table definition as a list of column definitions. toString
 * renders the list after the keywords through PlainSelect.getStringList, and toPartitionedByTable
 * converts each definition to column data with the given deparser, keeping list order. Both
 * methods read columnDefinitions directly, so it must be set before either is called.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.google.common.base.Joiner;
import com.telrito.dsl.sql.SQLTemplates;
import com.telrito.dsl.sql.codegen.support.ColumnData;
import com.telrito.dsl.sql.codegen.support.PartitionedByTable;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.select.PlainSelect;
import com.telrito.jsqlparser.util.deparser.ExpressionDeParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PartitionedBy implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private List<ColumnDefinition<?>> columnDefinitions;
    
    public static final Joiner LineJoiner = SQLTemplates.LineJoiner;
    public static final Joiner JOINER = SQLTemplates.JOINER;
    
    public List<ColumnDefinition<?>> getColumnDefinitions() {return columnDefinitions;}
    
    public void setColumnDefinitions(List<ColumnDefinition<?>> list) {this.columnDefinitions = list;}
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("partitioned by ");
        builder.append(PlainSelect.getStringList(columnDefinitions, true, true));
        return builder.toString();
    }
    
    public PartitionedByTable toPartitionedByTable(ExpressionDeParser deparser) throws SqlVisitException {
        PartitionedByTable    partitionedBy = new PartitionedByTable();
        // Sized to the definition count, with one converted column added per definition in the
        // same order.
        ArrayList<ColumnData> builder       = new ArrayList<>(columnDefinitions.size());
        for (ColumnDefinition<?> item : columnDefinitions) {
            builder.add(item.toColumnData(deparser));
        }
        partitionedBy.setColumns(builder);
        return partitionedBy;
    }
}
