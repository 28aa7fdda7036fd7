/*
 * Models the partition clause of a table definition: the partition type, the expressions to
 * partition on, and an ordered map of partition definitions. toString renders this as SQL text,
 * delegating each definition's text to its own toString, while toPartitionByTable builds the
 * code-generation form by deparsing the expressions and converting each definition with the same
 * deparser. Both methods read type, exprs and name2Item directly, so all three must be set before
 * either is called.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.google.common.base.Joiner;
import com.telrito.dsl.sql.SQLTemplates;
import com.telrito.dsl.sql.codegen.support.PartitionByTable;
import com.telrito.dsl.sql.codegen.support.PartitionItemTable;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.util.SelectUtils;
import com.telrito.jsqlparser.util.deparser.ExpressionDeParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PartitionBy implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public enum Type {
        /**
         * Each constant's toString gives the lowercase SQL keyword used in rendered text; its
         * name() stays uppercase.
         */
        LIST {public String toString() {return "list";}}, RANGE {public String toString() {return "range";}}, HASH {public String toString() {return "hash";}};
    }
    
    public static final Joiner LineJoiner = SQLTemplates.LineJoiner;
    public static final Joiner JOINER = SQLTemplates.JOINER;
    
    private List<Expression<?>> exprs;
    
    private Type type;
    
    /**
     * Insertion order is kept, so definitions render and convert in the order they were added.
     */
    private LinkedHashMap<String, PartitionByItem> name2Item;
    
    public List<Expression<?>> getColumns() {return exprs;}
    
    public void setColumns(List<Expression<?>> exprs) {this.exprs = exprs;}
    
    public Type getType() {return type;}
    
    public void setType(Type type) {this.type = type;}
    
    /**
     * The input is upper-cased before lookup, so "range" maps to RANGE; a name matching no
     * constant makes valueOf throw IllegalArgumentException.
     */
    public void setType(String type) {this.type = Type.valueOf(type.toUpperCase());}
    
    public LinkedHashMap<String, PartitionByItem> getName2Item() {return name2Item;}
    
    public void setName2Item(LinkedHashMap<String, PartitionByItem> name2Item) {this.name2Item = name2Item;}
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("partition by ");
        // Appending the enum calls its toString, so RANGE with columns [a] starts as "partition by
        // range (a) (".
        builder.append(type).append(" (");
        builder.append(JOINER.join(exprs));
        builder.append(") (\n ");
        builder.append(LineJoiner.join(name2Item.values()));
        builder.append("\n)");
        return builder.toString();
    }
    
    public PartitionByTable toPartitionByTable(ExpressionDeParser deparser) throws SqlVisitException {
        PartitionByTable partitionBy = new PartitionByTable();
        // name() gives the constant name, so the stored type is "RANGE" rather than the lowercase
        // "range" used by toString.
        partitionBy.setType(type.name());
        partitionBy.setExprs(SelectUtils.toTuple(deparser, exprs));
        ArrayList<PartitionItemTable> builder = new ArrayList<>(name2Item.size());
        // Each definition is converted through the same deparser, in map order.
        for (PartitionByItem item : name2Item.values()) {
            builder.add(item.toPartitionItemTable(deparser));
        }
        partitionBy.setItems(builder);
        return partitionBy;
    }
}
