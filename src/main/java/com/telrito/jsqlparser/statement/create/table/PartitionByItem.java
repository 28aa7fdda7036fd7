/*
 * Models one partition definition: its name, an IN or LESS THAN action, and its bound, which is
 * either the maxvalue flag, a list of single values, or a list of value tuples. toString renders
 * it as SQL text and toPartitionItemTable builds the code-generation form, and both pick the bound
 * the same way: maxValue first, then singleInItems, then multiInItems. If none of these is set,
 * toString writes empty parentheses and the converted item gets no values.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.telrito.dsl.sql.SQLTemplates;
import com.telrito.dsl.sql.codegen.support.PartitionItemTable;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.statement.select.ExpressionListItem;
import com.telrito.jsqlparser.statement.select.SelectExpressionItem;
import com.telrito.jsqlparser.util.SelectUtils;
import com.telrito.jsqlparser.util.deparser.ExpressionDeParser;

import java.io.Serializable;
import java.util.List;

public class PartitionByItem implements Serializable {
    
    private static final long serialVersionUID = 5303562757377000867L;
    
    public enum Action {
        /**
         * toString supplies the SQL words written after "values"; toPartitionItemTable uses name()
         * instead.
         */
        IN {public String toString() {return "in";}}, LESS_THAN {public String toString() {return "less than";}};
    }
    
    /**
     * One value per entry, rendered as a flat list; takes precedence over multiInItems when both
     * are set.
     */
    private List<SelectExpressionItem> singleInItems;
    /**
     * Each entry is one tuple of expressions rendered in its own parentheses.
     */
    private List<ExpressionListItem> multiInItems;
    private Action action;
    private String name;
    private boolean maxValue;
    
    public boolean isMaxValue() {return maxValue;}
    
    public void setMaxValue(boolean maxValue) {this.maxValue = maxValue;}
    
    public String getName() {return name;}
    
    public void setName(String name) {this.name = name;}
    
    public Action getAction() {return action;}
    
    public void setAction(Action action) {this.action = action;}
    
    public List<SelectExpressionItem> getSingleInItems() {return singleInItems;}
    
    public void setSingleInItems(List<SelectExpressionItem> singleInItems) { this.singleInItems = singleInItems;}
    
    public List<ExpressionListItem> getMultiInItems() {return multiInItems;}
    
    public void setMultiInItems(List<ExpressionListItem> multiInItems) {this.multiInItems = multiInItems;}
    
    public static final Joiner JOINER = SQLTemplates.JOINER;
    
    @Override
    public String toString() {
        // Only LESS_THAN may carry maxvalue; the check runs only when assertions are enabled.
        assert action == Action.LESS_THAN || !maxValue;
        StringBuilder builder = new StringBuilder("partition ");
        // For example, name p0 with LESS_THAN and maxValue set renders as "partition p0 values
        // less than maxvalue".
        builder.append(getName()).append(" values ").append(action);
        if (maxValue) {
            builder.append(" maxvalue");
        } else {
            builder.append(" (");
            if (singleInItems != null) {
                builder.append(JOINER.join(singleInItems));
            } else if (multiInItems != null) {
                // Each tuple becomes "(" plus its joined expressions plus ")", so two tuples give
                // two parenthesized groups, which are then joined inside the outer parentheses.
                ImmutableList.Builder<String> lineBuilder = ImmutableList.builder();
                for (ExpressionListItem item : multiInItems) {
                    StringBuilder line = new StringBuilder("(");
                    line.append(JOINER.join(item.getExpressionList().getExpressions()));
                    line.append(")");
                    lineBuilder.add(line.toString());
                }
                builder.append(JOINER.join(lineBuilder.build()));
            }
            builder.append(")");
        }
        
        return builder.toString();
    }
    
    public PartitionItemTable toPartitionItemTable(ExpressionDeParser deparser) throws SqlVisitException {
        PartitionItemTable item = new PartitionItemTable();
        item.setName(getName());
        // name() yields "IN" or "LESS_THAN", not the spaced text from toString.
        item.setAction(getAction().name());
        if (isMaxValue()) {
            item.setMaxValue(true);
        } else if (singleInItems != null) {
            // Casting through the raw List reinterprets the element type without any runtime check
            // of the elements.
            item.setItems(SelectUtils.toTuple(deparser, (List<Expression<?>>) (List) singleInItems));
        } else if (multiInItems != null) {
            item.setItems(SelectUtils.expressionListItemToTuple(deparser, multiInItems));
        }
        return item;
    }
}
