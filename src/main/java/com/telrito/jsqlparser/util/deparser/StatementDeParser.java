/*
 * Dispatches a parsed statement through the visitor callbacks to a converter built for its type,
 * runs that converter and keeps it as the current parser. Every converter receives the same
 * connection, configuration and variable holder. Parameter values set on this object later
 * therefore reach converters that keep that holder. getSQL, getSQLs, getParser and
 * getStatementClause all read whichever converter the last visit produced, so a visit must come
 * first. A Statements batch also collects each statement's converter into a list, in order.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.Statements;
import com.telrito.jsqlparser.statement.alter.Alter;
import com.telrito.jsqlparser.statement.create.index.CreateIndex;
import com.telrito.jsqlparser.statement.create.table.CreateTable;
import com.telrito.jsqlparser.statement.create.view.AlterView;
import com.telrito.jsqlparser.statement.create.view.CreateView;
import com.telrito.jsqlparser.statement.delete.Delete;
import com.telrito.jsqlparser.statement.drop.Drop;
import com.telrito.jsqlparser.statement.execute.Execute;
import com.telrito.jsqlparser.statement.extenal.LoadData;
import com.telrito.jsqlparser.statement.insert.Insert;
import com.telrito.jsqlparser.statement.merge.Merge;
import com.telrito.jsqlparser.statement.replace.Replace;
import com.telrito.jsqlparser.statement.select.Select;
import com.telrito.jsqlparser.statement.truncate.Truncate;
import com.telrito.jsqlparser.statement.update.Update;
import com.telrito.jsqlparser.statement.upsert.Upsert;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class StatementDeParser implements StatementVisitor {

    protected Connection conn ;
    protected Configuration configuration ;
    /**
     * Converter built by the latest visit. It is null until one runs, so getSQL and
     * getStatementClause throw NullPointerException before any visit.
     */
    private AbsStateDeparser parser ;
    /**
     * Holder passed to each converter. It is never replaced, only mutated by the setters below, so
     * references already handed out stay current.
     */
    private final Variable2Value proxy ;

    /**
     * Filled only by visit(Statements); it stays null when a single statement was visited instead.
     */
    private List<StatDeparser<?, ?>> statementsResult = null;

    public StatementDeParser(Connection conn, Configuration configuration){
        this(conn ,configuration, null);
    }

    public StatementDeParser(Connection conn, Configuration configuration, Variable2Value variable2Value) {
        this.conn = conn;
        this.configuration = configuration;
        // A null holder is replaced by a fresh empty one, so proxy is never null.
        this.proxy = variable2Value == null ? new Variable2Value() : variable2Value ;
    }

    public StatementDeParser() {
        // Delegates to the holder constructor with null, which gives no connection,
        // Configuration.Default() and a fresh empty holder.
        this(null);
    }

    public StatementDeParser(Variable2Value variable2Value) {
        this(null , Configuration.Default(), variable2Value);
    }

    public Variable2Value getVariable2Value() {
        return proxy;
    }

    public void setVariable2Value(Variable2Value v) {
        // Copies the given holder's map and callback into proxy rather than adopting the instance;
        // v must not be null.
        setMapParam(v.getMapParam());
        setCallBack(v.getCallBack());
    }

    /**
     * Clears map and callback on the shared proxy, which every deparser holding it will see, then
     * takes those of the given holder, if any.
     */
    public void resetVariable2Value(Variable2Value v){
        proxy.reset();
        if (v != null) setVariable2Value(v);
    }

    public Map<String, Object> getMapParam() {
        return proxy.getMapParam();
    }

    public void setMapParam(Map<String, Object> mapParam) {
        proxy.setMapParam(mapParam);
    }

    public BiFunction<String, String, Object> getCallBack() {
        return proxy.getCallBack();
    }

    public void setCallBack(BiFunction<String, String, Object> callBack) {
        proxy.setCallBack(callBack);
    }

    @Override
    public void visit(CreateIndex createIndex) throws SqlVisitException {
        // Each visit follows this pattern: build the converter for the statement type with the
        // shared state, store it in parser, then convert. If deParse throws, parser still refers
        // to that converter.
        parser = new CreateIndexDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(createIndex);
    }

    @Override
    public void visit(CreateTable createTable) throws SqlVisitException {
        parser = new CreateTableDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(createTable);
    }

    @Override
    public void visit(CreateView createView) throws SqlVisitException {
        parser = new CreateViewDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(createView);
    }

    @Override
    public void visit(AlterView alterView) throws SqlVisitException {
        parser = new AlterViewDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(alterView);
    }

    @Override
    public void visit(Delete delete) throws SqlVisitException {
        parser = new DeleteDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(delete);
    }

    @Override
    public void visit(Drop drop) throws SqlVisitException {
        parser = new DropDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(drop);
    }

    @Override
    public void visit(Insert insert) throws SqlVisitException {
        parser = new InsertDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(insert);
    }

    @Override
    public void visit(Replace replace) throws SqlVisitException {
        parser = new ReplaceDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(replace);
    }

    @Override
    public void visit(Select select) throws SqlVisitException {
        parser = new SelectDeParser(conn, configuration, getVariable2Value());
        parser.deParse(select);
    }

    @Override
    public void visit(Truncate truncate) throws SqlVisitException {
        parser = new TruncateDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(truncate);
    }

    @Override
    public void visit(Update update) throws SqlVisitException {
        parser = new UpdateDeParser(conn, configuration, getVariable2Value()) ;
        parser.deParse(update);
    }

    public List<StatDeparser<?, ?>> getStatementsResult() throws SqlVisitException {
        return statementsResult;
    }

    public String getSQL() throws SqlVisitException {
        // Delegates to the current converter, whose default returns its first rendered statement.
        return parser.getSQL();
    }

    public List<String> getSQLs() throws SqlVisitException {
        return parser.getSQLs();
    }

    @Override
    public void visit(Alter alter) throws SqlVisitException {
        parser = new AlterDeParser(conn, configuration, getVariable2Value());
        parser.deParse(alter);
    }

    @Override
    public void visit(Statements stmts) throws SqlVisitException {
        // A new list is made per batch, so converters from an earlier batch are not mixed in.
        statementsResult = new ArrayList<>() ;
        for(Statement stmt : stmts.getStatements()) {
            // Cleared before each visit so that a statement whose visit assigns no converter does
            // not re-add the previous statement's converter.
            parser = null ;
            stmt.accept(this);
            // After the loop, parser still holds the last statement's converter, so getSQL then
            // reports only that statement.
            if(parser != null) {
                statementsResult.add(parser);
            }
        }
    }

    @Override
    public void visit(Execute execute) throws SqlVisitException {
        parser = new ExecuteDeParser(conn, configuration, getVariable2Value());
        parser.deParse(execute);
    }

    @Override
    public void visit(Merge merge) throws SqlVisitException {
        // Merge statements are not converted. Inside a batch this exception aborts the whole
        // visit(Statements).
        throw new UnsupportedOperationException() ;
    }

    @Override
    public void visit(Upsert upsert) throws SqlVisitException {
        // UpsertDeParser throws in deParse for every upsert, so this visit always ends in
        // UnsupportedOperationException.
        parser = new UpsertDeParser(conn, configuration, getVariable2Value());
        parser.deParse(upsert);
    }

    public StatDeparser getParser() {
        return parser ;
    }

    public StatementClause<?> getStatementClause()
    {
        // Returns the clause built by the last visit, which excute on the same converter runs.
        return parser.getCause() ;
    }

    @Override
    public void visit(LoadData laodData) throws SqlVisitException {
        parser = new LoadDataDeParser(conn, configuration, getVariable2Value());
        parser.deParse(laodData);
    }
}
