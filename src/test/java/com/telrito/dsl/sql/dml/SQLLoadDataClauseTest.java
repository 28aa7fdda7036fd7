/*
 * Tests moving rows between text files and tables. Store2Stream writes delimited lines, and
 * SQLLoadDataClause reads a file back into H2 and returns the row count. LoadFromStream is driven
 * directly through hasNext and next to check line-end handling across reads and escaping of
 * separator characters. The last test renders a Hive load statement with no connection.
 */
package com.telrito.dsl.sql.dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.core.types.Ops;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.H2Templates;
import com.telrito.dsl.sql.HiveSQLTemplates;
import com.telrito.dsl.sql.QPerson;
import com.telrito.dsl.sql.dml.loadStore.LoadFromStream;
import com.telrito.dsl.sql.dml.loadStore.Store2Stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLLoadDataClauseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final QPerson person = new QPerson("PERSON");

    @Test
    public void storedFileLoadsIntoH2() throws Exception {
        File file = tmp.newFile("person.txt");
        try (Store2Stream out = new Store2Stream(new FileOutputStream(file))) {
            // Each row stresses the format: "a,b" contains the separator, "line\nbreak" contains a
            // line end, and a null DT is read back as SQL NULL below.
            out.storeln("1", "a,b", "2024-01-02 03:04:05.000", null);
            out.storeln("2", "line\nbreak", "1999-12-31 23:59:59.500", "x");
        }
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:load;DB_CLOSE_DELAY=-1", "sa", "")) {
            try (Statement st = conn.createStatement()) {
                st.execute("create table PERSON (ID int, NAME varchar(20), TS timestamp, DT varchar(10))");
            }
            // execute returns the number of rows loaded, here the two stored lines.
            long rows = new SQLLoadDataClause(conn, new Configuration(new H2Templates())).into(person)
                    .filepath(file.getPath()).execute();
            assertEquals(2, rows);
            try (Statement st = conn.createStatement();
                    ResultSet rs = st.executeQuery("select ID, NAME, TS, DT from PERSON order by ID")) {
                rs.next();
                assertEquals("a,b", rs.getString(2));
                // The stored ".000" milliseconds equal the whole-second Timestamp.
                assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getTimestamp(3));
                assertNull(rs.getString(4));
                rs.next();
                assertEquals("line\nbreak", rs.getString(2));
                // The stored ".500" reads back as half a second.
                assertEquals(Timestamp.valueOf("1999-12-31 23:59:59.5"), rs.getTimestamp(3));
                assertEquals("x", rs.getString(4));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    public void blankLinesDoNotEndTheLoad() throws Exception {
        File file = tmp.newFile("blank.txt");
        // Rows 1, 2 and 3 are separated by one, two and then one blank line; the loader skips them
        // all and still loads three rows.
        Files.write(file.toPath(), "1,a\n\n2,b\n\n\n3,c\n\n".getBytes(StandardCharsets.UTF_8));
        // Without DB_CLOSE_DELAY this H2 database disappears when the connection closes, so its
        // PERSON table never carries over to another test.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:blank", "sa", "")) {
            try (Statement st = conn.createStatement()) {
                st.execute("create table PERSON (ID int, NAME varchar(20))");
            }
            assertEquals(3, new SQLLoadDataClause(conn, new Configuration(new H2Templates())).into(person)
                    .filepath(file.getPath()).execute());
            try (Statement st = conn.createStatement();
                    ResultSet rs = st.executeQuery("select group_concat(ID || NAME order by ID) from PERSON")) {
                rs.next();
                assertEquals("1a,2b,3c", rs.getString(1));
            }
        }
    }

    @Test
    public void carriageReturnIsJudgedAfterARefill() throws Exception {
        // each piece comes from its own read: a CRLF split over two reads, and a lone \r ending a read
        // shorter than the one before (whose next stale char is \n), that is data
        Deque<String> pieces = new ArrayDeque<>(Arrays.asList("a,1\r", "\nb,2\n", "c,v\r", "y\n"));
        Reader reader = new Reader() {
            // Each call copies one whole piece to the offset and returns its length, or -1 once
            // the pieces run out, so every piece arrives in a read of its own.
            public int read(char[] buf, int off, int len) {
                String s = pieces.poll();
                if (s == null)
                    return -1;
                s.getChars(0, s.length(), buf, off);
                return s.length();
            }

            public void close() {
            }
        };
        List<List<String>> rows = new ArrayList<>();
        try (LoadFromStream in = new LoadFromStream(reader, ',', null, null)) {
            while (in.hasNext())
                rows.add(in.next());
        }
        // "a,1\r" plus "\nb,2\n" gives two rows split by CRLF, while the \r of "c,v\r" is followed
        // by "y" and stays in the value "v\ry".
        assertEquals(Arrays.asList(Arrays.asList("a", "1"), Arrays.asList("b", "2"), Arrays.asList("c", "v\ry")), rows);
    }

    @Test
    public void separatorsInValuesRoundTrip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The writer and reader are given the same three special characters, and each stored value
        // contains one of them.
        try (Store2Stream out = new Store2Stream(bytes, '|', '\\', ';')) {
            out.storeln("a|b", "c;d", "e\\f");
        }
        try (LoadFromStream in = new LoadFromStream(new ByteArrayInputStream(bytes.toByteArray()), '|', '\\', ';')) {
            // hasNext is called before next, as in the loop of the test above; its result is not
            // checked here.
            in.hasNext();
            List<String> row = in.next();
            assertEquals(3, row.size());
            assertEquals("a|b", row.get(0));
            assertEquals("c;d", row.get(1));
            assertEquals("e\\f", row.get(2));
            assertFalse(in.hasNext());
        }
    }

    @Test
    public void hiveLoadDataText() {
        // No connection is given, so only the rendered text is tested: local and overwrite add
        // their keywords, and the ASSIGN operation renders the partition as dt = '2024' with the
        // value inlined.
        SQLLoadDataClause load = new SQLLoadDataClause(new Configuration(new HiveSQLTemplates()))
                .into(person).local().filepath("/data/p.txt").overwrite()
                .partition(Expressions.operation(Object.class, Ops.ASSIGN, person.dt, Expressions.constant("2024")));
        assertEquals("load data local inpath '/data/p.txt' overwrite into table PERSON partition (dt = '2024')",
                load.toString());
    }
}
