/*
 * Models one SELECT query block without set operators: each clause is a field, filled by the
 * parser or a caller and read back by visitors, and accept hands the block to a SelectVisitor.
 * Most fields stay null until set, and no setter checks or copies its argument. The static
 * getStringList helpers join any list's toString forms with commas or spaces, optionally in
 * brackets.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.schema.Table;

import java.util.List;

/**
 * SELECT [DISTINCT] items [INTO table] FROM item joins WHERE ... GROUP BY ... HAVING ... ORDER BY
 * ... LIMIT ... OFFSET ... [FOR UPDATE] [WITH READ ...].
 */
public class PlainSelect implements SelectBody {
    private static final long serialVersionUID = 1L;
    /**
     * Plain boolean; getDistinct maps it to TRUE or null.
     */
    private boolean distinct;
    private List<SelectItem<?>> selectItems;
    /**
     * Holds one Table for the INTO clause, null when there is none.
     */
    private Table intoTables;
    private FromItem fromItem;
    private List<Join> joins;
    private Expression<?> where;
    private List<Expression<?>> groupByColumnReferences;
    private Expression<?> having;
    private List<OrderByElement> orderByElements;
    private Limit limit;
    private Offset offset;
    private boolean forUpdate;
    /**
     * Text of the WITH READ part, stored as given; null when absent.
     */
    private String withRead;

    @Override
    public void accept(SelectVisitor selectVisitor) throws SqlVisitException {
        selectVisitor.visit(this);
    }

    /**
     * TRUE for SELECT DISTINCT, null otherwise.
     */
    public Boolean getDistinct() {
        // Returns null instead of FALSE for a non-distinct select, so callers must test for null
        // or Boolean.TRUE; unboxing the result into a boolean throws NullPointerException when
        // distinct is false.
        return distinct ? Boolean.TRUE : null;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<SelectItem<?>> getSelectItems() {
        return selectItems;
    }

    public void setSelectItems(List<SelectItem<?>> selectItems) {
        this.selectItems = selectItems;
    }

    public Table getIntoTables() {
        return intoTables;
    }

    public void setIntoTables(Table intoTables) {
        this.intoTables = intoTables;
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    public void setFromItem(FromItem fromItem) {
        this.fromItem = fromItem;
    }

    public List<Join> getJoins() {
        return joins;
    }

    public void setJoins(List<Join> joins) {
        this.joins = joins;
    }

    public Expression<?> getWhere() {
        return where;
    }

    public void setWhere(Expression<?> where) {
        this.where = where;
    }

    public List<Expression<?>> getGroupByColumnReferences() {
        return groupByColumnReferences;
    }

    public void setGroupByColumnReferences(List<Expression<?>> groupByColumnReferences) {
        this.groupByColumnReferences = groupByColumnReferences;
    }

    public Expression<?> getHaving() {
        return having;
    }

    public void setHaving(Expression<?> having) {
        this.having = having;
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public Offset getOffset() {
        return offset;
    }

    public void setOffset(Offset offset) {
        this.offset = offset;
    }

    public boolean isForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }

    public String getWithRead() {
        return withRead;
    }

    public void setWithRead(String withRead) {
        this.withRead = withRead;
    }

    /**
     * The items joined with ", ": "a, b".
     */
    public static String getStringList(List<?> list) {
        // Defaults to commas and no brackets: items a and b give "a, b".
        return getStringList(list, true, false);
    }

    /**
     * The items joined with ", " (useComma) or " ", in brackets when useBrackets: "(a, b)". A null
     * or empty list gives "".
     */
    public static String getStringList(List<?> list, boolean useComma, boolean useBrackets) {
        // Checked first, so a null or empty list yields "" with no brackets, never "()".
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (useBrackets) {
            builder.append('(');
        }
        // Example: items x, y and z with useComma false and useBrackets true give "(x y z)".
        String sep = useComma ? ", " : " ";
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every item but the first, so no trailing separator is
            // left.
            if (i > 0) {
                builder.append(sep);
            }
            // StringBuilder.append(Object) uses each element's toString and writes "null" for a
            // null element.
            builder.append(list.get(i));
        }
        if (useBrackets) {
            builder.append(')');
        }
        return builder.toString();
    }
}
