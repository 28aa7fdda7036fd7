package com.telrito.dsl.sql.dml;

import static org.junit.Assert.assertEquals;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.H2Templates;
import com.telrito.dsl.sql.HiveSQLTemplates;
import com.telrito.dsl.sql.QPerson;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLDmlClausesTest {

    private Connection conn;
    private final Configuration h2 = new Configuration(new H2Templates());
    private final QPerson person = new QPerson("PERSON");

    @Before
    public void setUp() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:dml;DB_CLOSE_DELAY=-1", "sa", "");
        try (Statement st = conn.createStatement()) {
            st.execute("create table PERSON (ID int, NAME varchar(20), TS timestamp, DT varchar(10))");
        }
    }

    @After
    public void tearDown() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("drop table PERSON");
        }
        conn.close();
    }

    private long count() throws Exception {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select count(*) from PERSON")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    public void insertTruncateAndOverwriteOnH2() throws Exception {
        assertEquals(1, new SQLInsertClause(conn, h2, person).columns(person.id, person.name).values(1, "a").execute());
        new SQLInsertClause(conn, h2, person).columns(person.id, person.name).values(2, "b").execute();
        assertEquals(2, count());
        // without overwrite in the templates, overwrite empties the table first
        new SQLInsertClause(conn, h2, true, person).columns(person.id, person.name).values(3, "c").execute();
        assertEquals(1, count());

        SQLTruncateTableCause truncate = new SQLTruncateTableCause(conn, h2, "PERSON");
        assertEquals("TRUNCATE TABLE PERSON", truncate.getSQL());
        truncate.execute();
        assertEquals(0, count());
    }

    @Test
    public void hiveInsertOverwriteWithPartition() {
        Configuration hive = new Configuration(new HiveSQLTemplates());
        SQLInsertClause insert = new SQLInsertClause((Connection) null, hive, true, person)
                .patition(person.dt, Expressions.constant("2024-01-02"))
                .columns(person.id, person.name).values(1, "a");
        String sql = insert.getSQL().get(0).getSQL();
        assertEquals("insert overwrite table PERSON partition (dt = ?) (id, name)\nvalues (?, ?)", sql.trim());
        assertEquals(3, insert.getSQL().get(0).getNullFriendlyBindings().size());

        // a dynamic partition names the column only; no overwrite gives "insert into table"
        String dynamic = new SQLInsertClause((Connection) null, hive, person).patition(person.dt, null)
                .columns(person.id).values(1).getSQL().get(0).getSQL();
        assertEquals("insert into table PERSON partition (dt) (id)\nvalues (?)", dynamic.trim());
    }

    @Test
    public void executeCallsRoutine() throws Exception {
        SQLExcuteCause call = new SQLExcuteCause(conn, h2);
        call.setExcuteName("abs");
        call.setAttrs(new Expression<?>[] {Expressions.constant(-5)});
        call.setQuery(true);
        assertEquals("call abs(-5)", call.getSQL());
        assertEquals(0, call.execute());
    }
}
