/*
 * Describes one join step: the item joined on the right, the join kind as a set of independent
 * boolean flags, and the condition as either an ON expression or a USING column list. The flags
 * are never checked against each other, so the kind of a join is read by testing them in
 * combination.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.schema.Column;

import java.io.Serializable;
import java.util.List;

/**
 * A join to the right item: simple (comma), [INNER|LEFT|RIGHT|FULL] JOIN with ON or USING.
 */
public class Join implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * All eight flags start false and are set one at a time; setting one never clears another.
     */
    private boolean outer;
    private boolean right;
    private boolean left;
    private boolean natural;
    private boolean full;
    private boolean inner;
    private boolean simple;
    private boolean cross;
    /**
     * Only the right side is stored; the left side is held outside this object.
     */
    private FromItem rightItem;
    /**
     * Null when the join has no ON clause; the wildcard means the condition need not be typed as
     * boolean.
     */
    private Expression<?> onExpression;
    /**
     * Null unless USING (...) was given; it holds Column objects, unlike the string column names
     * in index definitions.
     */
    private List<Column> usingColumns;

    public Join() {
    }

    /**
     * Every flag stays false, so the join has no kind until a setter runs.
     */
    public Join(FromItem rightItem) {
        this.rightItem = rightItem;
    }

    public boolean isSimple() {
        return simple;
    }

    public void setSimple(boolean simple) {
        this.simple = simple;
    }

    public boolean isInner() {
        return inner;
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }

    public boolean isOuter() {
        return outer;
    }

    public void setOuter(boolean outer) {
        this.outer = outer;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isNatural() {
        return natural;
    }

    public void setNatural(boolean natural) {
        this.natural = natural;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public boolean isCross() {
        return cross;
    }

    public void setCross(boolean cross) {
        this.cross = cross;
    }

    public FromItem getRightItem() {
        return rightItem;
    }

    public void setRightItem(FromItem rightItem) {
        this.rightItem = rightItem;
    }

    public Expression<?> getOnExpression() {
        return onExpression;
    }

    public void setOnExpression(Expression<?> onExpression) {
        this.onExpression = onExpression;
    }

    public List<Column> getUsingColumns() {
        return usingColumns;
    }

    public void setUsingColumns(List<Column> usingColumns) {
        this.usingColumns = usingColumns;
    }
}
