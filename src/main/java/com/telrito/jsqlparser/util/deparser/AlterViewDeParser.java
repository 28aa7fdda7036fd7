/*
 * Turns a parsed ALTER VIEW into an SQLAlterViewCause. deParse copies the view's schema and name,
 * the check option, the column names and the select body, converted by the shared SelectDeParser.
 * getSQLs then returns the clause's single SQL string, and excute runs it. Both require deParse to
 * have run first.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.ddl.SQLAlterViewCause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.create.view.AlterView;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class AlterViewDeParser extends AbsStateDeparser<AlterView, SQLAlterViewCause> {

    public AlterViewDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public AlterViewDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(AlterView createView) throws SqlVisitException {
        Table view = createView.getView();

        SQLAlterViewCause cause = new SQLAlterViewCause(conn, getConfiguration(),
                view.getSchemaName(), view.getName());

        cause.setCheckOption(createView.getCheckOption());

        // The cast needs the expression visitor's select visitor to be a SelectDeParser, which the
        // configuration-based constructor provides.
        SelectDeParser<?> selectVisit = (SelectDeParser<?>) this.expressionVisit.getSelectVisitor();
        cause.setQuery(selectVisit.getSubQuery(createView.getSelectBody()));

        cause.setColumnNames(createView.getColumnNames());

        this.cause = cause;
    }

    @Override
    public Long excute() {
        assert cause != null;
        return cause.execute();
    }

    @Override
    public List<String> getSQLs() {
        assert cause != null;
        // An ALTER VIEW yields exactly one statement, so the list has a single element.
        List<String> sqList = new ArrayList<>(1);
        sqList.add(cause.getSQL());
        return sqList;
    }
}
