/*
 * Tests query composition against an in-memory H2 database and checks rendered SQL text.
 * Sub-queries built without a connection are combined through doUnion into one query that holds
 * the connection and is then fetched. A view is created from another connection-less query,
 * counted with plain JDBC, then dropped twice. A separate serializer check renders a window
 * function with literals inlined.
 */
package com.telrito.dsl.sql;

import static org.junit.Assert.assertEquals;

import com.mysema.commons.lang.Pair;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.telrito.dsl.sql.ddl.SQLCreateViewCause;
import com.telrito.dsl.sql.ddl.SQLDropClause;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SQLQueryTest {

    private final Configuration h2 = new Configuration(new H2Templates());
    private final QPerson t = new QPerson("T");
    private final QPerson u = new QPerson("U");

    @Test
    public void unionIntersectViewAndDropOnH2() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the "query" database alive after this connection closes, so T
        // and U remain for the rest of the JVM's life.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:query;DB_CLOSE_DELAY=-1", "sa", "")) {
            try (Statement st = conn.createStatement()) {
                st.execute("create table T (ID int, NAME varchar(10), TS timestamp, DT varchar(10))");
                st.execute("create table U (ID int, NAME varchar(10), TS timestamp, DT varchar(10))");
                st.execute("insert into T (ID) values (1), (2), (3)");
                st.execute("insert into U (ID) values (2), (3), (4)");
            }
            // The assertion expects T{1,2,3} intersect U{2,3,4} = {2,3}, then except the T row
            // with id 3, leaving {2}.
            List<Pair<SQLUnionType, SubQueryExpression<?>>> branches = Arrays.asList(
                    Pair.of(SQLUnionType.UNION, new SQLQuery<Void>(h2).select(t.id).from(t)),
                    Pair.of(SQLUnionType.INTERSECT, new SQLQuery<Void>(h2).select(u.id).from(u)),
                    Pair.of(SQLUnionType.EXCEPT, new SQLQuery<Void>(h2).select(t.id).from(t).where(t.id.eq(3))));
            // Only this outer query gets the connection; the branches above carry just the
            // configuration because they are rendered into its SQL rather than run alone.
            SQLQuery<Integer> query = new SQLQuery<Integer>(conn, h2);
            query.doUnion(branches);
            assertEquals(Arrays.asList(2), query.fetch());
            assertEquals(true, query.hasUnion());

            SQLCreateViewCause view = new SQLCreateViewCause(conn, h2, null, "V");
            // With or-replace set, the create succeeds even if a view V is already present in the
            // kept database.
            view.setOrReplace(true);
            view.setQuery(new SQLQuery<Void>(h2).select(t.id).from(t).where(t.id.gt(1)));
            view.execute();
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select count(*) from V")) {
                rs.next();
                // T rows with ID greater than 1 are 2 and 3, so the view holds 2 rows.
                assertEquals(2, rs.getInt(1));
            }
            // The view reuses QPerson only for its name, so the drop clause renders a plain
            // unqualified V.
            SQLDropClause drop = new SQLDropClause("view", conn, h2, new QPerson("V"));
            drop.setIfExists(true);
            assertEquals("drop view if exists V", drop.getSQL());
            drop.execute();
            // The second drop runs when V is already gone and must not fail, which the "if exists"
            // form provides.
            drop.execute();
        }
    }

    @Test
    public void leadWithOffsetAndDefault() {
        NumberPath<Integer> id = Expressions.numberPath(Integer.class, "id");
        SQLSerializer serializer = new SQLSerializer(h2);
        // Literals put the constants 2 and 0 into the text, where the expected string would
        // otherwise have ? placeholders.
        serializer.setUseLiterals(true);
        serializer.handle(SQLExpressions.lead(id, Expressions.constant(2), Expressions.constant(0)).over().orderBy(id));
        assertEquals("lead(id, 2, 0) over (order by id asc)", serializer.toString());
    }
}
