package com.telrito.jsqlparser.util;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Constant;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Operation;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.Path;
import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.SQLTemplates;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.statement.select.ExpressionListItem;
import com.telrito.jsqlparser.statement.select.SelectExpressionItem;
import com.telrito.jsqlparser.statement.select.SelectItem;
import com.telrito.jsqlparser.util.deparser.ExpressionDeParser;
import com.telrito.jsqlparser.util.deparser.Variable2Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conversions between the statement tree and the dsl expressions, and SQL text of expressions.
 */
public class SelectUtils {

    private SelectUtils() {
    }

    /**
     * The SQL text of a tree expression in the default dialect, values written as literals.
     */
    public static String toString(com.telrito.jsqlparser.expression.Expression<?> expression) throws SqlVisitException {
        return toString(new ExpressionDeParser((Variable2Value) null).converExpression(expression));
    }

    public static String toString(Expression<?> expression) {
        return toString(Configuration.Default(), expression);
    }

    /**
     * The SQL text of a dsl expression in the configuration's dialect, values written as literals.
     */
    public static String toString(Configuration configuration, Expression<?> expression) {
        SQLSerializer serializer = new SQLSerializer(configuration, true);
        serializer.setUseLiterals(true);
        serializer.handle(expression);
        return serializer.toString();
    }

    public static List<String> quoteIdentifierForList(SQLTemplates templates, String[] names) {
        return quoteIdentifierForList(templates, Arrays.asList(names));
    }

    /**
     * Each name quoted as the dialect needs it.
     */
    public static List<String> quoteIdentifierForList(SQLTemplates templates, List<String> names) {
        List<String> result = new ArrayList<>(names.size());
        for (String name : names) {
            result.add(templates.quoteIdentifier(name));
        }
        return result;
    }

    /**
     * The converted expressions as one list "(a, b)"; an expression list inside gives a nested list.
     */
    public static Expression<Tuple> toTuple(ExpressionDeParser deparser,
                                            List<? extends com.telrito.jsqlparser.expression.Expression<?>> expressions) throws SqlVisitException {
        List<Expression<?>> list = convertListToExpressionList(deparser, expressions);
        for (int i = 0; i < list.size(); i++) {
            // The serializer writes a list inside a list flat on its left side: bracket each inner list
            if (list.get(i) instanceof Operation && ((Operation<?>) list.get(i)).getOperator() == Ops.LIST) {
                list.set(i, ExpressionUtils.operation(Tuple.class, Ops.WRAPPED, list.get(i)));
            }
        }
        return ExpressionUtils.list(Tuple.class, list);
    }

    public static Expression<Tuple> toTuple(ExpressionDeParser deparser, ExpressionList expressionList) throws SqlVisitException {
        return toTuple(deparser, expressionList.getExpressions());
    }

    /**
     * A list of the items' lists: ((1, 2), (3, 4)).
     */
    public static Expression<Tuple> expressionListItemToTuple(ExpressionDeParser deparser, List<ExpressionListItem> items) throws SqlVisitException {
        List<ExpressionList> lists = new ArrayList<>(items.size());
        for (ExpressionListItem item : items) {
            lists.add(item.getExpressionList());
        }
        return toTuple(deparser, lists);
    }

    public static Expression<?>[] sqlExprsToExpressions(ExpressionDeParser deparser,
                                                        com.telrito.jsqlparser.expression.Expression<?>[] expressions) throws SqlVisitException {
        return sqlExprsToExpressions(deparser, Arrays.asList(expressions));
    }

    public static Expression<?>[] sqlExprsToExpressions(ExpressionDeParser deparser,
                                                        List<? extends com.telrito.jsqlparser.expression.Expression<?>> expressions) throws SqlVisitException {
        return convertListToExpressionList(deparser, expressions).toArray(new Expression<?>[0]);
    }

    public static Expression<?>[] convertListToExpressions(ExpressionDeParser deparser,
                                                           List<? extends com.telrito.jsqlparser.expression.Expression<?>> expressions) throws SqlVisitException {
        return sqlExprsToExpressions(deparser, expressions);
    }

    /**
     * Each expression converted in order; a null list gives an empty one.
     */
    public static List<Expression<?>> convertListToExpressionList(ExpressionDeParser deparser,
                                                                  List<? extends com.telrito.jsqlparser.expression.Expression<?>> expressions) throws SqlVisitException {
        if (expressions == null) {
            return new ArrayList<>();
        }
        List<Expression<?>> result = new ArrayList<>(expressions.size());
        for (com.telrito.jsqlparser.expression.Expression<?> e : expressions) {
            result.add(deparser.converExpression(e));
        }
        return result;
    }

    /**
     * The values of one VALUES row: a constant gives its value (bound as a parameter), anything else
     * (a function, a sub-select, DEFAULT, NULL) its expression.
     */
    public static Object[] convertExpressionListToConsts(ExpressionDeParser deparser, ExpressionList expressionList) throws SqlVisitException {
        List<Expression<?>> list = convertListToExpressionList(deparser, expressionList.getExpressions());
        Object[] values = new Object[list.size()];
        for (int i = 0; i < values.length; i++) {
            Expression<?> e = list.get(i);
            values[i] = e instanceof Constant ? ((Constant<?>) e).getConstant() : e;
        }
        return values;
    }

    public static Expression<?>[] selectItemsToAliasExpressions(ExpressionDeParser deparser, List<SelectItem<?>> items) throws SqlVisitException {
        return selectItemsToExpressions(deparser, items, true);
    }

    /**
     * The select items converted in order; without withAlias an item's alias is left out.
     */
    public static Expression<?>[] selectItemsToExpressions(ExpressionDeParser deparser, List<SelectItem<?>> items, boolean withAlias) throws SqlVisitException {
        Expression<?>[] result = new Expression<?>[items.size()];
        for (int i = 0; i < result.length; i++) {
            SelectItem<?> item = items.get(i);
            com.telrito.jsqlparser.expression.Expression<?> e = (com.telrito.jsqlparser.expression.Expression<?>) item;
            if (!withAlias && item instanceof SelectExpressionItem) {
                e = ((SelectExpressionItem) item).getExpression();
            }
            result[i] = deparser.converExpression(e, withAlias);
        }
        return result;
    }

    /**
     * The columns as paths of the table.
     */
    public static List<Path<?>> getColumnsList(List<Column> columns, RelationalPath<?> table) {
        List<Path<?>> result = new ArrayList<>(columns.size());
        for (Column c : columns) {
            result.add(ExpressionDeParser.getColumnPath(c, table));
        }
        return result;
    }
}
