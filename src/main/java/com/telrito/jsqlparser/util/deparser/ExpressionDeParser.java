/*
 * Translates a parsed SQL expression tree into Querydsl expressions by visiting each parsed node
 * and leaving the built Querydsl object in the single lastExpression field. Callers run accept on
 * a node and read getLastExpression straight after, which is what converExpression does. Because
 * nested visits overwrite that one field, each method converts a child and keeps its result in a
 * local before it visits the next child. Subqueries and FROM items are handed to a fresh
 * SelectDeParser that is built from this visitor and shares its Variable2Value. Order-by elements
 * of analytic functions go through the owned OrderByDeparser.
 */
package com.telrito.jsqlparser.util.deparser;

import com.querydsl.core.Tuple;
import com.querydsl.core.alias.Alias;
import com.querydsl.core.alias.ManagedObject;
import com.querydsl.core.types.ConstantImpl;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Operation;
import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.PathType;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.CaseForEqBuilder;
import com.querydsl.core.types.dsl.Coalesce;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.RelationalPathBase;
import com.telrito.dsl.sql.SQLExpressions;
import com.querydsl.sql.SQLOps;
import com.telrito.dsl.sql.SQLQuery;
import com.querydsl.sql.WindowFirstLast;
import com.querydsl.sql.WindowFunction;
import com.querydsl.sql.WindowOver;
import com.querydsl.sql.WithinGroup;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AnalyticExpression;
import com.telrito.jsqlparser.expression.CaseExpression;
import com.telrito.jsqlparser.expression.CastExpression;
import com.telrito.jsqlparser.expression.ConstantExpressionImpl;
import com.telrito.jsqlparser.expression.DateTimeLiteralExpression;
import com.telrito.jsqlparser.expression.DefaultValue;
import com.telrito.jsqlparser.expression.DoubleValue;
import com.telrito.jsqlparser.expression.ExpressionVisitor;
import com.telrito.jsqlparser.expression.FunctionBase;
import com.telrito.jsqlparser.expression.IntervalExpression;
import com.telrito.jsqlparser.expression.JdbcNamedParameter;
import com.telrito.jsqlparser.expression.KeepExpression;
import com.telrito.jsqlparser.expression.LongValue;
import com.telrito.jsqlparser.expression.NullValue;
import com.telrito.jsqlparser.expression.NumericBind;
import com.telrito.jsqlparser.expression.OperatorExpress;
import com.telrito.jsqlparser.expression.OracleHint;
import com.telrito.jsqlparser.expression.Parenthesis;
import com.telrito.jsqlparser.expression.RowConstructor;
import com.telrito.jsqlparser.expression.UdtFunction;
import com.telrito.jsqlparser.expression.UserVariable;
import com.telrito.jsqlparser.expression.ValueListExpression;
import com.telrito.jsqlparser.expression.WhenClause;
import com.telrito.jsqlparser.expression.operators.relational.Between;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.expression.operators.relational.InExpression;
import com.telrito.jsqlparser.expression.operators.relational.ItemsListVisitor;
import com.telrito.jsqlparser.expression.operators.relational.MultiExpressionList;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.create.table.ColDataType;
import com.telrito.jsqlparser.statement.select.AllColumns;
import com.telrito.jsqlparser.statement.select.AllTableColumns;
import com.telrito.jsqlparser.statement.select.FromItem;
import com.telrito.jsqlparser.statement.select.OrderByElement;
import com.telrito.jsqlparser.statement.select.PlainSelect;
import com.telrito.jsqlparser.statement.select.Select;
import com.telrito.jsqlparser.statement.select.SelectBody;
import com.telrito.jsqlparser.statement.select.SelectExpressionItem;
import com.telrito.jsqlparser.statement.select.SelectVisitor;
import com.telrito.jsqlparser.statement.select.SubSelect;
import com.telrito.jsqlparser.util.SQLColumnUtils;
import com.telrito.jsqlparser.util.SelectUtils;
import com.telrito.jsqlparser.util.cnfexpression.MultipleExpression;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every visit method returns nothing. The outcome is read from lastExpression, or a visit throws
 * for node kinds that cannot be converted.
 */
