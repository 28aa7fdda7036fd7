/*
 * Builds a Querydsl-style SQLQuery from a parsed SELECT statement and then serializes or runs it.
 * The deparser visits the select tree: WITH items become CTEs, plain selects fill FROM, joins,
 * WHERE, GROUP BY, ORDER BY, the select list and LIMIT/OFFSET, and set operations become a union
 * of subqueries. All of it accumulates in the shared `cause` query. The `actionFistFrom` flag
 * makes sure only the first FROM item visited is passed to from(). Nested FROM items get child
 * parsers, and most expression and subquery conversion goes through the shared ExpressionDeParser.
 * getSQLs serializes with literals inlined, while excute and iterate return each row as an Object
 * array.
 */
package com.telrito.jsqlparser.util.deparser;

import com.google.common.collect.ImmutableList;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.ConstantImpl;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.core.types.dsl.FunctionPath;
import com.mysema.commons.lang.CloseableIterator;
import com.mysema.commons.lang.Pair;
import com.querydsl.sql.ProjectableSQLQuery;
import com.querydsl.sql.RelationalFunctionCall;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.SQLUnionType;
import com.querydsl.sql.Union;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.LongValue;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.select.FromItem;
import com.telrito.jsqlparser.statement.select.FromItemVisitor;
import com.telrito.jsqlparser.statement.select.Join;
import com.telrito.jsqlparser.statement.select.LateralSubSelect;
import com.telrito.jsqlparser.statement.select.Limit;
import com.telrito.jsqlparser.statement.select.Offset;
import com.telrito.jsqlparser.statement.select.OrderByElement;
import com.telrito.jsqlparser.statement.select.ParenthesisFromItem;
import com.telrito.jsqlparser.statement.select.PlainSelect;
import com.telrito.jsqlparser.statement.select.Select;
import com.telrito.jsqlparser.statement.select.SelectBody;
import com.telrito.jsqlparser.statement.select.SelectVisitor;
import com.telrito.jsqlparser.statement.select.SetOperation;
import com.telrito.jsqlparser.statement.select.SetOperationList;
import com.telrito.jsqlparser.statement.select.SubJoin;
import com.telrito.jsqlparser.statement.select.SubSelect;
import com.telrito.jsqlparser.statement.select.TableFunction;
import com.telrito.jsqlparser.statement.select.UnionOp;
import com.telrito.jsqlparser.statement.select.ValuesList;
import com.telrito.jsqlparser.statement.select.WithItem;
import com.telrito.jsqlparser.util.SelectUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Visits both select bodies and FROM items, so a FROM item's accept call returns into this same
 * parser and writes into the same `cause` query.
 */
