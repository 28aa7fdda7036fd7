/*
 * Runs the insert, truncate, update, delete, call and load-data clauses against a PERSON table in
 * an in-memory H2 database, and renders Hive insert text without a connection. setUp creates
 * PERSON before each test and tearDown drops it and closes the connection, so every test starts
 * from an empty table. Results are checked through the clauses' return values, a raw count query
 * and SQLQuery fetches.
 */
package com.telrito.dsl.sql.dml;

import static org.junit.Assert.assertEquals;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.H2Templates;
import com.telrito.dsl.sql.HiveSQLTemplates;
import com.telrito.dsl.sql.QPerson;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.ddl.SQLCreateViewCause;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLDmlClausesTest {

    private Connection conn;
    private final Configuration h2 = new Configuration(new H2Templates());
    private final QPerson person = new QPerson("PERSON");

    @Before
    public void setUp() throws Exception {
        // The kept "dml" database outlives each connection, so tearDown must drop PERSON or the
        // next setUp's create would find it already present.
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts rows with plain JDBC, independent of the clauses under test.
     */
    private long count() throws Exception {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select count(*) from PERSON")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    public void insertTruncateAndOverwriteOnH2() throws Exception {
        // execute returns the number of rows inserted, 1 for a single values row.
        assertEquals(1, new SQLInsertClause(conn, h2, person).columns(person.id, person.name).values(1, "a").execute());
        new SQLInsertClause(conn, h2, person).columns(person.id, person.name).values(2, "b").execute();
        assertEquals(2, count());
        // without overwrite in the templates, overwrite empties the table first
        new SQLInsertClause(conn, h2, true, person).columns(person.id, person.name).values(3, "c").execute();
        // Two rows were present, overwrite emptied the table, then one row was added, giving 1.
        assertEquals(1, count());

        SQLTruncateTableCause truncate = new SQLTruncateTableCause(conn, h2, "PERSON");
        assertEquals("TRUNCATE TABLE PERSON", truncate.getSQL());
        truncate.execute();
        assertEquals(0, count());
    }

    @Test
    public void hiveInsertOverwriteWithPartition() {
        Configuration hive = new Configuration(new HiveSQLTemplates());
        // A null connection is enough here because the clause only builds SQL text and is never
        // executed.
        SQLInsertClause insert = new SQLInsertClause((Connection) null, hive, true, person)
                .patition(person.dt, Expressions.constant("2024-01-02"))
                .columns(person.id, person.name).values(1, "a");
        // getSQL returns one entry per statement; this insert has one row, so entry 0 holds it.
        String sql = insert.getSQL().get(0).getSQL();
        assertEquals("insert overwrite table PERSON partition (dt = ?) (id, name)\nvalues (?, ?)", sql.trim());
        // Three bindings: the partition value "2024-01-02", then 1 and "a" for id and name.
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
        // With the literal constant the rendered call reads abs(-5) rather than a placeholder.
        assertEquals("call abs(-5)", call.getSQL());
        assertEquals(0, call.execute());
    }

    /** A batch that sets a column from a subquery keeps that subquery. */
    @Test
    public void batchedUpdateFromSubquery() throws Exception {
        new SQLInsertClause(conn, h2, person).columns(person.id, person.name).values(1, "a").execute();
        new SQLInsertClause(conn, h2, person).columns(person.id, person.name).values(2, "b").execute();
        SQLUpdateClause update = new SQLUpdateClause(conn, h2, person);
        // Row 1's NAME is set to the NAME selected for id 2, which is "b"; addBatch queues this
        // update and execute runs the queued batch.
        update.set(Arrays.asList(person.name), new SQLQuery<Void>(h2).select(person.name).from(person).where(person.id.eq(2)))
                .where(person.id.eq(1)).addBatch();
        update.execute();
        // Ordered by id: row 1 now reads "b" from the subquery and row 2 keeps its own "b".
        assertEquals(Arrays.asList("b", "b"),
                new SQLQuery<Void>(conn, h2).select(person.name).from(person).orderBy(person.id.asc()).fetch());
    }

    /** ARCH.PERSON beside PUBLIC.PERSON: each statement works on ARCH and leaves PUBLIC as it was. */
    @Test
    public void tableWithSchemaInEveryStatement() throws Exception {
        // This PUBLIC row "p" is written before ARCH exists and checked at the end to show that no
        // ARCH statement touched it.
        new SQLInsertClause(conn, h2, person).columns(person.id, person.name).values(5, "p").execute();
        try (Statement st = conn.createStatement()) {
            st.execute("create schema ARCH");
            st.execute("create table ARCH.PERSON (ID int, NAME varchar(20))");
        }
        try {
            // ARCH.PERSON has only ID and NAME, so only the id and name paths of this QPerson are
            // used against it.
            QPerson arch = new QPerson("ARCH", "PERSON");
            new SQLInsertClause(conn, h2, arch).columns(arch.id, arch.name).values(1, "a").execute();
            new SQLInsertClause(conn, h2, arch).columns(arch.id, arch.name).values(2, "b").execute();
            new SQLUpdateClause(conn, h2, arch).set(arch.name, "c").where(arch.id.eq(2)).execute();
            new SQLDeleteClause(conn, h2, arch).where(arch.id.eq(1)).execute();
            // Rows 1 and 2 were inserted, 2 renamed to "c" and 1 deleted, leaving only "c".
            assertEquals(Arrays.asList("c"), new SQLQuery<Void>(conn, h2).select(arch.name).from(arch).fetch());

            // The view lives in the default schema but selects from ARCH.PERSON, so reading "c"
            // back through an unqualified V_ARCH shows the view text kept the schema.
            SQLCreateViewCause view = new SQLCreateViewCause(conn, h2, null, "V_ARCH");
            view.setQuery(new SQLQuery<Void>(h2).select(arch.name).from(arch));
            view.execute();
            QPerson v = new QPerson("V_ARCH");
            assertEquals(Arrays.asList("c"), new SQLQuery<Void>(conn, h2).select(v.name).from(v).fetch());

            File csv = tmp.newFile("arch.csv");
            Files.write(csv.toPath(), "8,d\n".getBytes(StandardCharsets.UTF_8));
            // The CSV line "8,d" fills ID and NAME, and overwrite clears the existing "c" row
            // first, so only "d" remains.
            new SQLLoadDataClause(conn, h2).into(arch).filepath(csv.getPath()).overwrite().execute();
            assertEquals(Arrays.asList("d"), new SQLQuery<Void>(conn, h2).select(arch.name).from(arch).fetch());
            assertEquals(Arrays.asList("p"), new SQLQuery<Void>(conn, h2).select(person.name).from(person).fetch());
        } finally {
            // The view goes first because it reads from ARCH.PERSON, then the table, then the
            // now-empty schema; this runs even after a failed assertion so the kept database stays
            // reusable.
            try (Statement st = conn.createStatement()) {
                st.execute("drop view if exists V_ARCH");
                st.execute("drop table ARCH.PERSON");
                st.execute("drop schema ARCH");
            }
        }
    }
}