public class ExpressionDeParser implements ExpressionVisitor, ItemsListVisitor {
    private Configuration configuration;
    /**
     * Set to a SelectDeParser by the first two constructors. It is not used by the visit methods
     * in this class, which each build their own SelectDeParser for nested selects.
     */
    private SelectVisitor selectVisitor;
    /**
     * Result slot for the most recent visit. It is overwritten by every nested conversion, so it
     * is only meaningful right after the outermost accept returns.
     */
    private Expression<?> lastExpression;
    /**
     * Source of values for user variables. Nested SelectDeParsers receive this same instance, so
     * bindings apply at every query level.
     */
    private final Variable2Value variable2Value;
    /**
     * Starts false in every constructor, including the copy constructor. converExpression sets it
     * only for the duration of one conversion.
     */
    private boolean withAlias;


    /**
     * Built with this visitor, so ORDER BY expressions inside window functions are converted with
     * the same configuration and variables.
     */
    private final OrderByDeparser orderByVisitor;

    public OrderByDeparser getOrderByVisitor(){
        return orderByVisitor;
    }

    public boolean isWithAlias() {
        return withAlias;
    }

    /**
     * Returns the previous value so a caller can restore it after a scoped change, as the static
     * converExpression does.
     */
    public boolean setWithAlias(boolean withAlias) {
        boolean o = this.withAlias;
        this.withAlias = withAlias;
        return o;
    }

    public Variable2Value getVariable2Value() {
        return variable2Value;
    }

    public ExpressionDeParser(Variable2Value v) {
        this(Configuration.Default(), v);
    }

    public ExpressionDeParser(Configuration configuration, Variable2Value v) {
        this.configuration = configuration;
        // A null argument gets an empty Variable2Value, so variable2Value is non-null for visitors
        // built here.
        variable2Value = (v != null) ? v : new Variable2Value();
        orderByVisitor = new OrderByDeparser(this);
        selectVisitor = new SelectDeParser(this, getVariable2Value());
    }

    /**
     * Shares the select visitor, variables and configuration of e but gets its own OrderByDeparser
     * and result slot. Conversions on the copy therefore do not overwrite e's lastExpression.
     */
    public ExpressionDeParser(ExpressionDeParser e) {
        selectVisitor = e.getSelectVisitor();
        variable2Value = e.variable2Value;
        orderByVisitor = new OrderByDeparser(this);
        configuration = e.getConfiguration();
    }