public class SelectDeParser<T> extends AbsStateDeparser<Select, SQLQuery<T>>
        implements SelectVisitor, FromItemVisitor {

    /**
     * Read by visit(Table), getSubQuery(SelectBody) and the FROM visitors that call afterFromItem,
     * so turning it off drops aliases from the FROM sources these produce.
     */
    private boolean withAlias = true;

    /**
     * False until a FROM source has been added to `cause`; each FROM visitor calls from() only
     * while it is false, so later items only update the expression visitor's last expression.
     */
    boolean actionFistFrom;

    /**
     * Returns the previous value so callers such as visit(SubSelect) and visit(SubJoin) can clear
     * the flag for nested work and put it back afterwards.
     */
    boolean setActionFistFrom(boolean val) {
        var out = actionFistFrom;
        actionFistFrom = val;
        return out;
    }

    boolean getActionFistFrom() {
        return actionFistFrom;
    }

    public boolean isWithAlias() {
        return withAlias;
    }

    public void setWithAlias(boolean withAlias) {
        this.withAlias = withAlias;
    }

    public SelectDeParser(Connection conn, ExpressionDeParser expressionVisit, Variable2Value v) {
        super(conn, expressionVisit, v);
        // The query is bound to the given connection and uses the default configuration, while the
        // expression visitor passed in is kept as is.
        cause = new SQLQuery<T>(conn, com.telrito.dsl.sql.Configuration.Default());

    }

    public SelectDeParser(ExpressionDeParser expressionVisit, Variable2Value v) {
        super(null, expressionVisit, v);
        // No connection or configuration is passed to this query.
        cause = new SQLQuery<T>();
    }

    public SelectDeParser(Connection conn, com.telrito.dsl.sql.Configuration configuration, Variable2Value v) {
        super(conn, v);
        cause = new SQLQuery<T>(conn, configuration);
        // The expression visitor is built from the same configuration and from the variable mapper
        // held by the base class, so expressions and the query serialize consistently.
        setExpressionVisit(new ExpressionDeParser(configuration, getVariable2Value()));
    }

    /**
     * 构造函数 -- SelectDeParser
     * 
     * @param configuration
     */
    public SelectDeParser(com.telrito.dsl.sql.Configuration configuration, Variable2Value v) {
        this(null, configuration, v);
    }

    /**
     * 构造函数 -- SelectDeParser
     * 
     */
    public SelectDeParser(Variable2Value v) {
        this(null, com.telrito.dsl.sql.Configuration.Default(), v);
    }

    /**
     * 构造函数 -- SelectDeParser
     * 
     * @param p
     */
    public SelectDeParser(SelectDeParser<?> p, Variable2Value v) {
        // A child parser gets the parent's connection and configuration, so nested queries match
        // the outer one.
        this(p.getConn(), p.getConfiguration(), v);
        // Replaces the expression visitor made by the delegated constructor with the parent's, so
        // the last expression and subquery conversion go through one shared object.
        this.expressionVisit = p.expressionVisit;
    }

    @Override
    public void visit(PlainSelect plainSelect) throws SqlVisitException {

        // Clauses are applied in a fixed order: INTO, DISTINCT, the FROM source, joins, WHERE,
        // GROUP BY/HAVING, ORDER BY, FOR UPDATE, then the select list, LIMIT/OFFSET and WITH READ.
        var expressionDeParser = getExpressionVisit();
        OrderByDeparser orderByDeparser = expressionDeParser.getOrderByVisitor();
        SQLQuery<?> query = (SQLQuery<?>) getCause();

        /* into table */
        final var intoTables = plainSelect.getIntoTables();
        /* distinct */
        final var distinct = plainSelect.getDistinct();

        /* from */
        final var fromItem = plainSelect.getFromItem();
        /* wheres */
        final var where = plainSelect.getWhere();

        // INTO resolves the target through the query's schema-qualified name lookup.
        if (intoTables != null) {
            query.into(query.getNameWithSchame(intoTables.getSchemaName(), intoTables.getName()));
        }

        if (distinct != null) {
            query.distinct();
        }
        // The FROM item is visited before the joins because the first FROM source must already be
        // set when join() and on() calls are added to the query.
        if (fromItem != null) {
            // fromItem

            fromItem.accept(this);

            // Every FROM visitor that reaches from() leaves the flag set.
            assert getActionFistFrom();

            List<Join> joins = plainSelect.getJoins();
            List<Expression<?>> groupByColumnReferences = plainSelect.getGroupByColumnReferences();
            List<OrderByElement> orderByElements = plainSelect.getOrderByElements();

            // joins
            if (joins != null) {
                for (Join j : joins) {
                    // Each join gets the select's FROM item as its parent, so USING qualifiers
                    // always compare against that first item and not against the join before it.
                    visitJoinImpl(j, fromItem);
                }
            }

            // where
            if (where != null) {
                var expression = expressionDeParser.converExpression(where);
                // WHERE is usually a Predicate; any other expression, for example a bare boolean
                // column `active`, is wrapped as `active and 1 = 1` so that where() still gets a
                // Predicate.
                if (expression instanceof Predicate predicate) {
                    query.where(predicate);
                } else {
                    var predicate = ExpressionUtils.predicate(Ops.AND, expression,
                            ExpressionUtils.predicate(Ops.EQ, ConstantImpl.create(1), ConstantImpl.create(1)));
                    query.where(predicate);
                }
            }
            // groupBy
            if (groupByColumnReferences != null && !groupByColumnReferences.isEmpty()) {
                // Group-by items are converted in order through the shared expression visitor.
                query.groupBy(SelectUtils.sqlExprsToExpressions(expressionDeParser,
                        groupByColumnReferences));
                // having
                var having = plainSelect.getHaving();
                // HAVING is read only in this branch, when GROUP BY has at least one item.
                if (having != null) {
                    query.having((Predicate) expressionDeParser.converExpression(having));
                }
            }
            // orderby
            if (orderByElements != null && !orderByElements.isEmpty()) {
                // The array keeps the ORDER BY elements in source order, so `order by a desc, b`
                // becomes [a desc, b].
                OrderSpecifier<?>[] orderby = new OrderSpecifier<?>[orderByElements
                        .size()];
                for (int i = 0; i < orderby.length; i++) {
                    orderby[i] = orderByDeparser
                            .converOrderSpecifier(orderByElements.get(i));
                }
                query.orderBy(orderby);
            }
            // forupdate
            if (plainSelect.isForUpdate()) {
                query.forUpdate();
            }

        } else if (where != null) {
            // where
            query.where((Predicate) expressionDeParser.converExpression(where));
        }
        // select 参数
        query.select(SelectUtils.selectItemsToAliasExpressions(expressionDeParser,
                plainSelect.getSelectItems()));

        // limit offset
        limitOffset(query, plainSelect.getLimit(), plainSelect.getOffset());

        String withRead = plainSelect.getWithRead();
        if (withRead != null) {
            query.withRead(withRead);
        }
    }

    /**
     * LIMIT and OFFSET each take one of three paths: a long literal is used as is, an expression
     * that converts to a numeric constant is reduced to its long value, and anything else is
     * passed to the query as an expression.
     */
    private void limitOffset(SQLQuery<?> query, Limit limit, Offset offset) throws SqlVisitException {
        // A missing LIMIT, or one the parser marks as a null limit, adds no limit at all.
        if (limit != null && !limit.isLimitNull()) {

            if (limit.isLongConstant())
                query.limit(((LongValue) limit.getRowCount()).getValue());
            else {

                var e = getExpressionVisit().converExpression(limit.getRowCount());
                // For example, a row count that converts to ConstantImpl holding Integer 10
                // becomes limit(10L) and not a bound expression.
                if (e instanceof ConstantImpl constant && constant.getConstant() instanceof Number n) {
                    query.limit(n.longValue());
                } else {
                    query.limit(e);
                }

            }

        }
        if (offset != null) {
            // A literal offset is read through getOffset(), while other offsets go through
            // getOffsetExpression().
            if (offset.isLongConstant())
                query.offset(offset.getOffset());
            else {
                var e = getExpressionVisit().converExpression(offset.getOffsetExpression());
                if (e instanceof ConstantImpl constant && constant.getConstant() instanceof Number n) {
                    query.offset(n.longValue());
                } else {
                    query.offset(e);
                }
            }
        }
    }

    @Override
    public void visit(SetOperationList setOpList) throws SqlVisitException {
        assert setOpList != null;
        // Set operations are deparsed as a list of (operator, subquery) pairs handed to doUnion,
        // followed by the union's ORDER BY and the outer LIMIT/OFFSET.
        final var orderByDeparser = getExpressionVisit().getOrderByVisitor();
        
        SQLQuery<?> query = (SQLQuery<?>) getCause();

        List<SelectBody> selects = setOpList.getSelects();
        List<SetOperation> operations = setOpList.getOperations();
        Limit limit = setOpList.getLimit();
        Offset offset = setOpList.getOffset();
        List<OrderByElement> orderByElements = setOpList.getOrderByElements();

        List<Pair<SQLUnionType, SubQueryExpression<?>>> unions = new ArrayList<>(selects.size());
        // Operation i-1 sits between selects i-1 and i, so the first select takes the default
        // UNION; `A union all B except C` gives [(UNION,A),(UNION_ALL,B),(EXCEPT,C)].
        for (int i = 0; i < selects.size(); i++) {
            var type = SQLUnionType.UNION;
            if (i != 0) {
                var ops = operations.get(i - 1);
                switch (ops.getOperationType()) {
                    case INTERSECT: {
                        type = SQLUnionType.INTERSECT;
                        break;
                    }
                    case EXCEPT:
                    // MINUS and EXCEPT both map to EXCEPT.
                    case MINUS: {
                        type = SQLUnionType.EXCEPT;
                        break;
                    }
                    case UNION: {
                        var union = (UnionOp) ops;
                        type = union.isAll() ? SQLUnionType.UNION_ALL : SQLUnionType.UNION;
                        break;
                    }
                    default:
                        // The assert fails only when assertions are enabled; otherwise the pair
                        // keeps the default UNION type.
                        assert false;
                }
            }
            // Each select body is converted by the shared expression visitor into its own
            // subquery, using this parser's alias setting.
            unions.add(new Pair<>(type, getSubQuery(selects.get(i))));
        }

        Union<?> u = query.doUnion(unions);

        // ORDER BY elements are converted in source order and applied to the union object returned
        // by doUnion.
        if (orderByElements != null && !orderByElements.isEmpty()) {
            OrderSpecifier<?>[] orderby = new OrderSpecifier<?>[orderByElements
                    .size()];
            for (int i = 0; i < orderby.length; i++) {
                orderby[i] = orderByDeparser
                        .converOrderSpecifier(orderByElements.get(i));
            }
            u = u.orderBy(orderby);
        }

        // As in a plain select, LIMIT and OFFSET may be expressions.
        limitOffset(query, limit, offset);

    }

    @Override
    public void visit(WithItem withItem) throws SqlVisitException {
        // A WITH item becomes a CTE on the current query, named by the item's name and typed by
        // the converted body's result type.
        SQLQuery<?> query = (SQLQuery<?>) getCause();
        SQLQuery<?> expr = getSubQuery(withItem.getSelectBody());

        var withItemList = withItem.getWithItemList();
        var recursive = withItem.isRecursive();

        final var alias = Expressions.path(expr.getType(),withItem.getName());
        if (withItemList != null) {
            // The column list must convert to plain paths; the first item that does not triggers
            // an IllegalArgumentException carrying that item's text.
            final Path<?>[] copy = new Path[withItemList.size()];
            var columns = SelectUtils.selectItemsToExpressions(
                    getExpressionVisit(), withItemList, false);
            for (int i = 0; i < columns.length; i++) {
                var path = columns[i];
                if (path instanceof Path) {
                    copy[i] = (Path<?>) path;
                } else {
                    throw new IllegalArgumentException(withItemList.get(i).toString());
                }
            }
            // With a column list, the CTE header is declared first and the body is attached
            // through as(); without one, the body is passed directly.
            if (recursive) {
                query.withRecursive(alias, copy).as(expr);
            } else {
                query.with(alias, copy).as(expr);
            }
        } else {
            if (recursive) {
                query.withRecursive(alias, expr);
            } else {
                query.with(alias, expr);
            }
        }
    }

    @Override
    public List<Object[]> excute() {
        // All rows are fetched at once, and each row is turned into an Object array by toRow.
        List<T> rows = this.cause.fetch();
        List<Object[]> result = new ArrayList<>(rows.size());
        for (T row : rows) {
            result.add(toRow(row));
        }
        return result;
    }

    public CloseableIterator<Object[]> iterate() {
        // Rows are converted lazily as next() is called, and close() closes the underlying
        // iterator, so callers must close the returned iterator to release it.
        CloseableIterator<T> rows = this.cause.iterate();
        return new CloseableIterator<Object[]>() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Object[] next() {
                return toRow(rows.next());
            }

            @Override
            public void close() {
                rows.close();
            }
        };
    }

    /**
     * The select list gives Tuple rows; a single value stands as a row of one column.
     */
    private static Object[] toRow(Object row) {
        // A Tuple with values (a, b) becomes [a, b], and a single value 5 becomes [5].
        return row instanceof Tuple ? ((Tuple) row).toArray() : new Object[]{row};
    }

    @Override
    public void deParse(Select view) throws SqlVisitException {

        // WITH items are visited before the body so their CTEs are on the query before the body's
        // clauses are added.
        var withItemsList = view.getWithItemsList();
        if (withItemsList != null && !withItemsList.isEmpty()) {
            for (int i = 0; i < withItemsList.size(); i++) {
                withItemsList.get(i).accept(this);
            }
        }
        if (view.getSelectBody() != null) {
            // The body's accept call returns into this visitor's visit method for a plain select
            // or a set operation list.
            view.getSelectBody().accept(this);
        }
    }

    @Override
    public List<String> getSQLs() {
        assert cause != null;
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // Literals are inlined in the text and not left as bind parameters.
        SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
        serializer.setUseLiterals(true);
        serializer.handle(cause);
        String sql = serializer.toString();
        // One outer pair of parentheses is removed when the query has no union; for example,
        // "(select a from t)" becomes "select a from t".
        if (cause instanceof ProjectableSQLQuery
                && sql.startsWith("(") &&
                sql.endsWith(")") &&
                !((SQLQuery<?>) cause).hasUnion()) {
            sql = sql.substring(1,
                    sql.length() - 1);
        }
        // The result is always a one-element list.
        builder.add(sql);
        return builder.build();
    }

    public SQLQuery<?> getSubQuery(Select select) throws SqlVisitException {
        return getExpressionVisit().getSubQuery(select);
    }

    public SQLQuery<?> getSubQuery(SelectBody subquery) throws SqlVisitException {
        // Uses this parser's current alias setting, while the overload below takes it explicitly.
        return getExpressionVisit().getSubQuery(subquery, withAlias);
    }

    public SQLQuery<?> getSubQuery(SelectBody subquery, boolean withAlias) throws SqlVisitException {
        return getExpressionVisit().getSubQuery(subquery, withAlias);
    }

    public com.querydsl.core.types.Expression<?> getSubQuery(FromItem subSelect) throws SqlVisitException {
        return getExpressionVisit().getSubQuery(subSelect);
    }

    public com.querydsl.core.types.Expression<?> getSubQuery(FromItem subSelect, boolean withAlias)
            throws SqlVisitException {
        return getExpressionVisit().getSubQuery(subSelect, withAlias);
    }

    public com.querydsl.core.types.Expression<?> getSubQuery(FromItem subSelect, boolean withAlias,
            boolean TableWithAlias) throws SqlVisitException {
        return getExpressionVisit().getSubQuery(subSelect, withAlias, TableWithAlias);

    }

    @Override
    public void visit(Table table) throws SqlVisitException {

        // The table path carries its alias only while alias mode is on.
        final var fromExpress = ExpressionDeParser.getTablePath(table, isWithAlias());
        // Only the first FROM source reaches from(); a table seen later, such as inside a join,
        // still updates the last expression so callers can read it.
        if (!actionFistFrom) {
            setActionFistFrom(true);
            ((SQLQuery<?>) cause).from(fromExpress);
            setActionFistFrom(true);
        }
        getExpressionVisit().setLastExpression(fromExpress);

    }

    /**
     * Wraps the source as `subquery as alias` only when aliasing is on and an alias exists,
     * records it as the last expression, and adds it to FROM if none was added yet.
     */
    private void afterFromItem(com.querydsl.core.types.Expression<?> subQuery, String alias, boolean isWithAlias) {
        final com.querydsl.core.types.Expression<?> fromExpress;
        if (isWithAlias && alias != null) {
            fromExpress = Expressions.as(subQuery, alias);
        } else {
            fromExpress = subQuery;
        }
        getExpressionVisit().setLastExpression(fromExpress);
        if (!actionFistFrom) {
            cause.from(fromExpress);
            actionFistFrom = true;
        }

    }

    @Override
    public void visit(SubSelect subSelect) throws SqlVisitException {
        // A child parser builds the nested query, so its clauses never mix with this parser's
        // `cause`.
        SelectDeParser<?> selectDeparser = new SelectDeParser(this, getVariable2Value());

        /* from */
        boolean delegate = setActionFistFrom(false);
        var withItemsList = subSelect.getWithItemsList();
        if (withItemsList != null && !withItemsList.isEmpty()) {
            for (int i = 0; i < withItemsList.size(); i++) {
                // The subselect's WITH items are visited by this parser and so become CTEs of the
                // outer query.
                withItemsList.get(i).accept(this);
            }
        }

        subSelect.getSelectBody().accept(selectDeparser);
        setActionFistFrom(delegate);

        // 添加到from
        afterFromItem(selectDeparser.getCause(), subSelect.getTableAlias(),
                isWithAlias());

    }

    /**
     * Switches the alias mode for one item, and the finally block restores the earlier mode even
     * when the visit throws.
     */
    public void visitFromItem(FromItem item, boolean withAlias) throws SqlVisitException {
        var withAlias_1 = isWithAlias();
        setWithAlias(withAlias);
        try {
            item.accept(this);
        } finally {
            setWithAlias(withAlias_1);
        }
    }

    /**
     * Each join helper converts the item with column aliases off and table aliases on; a table
     * path is joined directly, a function call or subquery is joined with an alias path, and any
     * other result triggers IllegalArgumentException.
     */
    private void vistRightJoin(FromItem item) throws SqlVisitException {
        var expr = getSubQuery(item, false, true);
        SQLQuery<?> query = (SQLQuery<?>) cause;
        if (expr instanceof EntityPath) {
            query.rightJoin((EntityPath) expr);
        } else {
            // A missing alias or alias name leaves the alias path null.
            var alias = item.getAlias() == null
                    ||
                    item.getAlias().getName() == null ? null
                            : item.getAlias().getName();
            var aliaisP = alias == null ? null : Expressions.path(expr.getType(),alias);
            if (expr instanceof RelationalFunctionCall) {

                query.rightJoin((RelationalFunctionCall<?>) expr, aliaisP);

            } else if (expr instanceof SubQueryExpression) {
                query.rightJoin((SubQueryExpression<?>) expr, aliaisP);

            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    private void visitLeftJoin(FromItem item) throws SqlVisitException {
        var expr = getSubQuery(item, false, true);
        SQLQuery<?> query = (SQLQuery<?>) cause;
        if (expr instanceof EntityPath) {
            query.leftJoin((EntityPath) expr);
        } else {
            var alias = item.getAlias() == null
                    ||
                    item.getAlias().getName() == null ? null
                            : item.getAlias().getName();
            var aliaisP = alias == null ? null : Expressions.path(expr.getType(),alias);

            if (expr instanceof RelationalFunctionCall) {
                query.leftJoin((RelationalFunctionCall<?>) expr, aliaisP);
            } else if (expr instanceof SubQueryExpression) {
                query.leftJoin((SubQueryExpression<?>) expr,aliaisP);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    private void visitInnerJoin(FromItem item) throws SqlVisitException {
        var expr = getSubQuery(item, false, true);
        SQLQuery<?> query = (SQLQuery<?>) cause;
        if (expr instanceof EntityPath) {
            query.innerJoin((EntityPath) expr);
        } else {
            // This helper reads the alias through getTableAlias() and not through
            // getAlias().getName().
            var alias = item.getTableAlias();
            var aliaisP = alias == null ? null : Expressions.path(expr.getType(),alias);
            if (expr instanceof RelationalFunctionCall) {
                query.innerJoin((RelationalFunctionCall<?>) expr, aliaisP);

            } else if (expr instanceof SubQueryExpression) {
                query.innerJoin((SubQueryExpression<?>) expr, aliaisP);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    private void visitFullJoin(FromItem item) throws SqlVisitException {
        var expr = getSubQuery(item, false, true);
        SQLQuery<?> query = (SQLQuery<?>) cause;
        if (expr instanceof EntityPath) {
            query.fullJoin((EntityPath) expr);
        } else {
            var alias = item.getAlias() == null ||
                    item.getAlias().getName() == null ? null
                            : item.getAlias().getName();
            var aliaisP = alias == null ? null : Expressions.path(expr.getType(),alias);

            if (expr instanceof RelationalFunctionCall) {
                query.fullJoin((RelationalFunctionCall<?>) expr, aliaisP);

            } else if (expr instanceof SubQueryExpression) {
                query.fullJoin((SubQueryExpression<?>) expr, aliaisP);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    private void visitJoin(FromItem item) throws SqlVisitException {
        var expr = getSubQuery(item, false, true);
        SQLQuery<?> query = (SQLQuery<?>) cause;
        if (expr instanceof EntityPath) {
            query.join((EntityPath) expr);
        } else {
            var alias = item.getAlias() == null ||
                    item.getAlias().getName() == null ? null
                            : item.getAlias().getName();
            var aliaisP = alias == null ? null : Expressions.path(expr.getType(),alias);
            if (expr instanceof RelationalFunctionCall) {
                query.join((RelationalFunctionCall<?>) expr, aliaisP);
            } else if (expr instanceof SubQueryExpression) {
                query.join((SubQueryExpression<?>) expr,aliaisP);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Adds one join to the current query and then its ON or USING condition.
     */
    public void visitJoinImpl(Join join, FromItem itemParent) throws SqlVisitException {
        
        SQLQuery<?> query = (SQLQuery<?>) cause;
        FromItem rightItem = join.getRightItem();
        if (join.isSimple()) {
            // A simple comma join adds the right item as another FROM source and not as a join.
            query.from(getSubQuery(rightItem));
        } else if (join.isRight()) {
            vistRightJoin(rightItem);
        } else if (join.isLeft()) {
            visitLeftJoin(rightItem);
        } else if (join.isFull()) {
            visitFullJoin(rightItem);
        } else if (join.isInner()) {
            visitInnerJoin(rightItem);
        } else {
            visitJoin(rightItem);
        }

        Expression<?> onExpression;
        // An ON expression takes precedence, and USING is read only when ON is absent.
        if ((onExpression = join.getOnExpression()) != null) {

            query.on((Predicate) getExpressionVisit().converExpression(onExpression));
        } else

        {
            List<Column> usingColumns;
            if (!((usingColumns = join.getUsingColumns()) == null
                    || usingColumns.isEmpty())) {
                var alaisParent = usingQualifier(itemParent);
                var alaisThis = usingQualifier(rightItem);
                BooleanExpression lstUsing = null;
                // For the parent `a` and `join b using (id, k)`, the loop builds `a.id = b.id and
                // a.k = b.k`.
                for (var c : usingColumns) {
                    String colName = c.getColumnName();

                    final var usingPredicate = Expressions.path(Object.class,Expressions.path(Object.class,alaisParent),colName).eq(
                            Expressions.path(Object.class,Expressions.path(Object.class,alaisThis),colName));
                    if (lstUsing == null) {
                        lstUsing = usingPredicate;
                    } else {
                        lstUsing = lstUsing.and(usingPredicate);
                    }
                }
                query.on(lstUsing);
            }

        }
    }

    /**
     * The alias of the item, or the table name when a table has no alias.
     */
    private static String usingQualifier(FromItem item) {
        // For example, a table `orders` with no alias gives "orders", while any other item with no
        // alias gives null.
        var alias = item.getTableAlias();
        if (alias == null && item instanceof Table table) {
            return table.getName();
        }
        return alias;
    }

    @Override
    public void visit(SubJoin subjoin) throws SqlVisitException {

        // A parenthesised join is built as a separate query in a child parser and then added as
        // one FROM source.
        var parser = new SelectDeParser<>(this, getVariable2Value());
        var delegate = setActionFistFrom(false);

        SQLQuery<?> subQuery = (SQLQuery<T>) parser.cause;

        var mainFrom = subjoin.getLeft();
        // The left item is added to the child query directly, so the child's flag is then set to
        // true to stop any of its own visitors from adding a second FROM source.
        subQuery.from(getSubQuery(mainFrom));
        parser.setActionFistFrom(true);
        // joins
        for (Join j : subjoin.getJoinList()) {
            // Each join uses the subjoin's left item as its parent for USING qualifiers.
            parser.visitJoinImpl(j, mainFrom);
        }
        // 回到之前对象
        setActionFistFrom(delegate);
        // 添加到from
        afterFromItem(subQuery, subjoin.getTableAlias(),
                isWithAlias());
    }

    @Override
    public void visit(LateralSubSelect lateralSubSelect) throws SqlVisitException {
        // The lateral subquery is wrapped as a function path carrying its table alias and column
        // alias names.
        SQLQuery<?> subQuery = (SQLQuery<?>) getSubQuery(lateralSubSelect.getSubSelect());
        String alias = lateralSubSelect.getTableAlias();
        FunctionPath<?> p = com.telrito.dsl.core.types.dsl.Expressions.asFunctionPath(
                subQuery, alias, lateralSubSelect.getAlissNames());
        getExpressionVisit().setLastExpression(p);
        if (!actionFistFrom) {
            ((SQLQuery<?>) cause).from(p);
            actionFistFrom = true;
        }

    }

    @Override
    public void visit(ValuesList valuesList) throws SqlVisitException {
        // VALUES lists cannot be used as a FROM item here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(TableFunction<?> tableFunction) throws SqlVisitException {
        // Sets the last expression, and becomes the FROM source only if none was added yet.
        var function = tableFunction.getFunction();
        var expressionVisit = getExpressionVisit();
        // Visiting the function through the expression visitor leaves its converted form as that
        // visitor's last expression, which is read back on the next line.
        function.accept(expressionVisit);
        var fExpression = expressionVisit.getLastExpression();
        String alias = tableFunction.getTableAlias();
        FunctionPath<?> p;
        if (alias == null) {
            // With no table alias the path is named after the function and then marked with
            // nameEmpty().
            p = com.telrito.dsl.core.types.dsl.Expressions.asFunctionPath(
                    fExpression, function.getFuncName(), tableFunction.getAlissNames());
            p.nameEmpty();
        } else {
            p = com.telrito.dsl.core.types.dsl.Expressions.asFunctionPath(
                    fExpression, alias, tableFunction.getAlissNames());
        }

        // An outer table function is marked with outer() on its path.
        if (tableFunction.isOuter()) {
            p.outer();
        }
        expressionVisit.setLastExpression(p);
        if (!actionFistFrom) {
            ((SQLQuery<?>) cause).from(p);
            actionFistFrom = true;
        }

    }

    @Override
    public void visit(ParenthesisFromItem parenthesisFromItem) throws SqlVisitException {
        // The inner item is converted by the shared expression visitor and then handled like a
        // subselect, aliased when alias mode is on.
        var subQuery = getSubQuery(parenthesisFromItem.getFromItem());
        afterFromItem(subQuery, parenthesisFromItem.getTableAlias(), isWithAlias());

    }

    @Override
    public boolean isSelect() {

        // Always true for this deparser.
        return true;
    }

}
