/*
 * Declares one visit overload per statement kind, from delete through load data, including one for
 * a Statements value, so a visitor passed to Statement.accept can handle each kind separately. An
 * implementing class must provide all seventeen overloads. StatementDeParser is one such visitor,
 * and Statement.getDefaultSQL uses it to turn a statement back into SQL.
 */
package com.telrito.jsqlparser.statement;

import com.telrito.jsqlparser.SqlVisitException;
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

public interface StatementVisitor {
    /**
     * Every overload declares the checked SqlVisitException, so any visit can abort and the
     * failure propagates to whoever called accept.
     */
    void visit(Delete delete) throws SqlVisitException;

    void visit(Update update) throws SqlVisitException;

    void visit(Insert insert) throws SqlVisitException;

    void visit(Replace replace) throws SqlVisitException;

    void visit(Drop drop) throws SqlVisitException;

    void visit(Truncate truncate) throws SqlVisitException;

    void visit(CreateIndex createIndex) throws SqlVisitException;

    void visit(CreateTable createTable) throws SqlVisitException;

    void visit(CreateView createView) throws SqlVisitException;

    void visit(AlterView alterView) throws SqlVisitException;

    void visit(Alter alter) throws SqlVisitException;

    void visit(Statements stmts) throws SqlVisitException;

    void visit(Execute execute) throws SqlVisitException;

    void visit(Merge merge) throws SqlVisitException;

    void visit(Select select) throws SqlVisitException;

    void visit(Upsert upsert) throws SqlVisitException;

    void visit(LoadData loadData) throws SqlVisitException;
}
