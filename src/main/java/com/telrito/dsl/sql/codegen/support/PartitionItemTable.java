/*
 * Describes one partition of a partitioned table and renders it as SQL text of the form "partition
 * <name> values <action> (...)" or "partition <name> values less than maxvalue". Its value list is
 * a tuple expression rendered through SelectUtils with a Configuration, so the literal syntax
 * follows that configuration's dialect. The no-argument toString uses the default configuration.
 * PartitionByTable keeps a list of these items.
 */
package com.telrito.dsl.sql.codegen.support;

import com.google.common.base.Joiner;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.telrito.dsl.sql.Configuration;
import com.telrito.jsqlparser.util.SelectUtils;

/**
 * {@code PartitionItemTable} defines the structure of a partition by table item
 */
public class PartitionItemTable {

    /**
     * toString gives the keyword written after "values".
     */
    public enum Action {
        IN {
            @Override
            public String toString() {
                return "in";
            }
        },
        LESS_THAN {
            @Override
            public String toString() {
                return "less than";
            }
        }
    }

    public static final Joiner JOINER = Joiner.on(", ");

    private Action action;
    private Expression<Tuple> items;
    private String name;
    /**
     * When true, the rendered item uses maxvalue instead of a value list; this is only meant for
     * LESS_THAN, as checked in toString(Configuration).
     */
    private boolean maxValue;

    public Expression<Tuple> getItems() {
        return items;
    }

    public void setItems(Expression<Tuple> items) {
        this.items = items;
    }

    public boolean isMaxValue() {
        return maxValue;
    }

    public void setMaxValue(boolean maxValue) {
        this.maxValue = maxValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setAction(String action) {
        this.action = Action.valueOf(action);
    }

    @Override
    public String toString() {
        return toString(Configuration.Default());
    }

    /**
     * The item's SQL text, its values written as literals of the configuration's dialect.
     */
    public String toString(Configuration configuration) {
        // The check runs only when assertions are enabled; otherwise no test is made here.
        assert (action == Action.LESS_THAN || !maxValue);
        StringBuilder builder = new StringBuilder("partition ");
        // The action is appended through its toString. For example, name "p0", LESS_THAN and a
        // tuple that renders as 100 give "partition p0 values less than (100)".
        builder.append(getName()).append(" values ").append(action);
        if (maxValue) {
            builder.append(" maxvalue");
        } else {
            builder.append(" (");
            // With no items the list renders as empty parentheses "()".
            if (items != null){
                builder.append(SelectUtils.toString(configuration, items));
            }
            builder.append(")");
        }
        return builder.toString();
    }

}
