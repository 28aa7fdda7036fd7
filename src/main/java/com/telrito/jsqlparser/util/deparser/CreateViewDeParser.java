/*
 * Turns a parsed CREATE VIEW into an SQLCreateViewCause. deParse copies the view's schema and
 * name, check option, OR REPLACE flag, temporary flag and column names, and converts the select
 * body with the shared SelectDeParser. excute runs the clause and getSQLs returns its single SQL
 * string; both need deParse first.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.ddl.SQLCreateViewCause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.create.view.CreateView;
import com.telrito.jsqlparser.statement.create.view.TemporaryOption;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class CreateViewDeParser extends AbsStateDeparser<CreateView, SQLCreateViewCause> {

    public CreateViewDeParser(Connection conn, Configuration configuration, Variable2Value v) {
        super(conn, configuration, v);
    }

    public CreateViewDeParser(Variable2Value v) {
        super(v);
    }

    @Override
    public void deParse(CreateView createView) throws SqlVisitException {
        Configuration configuration = this.getConfiguration();
        Table view = createView.getView();
        SQLCreateViewCause cause = new SQLCreateViewCause(conn, configuration,
                view.getSchemaName(), view.getName());

        cause.setCheckOption(createView.getCheckOption());
        cause.setOrReplace(createView.isOrReplace());
        // Any temporary option other than NONE marks the view as temporary.
        cause.setTemp(createView.getTemporary() != TemporaryOption.NONE);

        // The cast needs the select visitor to be a SelectDeParser, which the configuration-based
        // constructors build.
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
        List<String> sqList = new ArrayList<>(1);
        sqList.add(cause.getSQL());
        return sqList;
    }
}
