/*
 * Holds the data of a PARTITION BY clause: the partitioning method, the partitioning expressions
 * as one tuple expression, and the ordered partition items. It renders no SQL itself; its joiners
 * and each item's toString supply the text pieces.
 */
package com.telrito.dsl.sql.codegen.support;

import com.google.common.base.Joiner;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;

import java.util.List;

/**
 * {@code PartitionByTable} defines the partition by clause of a table
 */
public class PartitionByTable {

    /**
     * toString gives the lowercase SQL keyword for each method.
     */
    public enum Type {
        LIST {
            @Override
            public String toString() {
                return "list";
            }
        },
        RANGE {
            @Override
            public String toString() {
                return "range";
            }
        },
        HASH {
            @Override
            public String toString() {
                return "hash";
            }
        },
    }

    /**
     * Joins with a comma, newline and space, so "a" and "b" become "a,\n b".
     */
    public static final Joiner LineJoiner = Joiner.on(",\n ");
    public static final Joiner JOINER = Joiner.on(", ");

    private Expression<Tuple> exprs;

    private Type type;

    private List<PartitionItemTable> items;

    public Expression<Tuple> getExprs() {
        return exprs;
    }

    public void setExprs(Expression<Tuple> expr) {
        this.exprs = expr;
    }

    public Type getType() {
        return type;
    }


    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Needs the constant name such as "RANGE"; the lowercase toString spelling "range" throws
     * IllegalArgumentException.
     */
    public void setType(String type) {
        this.type = Type.valueOf(type);
    }


    public List<PartitionItemTable> getItems() {
        return items;
    }

    public void setItems(List<PartitionItemTable> items) {
        this.items = items;
    }

    /**
     * Throws NullPointerException if items were never set.
     */
    public int getItemSize() {
        return items.size();
    }

}