    /**
     * Takes configuration and variables from the given SelectDeParser, so both resolve variables
     * against the same Variable2Value.
     */
    public ExpressionDeParser(SelectDeParser selectVisitor) {
        this.selectVisitor = selectVisitor;
        configuration = selectVisitor.getConfiguration();
        variable2Value = selectVisitor.getVariable2Value();
        orderByVisitor = new OrderByDeparser(this);
    }


    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }


    public SelectVisitor getSelectVisitor() {
        return selectVisitor;
    }

    public void setSelectVisitor(SelectVisitor visitor) {
        selectVisitor = visitor;
    }

    public Expression<?> getLastExpression() {
        return lastExpression;
    }

    void setLastExpression(Expression<?> e) {
        lastExpression = e;
    }

    /**
     * Runs one conversion with the alias flag forced to isWithAlias, then restores the previous
     * flag before returning the result left by the visit.
     */
    public static Expression<?> converExpression(ExpressionDeParser p, com.telrito.jsqlparser.expression.Expression<?> expression, boolean isWithAlias) throws SqlVisitException {
        boolean old = p.setWithAlias(isWithAlias);
        expression.accept(p);
        p.setWithAlias(old);
        return p.getLastExpression();

    }

    public Expression<?> converExpression(com.telrito.jsqlparser.expression.Expression<?> expression) throws SqlVisitException {
        return converExpression(this, expression, true);
    }

    public Expression<?> converExpression(com.telrito.jsqlparser.expression.Expression<?> expression, boolean isWithAlias) throws SqlVisitException {
        return converExpression(this, expression, isWithAlias);
    }

    @Override
    public void visit(NullValue nullValue) {
        lastExpression = Expressions.nullExpression();
    }

    @Override
    public void visit(Parenthesis parenthesis) throws SqlVisitException {
        // No wrapper node is produced. The inner expression's result is left in lastExpression as
        // this visit's result.
        parenthesis.getExpression().accept(this);
    }

    @Override
    public void visit(SubSelect subSelect) throws SqlVisitException {
        // A separate deparser converts the subquery. Its expression visitor's result is copied
        // back, because the nested work does not write this visitor's slot.
        SelectDeParser selectDeparser = new SelectDeParser(this, getVariable2Value());
        selectDeparser.actionFistFrom = true;
        subSelect.accept(selectDeparser);
        setLastExpression(selectDeparser.getExpressionVisit().getLastExpression());
    }


    /**
     * The deparser's cause field holds the built query. The cast assumes deParse stored an
     * SQLQuery there.
     */
    public SQLQuery<?> getSubQuery(Select select) throws SqlVisitException {
        SelectDeParser p = new SelectDeParser(this, getVariable2Value());
        p.deParse(select);
        return (SQLQuery<?>) p.cause;
    }

    public SQLQuery<?> getSubQuery(SelectBody subquery) throws SqlVisitException {
        return getSubQuery(subquery, true);
    }

    /**
     * The alias flag is set on the nested deparser before accept, so it governs the whole subquery
     * body.
     */
    public SQLQuery<?> getSubQuery(SelectBody subquery, boolean withAlias) throws SqlVisitException {
        SelectDeParser p = new SelectDeParser(this, getVariable2Value());
        p.setWithAlias(withAlias);
        subquery.accept(p);
        return (SQLQuery<?>) p.cause;
    }

    public Expression<?> getSubQuery(FromItem subSelect) throws SqlVisitException {
        return getSubQuery(subSelect, true);
    }

    public Expression<?> getSubQuery(FromItem subSelect, boolean withAlias) throws SqlVisitException {
        return getSubQuery(subSelect, withAlias, true);
    }

    public Expression<?> getSubQuery(FromItem subSelect, boolean withAlias, boolean TableWithAlias) throws SqlVisitException {
        // A plain table becomes a table path with no query built. Its alias is used when either
        // flag is true, so getSubQuery(t, false, true) still yields the alias-named path.
        if (subSelect instanceof Table) {
            return getTablePath((Table) subSelect, withAlias || TableWithAlias);
        } else {
            SelectDeParser p = new SelectDeParser(this, getVariable2Value());
            p.setActionFistFrom(true);
            p.setWithAlias(withAlias);
            subSelect.accept(p);
            return p.getExpressionVisit().getLastExpression();
        }
    }

    @Override
    public void visit(Select select) throws SqlVisitException {
        SelectDeParser<?> selectDeparser = new SelectDeParser(this, getVariable2Value());
        selectDeparser.deParse(select);
        lastExpression = selectDeparser.getCause();
    }

    public static Path<?> getColumnPath(Column column, Path<?> parent) {
        return Expressions.path(column.getEgressType(), parent, column.getColumnName());
    }

    public static RelationalPathBase<?> getTablePath(String schama, String table, String alias, boolean withAlias) {
        assert (table != null);
        // The path variable is the alias only when aliases are wanted and one exists; otherwise
        // the table name is reused. For example, table orders with alias o gives variable o when
        // withAlias is true, and variable orders when it is false or alias is null. The table name
        // itself is always passed on separately.
        if (!withAlias || (alias == null)) {
            alias = table;
        }
        return new RelationalPathBase<>(Object.class, PathMetadataFactory.forVariable(alias), schama, table);
    }

    public static RelationalPathBase<?> getTablePath(String schama, String table) {
        return getTablePath(schama, table, null, false);
    }


    public static RelationalPathBase<?> getTablePath(Table table, boolean withAlias) {
        // A null table yields null, which visit(AllTableColumns) relies on to emit a bare ALL.
        if (table == null) {
            return null;
        }
        return getTablePath(table.getSchemaName(), table.getName(), withAlias ? table.getTableAlias() : null, withAlias);
    }



    @Override
    public void visit(AllTableColumns allTableColumns) throws SqlVisitException {
        // The path is built without the alias, so its variable is the table's own name. A missing
        // table gives ALL with no argument, as for AllColumns.
        Path<?> table = getTablePath(allTableColumns.getTable(), false);
        lastExpression = table == null ? Expressions.simpleOperation(Object.class, SQLOps.ALL)
                : Expressions.simpleOperation(Object.class, SQLOps.ALL, table);
    }


    @Override
    public void visit(Column tableColumn) throws SqlVisitException {

        Table t1 = tableColumn.getTable();
        // A column with no table, or a table that reports isNull, becomes an unqualified path.
        // Otherwise it is qualified by the aliased table path, so a column of t with alias a is
        // pathed under a.
        Path<?> table = t1 == null || t1.isNull() ? null :
                getTablePath(t1, true);
        Class<?> egressClazz = tableColumn.getEgressType();
        String columnName = tableColumn.getColumnName();
        // The column's egress type becomes the Querydsl path type.
        lastExpression = table == null ? Expressions.path(egressClazz, columnName)
                : Expressions.path(egressClazz, table, columnName);
    }

    @Override
    public void visit(SelectExpressionItem selectExpressionItem) throws SqlVisitException {
        // The item's expression is converted first and captured before the alias is applied.
        // Without an alias name the bare expression is the result.
        selectExpressionItem.getExpression().accept(this);
        Expression<?> expr = getLastExpression();
        String alias = selectExpressionItem.getAliasName();
        lastExpression = alias == null ? expr : Expressions.as(expr, alias);
    }

    @Override
    public void visit(ExpressionList expressionList) throws SqlVisitException {
        // Element conversion and tuple building are done by SelectUtils, which receives this
        // visitor so nested elements share its state.
        setLastExpression(SelectUtils.toTuple(this,expressionList));
    }

    @Override
    public void visit(CaseExpression<?> caseExpression) throws SqlVisitException {
        Operator operator = caseExpression.getOps();
        com.telrito.jsqlparser.expression.Expression<?> switchExpression = caseExpression.getSwitchExpression();
        List<? extends WhenClause<?>> whenClauses = caseExpression.getWhenClauses();
        com.telrito.jsqlparser.expression.Expression<?> elseExpression = caseExpression.getElseExpression();

        // Searched CASE. CaseBuilder.when needs a Predicate, so a WHEN expression that converts to
        // a non-predicate is wrapped as `expr AND 1 = 1` to give it a Boolean type. When clauses
        // are chained in list order. The list must not be empty, because caseExpr stays null and
        // the assert only fires with -ea. A missing else expression becomes a null expression.
        if (operator == Ops.CASE) {
            assert switchExpression == null;
            CaseBuilder buider = new CaseBuilder();
            CaseBuilder.Cases caseExpr = null;
            for (WhenClause<?> whenClause : whenClauses) {
                Expression<?> whenExpression = converExpression(whenClause.getWhenExpression());
                if (!(whenExpression instanceof Predicate)) {
                    Predicate predicate = ExpressionUtils.predicate(Ops.AND,
                            whenExpression,
                            ExpressionUtils.predicate(Ops.EQ,
                                    ConstantImpl.create(1),
                                    ConstantImpl.create(1)));
                    whenExpression = predicate;
                }
                if (caseExpr == null) {
                    caseExpr = buider.when((Predicate) whenExpression)
                            .then(converExpression(whenClause.getThenExpression()));
                } else {
                    caseExpr = caseExpr
                            .when((Predicate) whenExpression)
                            .then(converExpression(whenClause.getThenExpression()));
                }
            }
            assert caseExpr != null;
            setLastExpression(caseExpr
                    .otherwise(elseExpression == null ? Expressions.nullExpression() : converExpression(elseExpression)));
        } else {
            // Simple CASE: the switch value is compared against each WHEN value. The first clause
            // starts the chain and the loop at index 1 appends the rest in order.
            assert switchExpression != null;
            assert !whenClauses.isEmpty();
            WhenClause<?> whenClause = whenClauses.get(0);
            Expression<?> expression = converExpression(switchExpression);
            SimpleExpression expr;
            // CaseForEqBuilder starts from a SimpleExpression. A managed alias proxy is unwrapped
            // with Alias.$, and any other non-simple expression is wrapped by asSimple.
            if (expression instanceof ManagedObject) {
                expr = Alias.$(expression);
            } else if (expression instanceof SimpleExpression<?>) {
                expr = (SimpleExpression<?>) expression;
            } else {
                expr = Expressions.asSimple(expression);
            }
            CaseForEqBuilder.Cases caseExpr = expr
                    .when(converExpression(whenClause.getWhenExpression()))
                    .then(converExpression(whenClause.getThenExpression()));
            for (int i = 1; i < whenClauses.size(); i++) {
                whenClause = whenClauses.get(i);
                caseExpr = caseExpr.when(converExpression(whenClause.getWhenExpression()))
                        .then(converExpression(whenClause.getThenExpression()));
            }
            setLastExpression(caseExpr
                    .otherwise(elseExpression == null ? Expressions.nullExpression() : converExpression(elseExpression)));

        }
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void visit(MultiExpressionList multiExprList) throws SqlVisitException {

        setLastExpression(SelectUtils.toTuple(this,(List)multiExprList.getExprList()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void visit(MultipleExpression<?> multipleExpression) throws SqlVisitException {
        // Children are converted in index order into a fixed array, so operand order matches the
        // parsed order.
        int size = multipleExpression.size();
        Expression[] exp = new Expression[size];
        for (int i = 0; i < size; i++) {
            exp[i] = converExpression(multipleExpression.getChild(i));
        }

        Operator operator = multipleExpression.getOps();
        Expression<?> r;
        // Boolean operators give a Predicate, usable in WHERE or as a searched-CASE condition
        // without the AND 1 = 1 wrapping. Other operators use the operator's own result type. For
        // example, an AND of three children becomes one Boolean operation with three operands.
        if (operator.getType() == Boolean.class) {
            r = Expressions.booleanOperation(operator, exp);
        } else {
            r = Expressions.operation(operator.getType(), operator, exp);
        }
        setLastExpression(r);
    }

    @Override
    public void visit(IntervalExpression iexpr) throws SqlVisitException {
        // Handled exactly like a generic operator node, using its operator and egress expression
        // list.
        visit((OperatorExpress<?>) iexpr);
    }

    @Override
    public void visit(JdbcNamedParameter jdbcNamedParameter) {
        // Named JDBC parameters cannot be converted; any statement containing one fails here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(UserVariable var) {
        // Bound variables become constants. Unbound ones become a path named after the variable,
        // paired with its SQL type when one is declared.
        String name = var.getVaribleName();
        Object result = null;
        String type = var.getSQLType();
        if ((variable2Value != null)
                && ((result = variable2Value.getVaribleValue(name, type)) != null)) {
            // A collection value expands into a list with one constant per element, so a variable
            // bound to [1, 2, 3] becomes list(1, 2, 3). visit(InExpression) then uses it as the IN
            // operand without wrapping it again.
            if (result instanceof Collection) {
                Collection<?> collection = (Collection<?>) result;
                Expression<?>[] r = new Expression[collection.size()];
                int i = 0;
                for (Object obj : collection) {
                    r[i++] = Expressions.constant(obj);
                }
                // An empty collection cannot form a list of zero operands, so the collection
                // itself becomes one constant.
                lastExpression = collection.isEmpty() ? Expressions.constant(collection) : Expressions.list(r);
            } else {
                lastExpression = Expressions.constant(result);
            }
        } else {
            Path<?> n1 = Expressions.path(Object.class, name);
            if (type != null) {
                Operator operator = PathType.PROPERTY;
                // The declared SQL type travels as a PROPERTY operation of (path, constant type).
                // visit(InExpression) also leaves this shape unwrapped.
                lastExpression = ExpressionUtils.operation(operator.getType(), operator, n1, Expressions.constant(type));
            } else {
                lastExpression = n1;
            }
        }
    }

    @Override
    public void visit(NumericBind bind){
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(KeepExpression aexpr) {
        // Only supported as the KEEP part of an analytic expression, where
        // visit(AnalyticExpression) reads it directly.
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(ValueListExpression valueList) throws SqlVisitException {
        // The inner list is converted with aliases enabled, the default of the one-argument
        // converExpression.
        lastExpression = converExpression(valueList.getExpressionList());
    }

    @Override
    public void visit(RowConstructor rowConstructor) throws SqlVisitException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(OracleHint hint){
        throw new UnsupportedOperationException();
    }


    @SuppressWarnings("unchecked")
    @Override
    public void visit(com.telrito.jsqlparser.expression.AnalyticExpression aExpress) throws SqlVisitException {
        Operator operator = aExpress.getOps();
        assert operator != com.telrito.dsl.sql.SQLOps.NOTSUPPORT;

        // Exactly one of winOp and withInGroupOp ends up set for every supported function, since
        // every other name throws in the switch.
        WindowOver<?> winOp = null;
        WithinGroup<?> withInGroupOp = null;
        Expression<?> opExpr = null;

        // The argument, offset and default value are each optional. An absent one stays null and
        // reaches the builder as null, as lead and lag do for offset and default.
        com.telrito.jsqlparser.expression.Expression<?> expression = aExpress.getExpression();
        if (expression != null) {
            opExpr = converExpression(expression);
        }

        Expression<?> offset = null;
        com.telrito.jsqlparser.expression.Expression<?> expression2 = aExpress.getOffset();
        if (expression2 != null) {
            offset = converExpression(expression2);
        }


        com.telrito.jsqlparser.expression.Expression<?> expression3 = aExpress.getDefaultValue();
        Expression<?> defaultValue = null;
        if (expression3 != null) {
            defaultValue = converExpression(expression3);
        }


        // The match ignores letter case, so SUM and sum both select the sum window builder.
        switch (aExpress.getFuncName().toLowerCase()) {
            case "sum": {
                assert (opExpr != null);
                winOp = SQLExpressions.sum(opExpr);
                break;
            }
            case "count": {
                // COUNT with no argument becomes count(). With DISTINCT and no argument it counts
                // distinct over the all-columns expression.
                if (opExpr == null) {
                    if (aExpress.isDistinct()) {
                        winOp = SQLExpressions.countDistinct(SQLExpressions.all);
                    } else {
                        winOp = SQLExpressions.count();
                    }
                } else {
                    if (aExpress.isDistinct()) {
                        winOp = SQLExpressions.countDistinct(opExpr);
                    } else {
                        winOp = SQLExpressions.count(opExpr);
                    }
                }
                break;
            }
            case "avg": {
                assert (opExpr != null);
                winOp = SQLExpressions.avg(opExpr);
                break;
            }
            case "min": {
                assert (opExpr != null);
                winOp = SQLExpressions.min(opExpr);
                break;
            }
            case "max": {
                assert (opExpr != null);
                winOp = SQLExpressions.max(opExpr);
                break;
            }
            case "lead": {
                assert (opExpr != null);
                winOp = SQLExpressions.lead(opExpr, offset, defaultValue);
                break;
            }
            case "lag": {
                assert (opExpr != null);
                winOp = SQLExpressions.lag(opExpr, offset, defaultValue);
                break;
            }
            case "row_number": {
                assert (opExpr == null);
                winOp = SQLExpressions.rowNumber();
                break;
            }
            case "rank": {
                winOp = SQLExpressions.rank();
                break;
            }
            case "dense_rank": {
                winOp = SQLExpressions.denseRank();
                break;
            }

            case "ntile": {
                // The bucket count is taken from the parsed literal rather than the converted
                // expression. The argument must therefore be an integer literal such as NTILE(4).
                assert (opExpr != null) && (expression instanceof LongValue);
                winOp = SQLExpressions.ntile(((LongValue) expression).getValue());
                break;
            }
            case "percentile_cont": {

                // Like ntile, the fraction is read from the parsed DoubleValue literal, for
                // example PERCENTILE_CONT(0.5), and produces a WITHIN GROUP form instead of a
                // window.
                assert (opExpr != null) && (expression instanceof DoubleValue);
                withInGroupOp = SQLExpressions.percentileCont(((DoubleValue) expression).getValue());
                break;
            }
            default: {
                throw new InvalidParameterException(aExpress.getFuncName());
            }
        }

        // Each ORDER BY element is run through the shared OrderByDeparser, and its last specifier
        // is read immediately, before the next element overwrites it. Position i in the array
        // matches element i.
        OrderSpecifier<?>[] lst = null;
        List<OrderByElement> orderByElements = aExpress.getOrderByElements();
        if ((orderByElements != null) && !orderByElements.isEmpty()) {
            lst = new OrderSpecifier<?>[orderByElements.size()];
            for (int i = 0; i < orderByElements.size(); i++) {
                OrderByElement orderBy = orderByElements.get(i);
                orderByVisitor.visit(orderBy);
                lst[i] = orderByVisitor.getLastOrderSpecifier();
            }
        }

        if (winOp != null) {
            KeepExpression keep = aExpress.getKeep();
            @SuppressWarnings("rawtypes")
            WindowFunction<?> winFunc;
            // KEEP FIRST or KEEP LAST is applied before over(), since over() is called on the keep
            // builder in that case.
            if (keep != null) {
                WindowFirstLast t;
                if (keep.isFirst())
                    t = winOp.keepFirst();
                else
                    t = winOp.keepLast();
                winFunc = t.over();
            } else {
                winFunc = winOp.over();
            }
            // The ORDER BY is attached to the window before the PARTITION BY.
            if (lst != null) {
                winFunc = winFunc.orderBy(lst);
            }

            Expression<?>[] partitionExpressions = null;
            ExpressionList partitionExpressionList = aExpress.getPartitionExpressionList();
            if (partitionExpressionList != null && !partitionExpressionList.getExpressions().isEmpty()) {
                List<com.telrito.jsqlparser.expression.Expression<?>> lsts = partitionExpressionList.getExpressions();
                partitionExpressions = new Expression<?>[lsts.size()];
                for (int i = 0; i < partitionExpressions.length; i++) {
                    partitionExpressions[i] = converExpression(lsts.get(i));
                }
            }

            // An absent or empty partition list leaves the window without PARTITION BY.
            if (partitionExpressions != null) {
                winFunc = winFunc.partitionBy(partitionExpressions);
            }

            lastExpression = winFunc;
        } else if (withInGroupOp != null) {
            WithinGroup.OrderBy orderBy = withInGroupOp.withinGroup();
            orderBy = orderBy.orderBy(lst);
            lastExpression = orderBy;
        }

    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void visit(FunctionBase<?> function) throws SqlVisitException {
        // The NOTSUPPORT assertion is only checked when assertions are enabled.
        Operator operator = function.getOps();
        assert operator != com.telrito.dsl.sql.SQLOps.NOTSUPPORT;

        Class<?> clazz = function.getClazz();
        // Arguments are converted before the branch is chosen, so they exist for the
        // user-function, COALESCE and generic branches alike.
        Expression<?>[] e = SelectUtils.sqlExprsToExpressions(this, function.getEgerssExpressionList());
        // A user function becomes a call by name with its declared class, or Object when none is
        // set.
        if (function.isUserFunction()) {
            lastExpression = SQLExpressions.relationalFunctionCall(
                    clazz == null ? Object.class : clazz,
                    function.getFuncName(), (Object[]) e);
        } else if (function instanceof UdtFunction) {
            // The wrapped function is converted by a recursive visit. Its result is then paired
            // with a tuple of one simple path per name from getAlissNames, under the UDT's own
            // operator and type.
            UdtFunction<?> udt = (UdtFunction<?>) function;
            visit(udt.getFunction());
            Expression f = lastExpression;
            List<String> names = udt.getAlissNames();
            List<Path<?>> lst = new ArrayList<>(names.size());
            for (String name : names) {
                lst.add(Expressions.simplePath(Object.class, name));
            }
            lastExpression = Expressions.operation(udt.getEgressType(),
                    udt.getOps(), f, ExpressionUtils.list(Tuple.class, lst));
        } else if (function.getOps() == Ops.COALESCE) {
            // COALESCE gets Querydsl's Coalesce node, typed by the operator, over the converted
            // arguments.
            Expression<? extends Comparable>[] e2 = (Expression<? extends Comparable>[]) e;
            lastExpression = new Coalesce(operator.getType(), e2);
        } else {
            // Any other function becomes a generic operation of its operator over the converted
            // arguments, typed by the operator's result type.
            lastExpression = ExpressionUtils.operation(operator.getType(), operator, e);
        }
    }


    @Override
    public void visit(InExpression inExpression) throws SqlVisitException {
        Operator operator = inExpression.getOps();


        // Both operands are converted before the operation is built. Left is index 0 and right is
        // index 1.
        Expression<?>[] es = new Expression[2];

        es[0] = converExpression(inExpression.getLeftExpression());
        es[1] = converExpression(inExpression.getRightExpression());

        // The right side is left as it is when it already denotes a set of values: a SINGLETON,
        // LIST or PROPERTY operation, a path, or a subquery. Anything else, such as a single
        // constant 5, is wrapped as a one-element list, so x IN 5 becomes x IN (5).
        boolean change = false;
        if (es[1] instanceof Operation) {
            Operator o = ((Operation<?>)es[1]).getOperator();
            if((o != Ops.SINGLETON) && (o!=Ops.LIST) && (o != PathType.PROPERTY)){
                change = true;
            }
        }else if (!(es[1] instanceof Path<?>) &&!(es[1] instanceof SQLQuery<?>)){
            change = true;
        }

        if(change){
            es[1] = ExpressionUtils.list(es[1].getType(), es[1]);
        }
        // The operator comes from the parsed node, so IN and its negated form share this path.
        lastExpression = ExpressionUtils.operation(operator.getType(), operator, es);
    }

    @Override
    public void visit(AllColumns allColumns) {
        lastExpression = SQLExpressions.all;
    }

    @Override
    public void visit(OperatorExpress<?> function) throws SqlVisitException {
        Operator operator = function.getOps();

        // Operands are converted through SelectUtils in list order, and the result type is the
        // operator's declared type.
        lastExpression = ExpressionUtils.operation(
                operator.getType(),
                operator,
                SelectUtils.sqlExprsToExpressions(this,function.getEgerssExpressionList()));
    }

    @Override
    public void visit(ConstantExpressionImpl<?> constValue) throws SqlVisitException {
        // The constant holds the parsed value object as it stands.
        lastExpression = ConstantImpl.create(constValue.getValue());
    }


    @Override
    public void visit(Between between) throws SqlVisitException {
        // A three-operand Boolean operation in the order value, low bound, high bound. The
        // operator comes from the node.
        lastExpression = ExpressionUtils.operation(Boolean.class, between.getOps(),
                converExpression(between.getLeftExpression()),
                converExpression(between.getBetweenExpressionStart()),
                converExpression(between.getBetweenExpressionEnd()));
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    @Override
    public void visit(CastExpression<?> castExpression) throws SqlVisitException {
        // The cast target is built as a lower-case type name plus its arguments, using
        // PlainSelect.getStringList with both flags true. Up to two arguments are all kept, as in
        // decimal with 10 and 2.
        String dataType = null;
        ColDataType colDataType = castExpression.getType();
        if (colDataType.getArgumentsList() != null) {
            if (colDataType.getArgumentsList().size() <= 2) {
                dataType = colDataType.getDataType().toLowerCase() + PlainSelect.getStringList(colDataType.getArgumentsList(), true, true);
            } else if (colDataType.getArgumentsList().size() == 3) {
                // With three arguments the first is dropped and only the second and third are
                // appended.
                List<Integer> argumentList = new ArrayList<Integer>();
                argumentList.add(colDataType.getArgumentsList().get(1));
                argumentList.add(colDataType.getArgumentsList().get(2));
                dataType = colDataType.getDataType().toLowerCase() + PlainSelect.getStringList(argumentList, true, true);
            } else {
                dataType = colDataType.getDataType().toLowerCase();
            }
        } else {
            dataType = colDataType.getDataType().toLowerCase();
        }

        //Simple Validate
        getConfiguration().getTemplates().getTypeNameForCode(SQLColumnUtils.getSQLType(dataType, false));

        // The cast target travels as a string constant next to the converted operand, typed by
        // SQLOps.CAST.
        lastExpression = ExpressionUtils.operation(SQLOps.CAST.getType(), SQLOps.CAST,
                converExpression(castExpression.getExpression()),
                ConstantImpl.create(dataType));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void visit(DateTimeLiteralExpression dateTimeExpression) throws SqlVisitException {
        // The literal's type converts the raw literal value, and the value it yields becomes a
        // plain constant.
        lastExpression =  ConstantImpl.create(
                dateTimeExpression.getType().from(dateTimeExpression.getValue()).getValue());
    }

    @Override
    public void visit(DefaultValue defaultExpression) throws SqlVisitException {
        // DEFAULT maps to the project's own default-value expression, not to a constant.
        lastExpression = com.telrito.dsl.core.types.dsl.Expressions.defaultValue();
    }


}
