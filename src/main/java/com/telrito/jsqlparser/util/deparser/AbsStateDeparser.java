/*
 * Base for the statement de-parsers: each subclass's deParse turns a parsed statement into a
 * clause object stored in cause, and getSQLs and excute then read or run that clause. Shared state
 * is the optional JDBC connection, the Variable2Value holder of parameters and the callback, and
 * the ExpressionDeParser that converts expressions and supplies the configuration. The convenience
 * constructors end in one that builds an ExpressionDeParser around a new SelectDeParser on the
 * same connection, configuration and Variable2Value. deParse must run before getCause, getSQLs or
 * excute has anything to work on.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;
import com.telrito.jsqlparser.statement.Statement;

import java.sql.Connection;
import java.util.Map;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

public abstract class AbsStateDeparser<T extends Statement, C extends StatementClause<C>> implements StatDeparser<T, C> {
    @Nullable
    protected Connection conn; // 可以为空

    /**
     * Stays null until a subclass's deParse assigns the built clause; getCause returns it as is.
     */
    protected C cause = null;

    /**
     * Never null: the constructor substitutes Variable2Value.defaultValue() when given null, and
     * the setters copy into this instance instead of replacing it.
     */
    private final Variable2Value variable2Value;//存放参数以及回调

    protected ExpressionDeParser expressionVisit;

    /**
     * A null argument falls back to the default holder; only its map and callback are copied into
     * the held instance.
     */
    public void setVariable2Value(Variable2Value v) {
        if (v == null) v = Variable2Value.defaultValue();
        this.setMapParam(v.getMapParam());
        this.setCallBack(v.getCallBack());
    }

    public final void setConnection(Connection c) {
        this.conn = c;
    }

    /**
     * Calls reset on the held instance before copying from v.
     */
    public void resetVariable2Value(Variable2Value v) {
        variable2Value.reset();
        this.setVariable2Value(v);
    }

    public Map<String, Object> getMapParam() {
        return variable2Value.getMapParam();
    }

    public void setMapParam(Map<String, Object> mapParam) {
        this.variable2Value.setMapParam(mapParam);
    }

    public BiFunction<String, String, Object> getCallBack() {
        return variable2Value.getCallBack();
    }

    public void setCallBack(BiFunction<String, String, Object> callBack) {
        variable2Value.setCallBack(callBack);
    }

    public ExpressionDeParser getExpressionVisit() {
        return expressionVisit;
    }

    public void setExpressionVisit(ExpressionDeParser expressionVisit) {
        this.expressionVisit = expressionVisit;
    }

    public Variable2Value getVariable2Value() {
        return variable2Value;
    }

    /**
     * The connection may be null; this constructor leaves expressionVisit unset, so
     * getConfiguration needs setExpressionVisit first.
     */
    protected AbsStateDeparser(Connection conn, Variable2Value v) {
        this.conn = conn;
        this.variable2Value = v == null ? Variable2Value.defaultValue() : v;
    }

    public AbsStateDeparser(Connection conn, ExpressionDeParser expressionVisit, Variable2Value v) {
        this(conn, v);
        this.expressionVisit = expressionVisit;
    }


    public AbsStateDeparser(Connection conn, Configuration configuration, Variable2Value v) {
        // The expression visitor built here wraps a SelectDeParser sharing this de-parser's
        // connection, configuration and Variable2Value.
        this(conn, new ExpressionDeParser(new SelectDeParser(conn, configuration, v)), v);
    }

    public AbsStateDeparser(Configuration configuration, Variable2Value v) {
        this(null, configuration, v);
    }

    public AbsStateDeparser(Variable2Value v) {
        this(null, Configuration.Default(), v);
    }

    public final Connection getConn() {
        return conn;
    }

    /**
     * Read from the expression visitor, so it throws NullPointerException while expressionVisit is
     * null.
     */
    public final Configuration getConfiguration() {
        return this.expressionVisit.getConfiguration();
    }

    @Override
    public final C getCause() {
        return this.cause;
    }

    @Override
    public String toString() {
        return this.getSQL();
    }
}
