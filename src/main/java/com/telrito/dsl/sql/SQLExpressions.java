/*
 * Builds window and aggregate expressions for the statement tree. sum, avg, min and max create a
 * WindowOver typed by the operand's run-time class, and lead and lag pack their optional offset
 * and default into one argument list before going through the same builder. The remaining methods
 * pass straight through to Querydsl's SQLExpressions.
 */
package com.telrito.dsl.sql;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.RelationalFunctionCall;
import com.querydsl.sql.WindowOver;
import com.querydsl.sql.WithinGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Querydsl's SQL functions as the statement tree calls them: the aggregates without a Number or
 * Comparable bound (the operand type is known only at run time) and lead/lag with offset and
 * default; the others are Querydsl's.
 */
public final class SQLExpressions {

    /**
     * Re-exports Querydsl's all-columns expression so callers need only this class.
     */
    public static final Expression<Object[]> all = com.querydsl.sql.SQLExpressions.all;

    private SQLExpressions() {
    }

    @SuppressWarnings("unchecked")
    private static <T> WindowOver<T> window(Expression<?> expr, com.querydsl.core.types.Operator op) {
        // The result type is the operand's class, taken through an unchecked cast. For lead and
        // lag the operand is the list built by arguments(), which carries the first expression's
        // type, so the window is typed by the value and not by a list.
        return new WindowOver<T>((Class<T>) expr.getType(), op, expr);
    }

    public static <T> WindowOver<T> sum(Expression<?> expr) {
        return window(expr, Ops.AggOps.SUM_AGG);
    }

    public static <T> WindowOver<T> avg(Expression<?> expr) {
        return window(expr, Ops.AggOps.AVG_AGG);
    }

    public static <T> WindowOver<T> min(Expression<?> expr) {
        return window(expr, Ops.AggOps.MIN_AGG);
    }

    public static <T> WindowOver<T> max(Expression<?> expr) {
        return window(expr, Ops.AggOps.MAX_AGG);
    }

    /** lead(expr[, offset[, default]]); a default without an offset takes offset 1. */
    public static <T> WindowOver<T> lead(Expression<?> expr, Expression<?> offset, Expression<?> defaultValue) {
        return window(arguments(expr, offset, defaultValue), com.querydsl.sql.SQLOps.LEAD);
    }

    /** lag(expr[, offset[, default]]); a default without an offset takes offset 1. */
    public static <T> WindowOver<T> lag(Expression<?> expr, Expression<?> offset, Expression<?> defaultValue) {
        return window(arguments(expr, offset, defaultValue), com.querydsl.sql.SQLOps.LAG);
    }

    /**
     * With neither offset nor default the bare expression is returned, which renders lead(x). An
     * offset alone gives lead(x, offset). A default alone gets the constant 1 put in front of it,
     * so lead(x, null, d) becomes lead(x, 1, d), because the default can only sit in the third
     * position.
     */
    private static Expression<?> arguments(Expression<?> expr, Expression<?> offset, Expression<?> defaultValue) {
        if (offset == null && defaultValue == null) {
            return expr;
        }
        List<Expression<?>> args = new ArrayList<>(3);
        args.add(expr);
        args.add(offset != null ? offset : Expressions.constant(1));
        if (defaultValue != null) {
            args.add(defaultValue);
        }
        // The list takes expr's type so that window() types the result by the value being read
        // rather than by the list.
        return Expressions.list(expr.getType(), args.toArray(new Expression<?>[0]));
    }

    public static BooleanExpression all(BooleanExpression expr) {
        return com.querydsl.sql.SQLExpressions.all(expr);
    }

    public static <T> RelationalFunctionCall<T> relationalFunctionCall(Class<? extends T> type, String function,
            Object... args) {
        return com.querydsl.sql.SQLExpressions.relationalFunctionCall(type, function, args);
    }

    public static WindowOver<Long> count() {
        return com.querydsl.sql.SQLExpressions.count();
    }

    public static WindowOver<Long> count(Expression<?> expr) {
        return com.querydsl.sql.SQLExpressions.count(expr);
    }

    public static WindowOver<Long> countDistinct(Expression<?> expr) {
        return com.querydsl.sql.SQLExpressions.countDistinct(expr);
    }

    @SuppressWarnings("rawtypes")
    public static <T extends Number & Comparable> WindowOver<T> ntile(T num) {
        return com.querydsl.sql.SQLExpressions.ntile(num);
    }

    public static WindowOver<Long> rank() {
        return com.querydsl.sql.SQLExpressions.rank();
    }

    public static WindowOver<Long> denseRank() {
        return com.querydsl.sql.SQLExpressions.denseRank();
    }

    public static WindowOver<Long> rowNumber() {
        return com.querydsl.sql.SQLExpressions.rowNumber();
    }

    public static <T extends Number> WithinGroup<T> percentileCont(T num) {
        return com.querydsl.sql.SQLExpressions.percentileCont(num);
    }

    public static <T extends Number> WithinGroup<T> percentileCont(Expression<T> expr) {
        return com.querydsl.sql.SQLExpressions.percentileCont(expr);
    }
}
