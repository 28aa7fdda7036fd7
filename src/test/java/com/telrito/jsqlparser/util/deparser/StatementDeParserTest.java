/*
 * Each test builds a statement tree in code, hands it to a StatementDeParser through accept, and
 * then either runs the deparser's parser with excute or reads its SQL text. The results are
 * checked with plain JDBC counts or with the rows excute returns. The in-memory H2 database is
 * named, so it outlives its connection; setUp creates EMP and DEPT through the deparser itself,
 * and tearDown drops every object so each test starts from those two empty tables. A deparser must
 * visit a tree with accept before getParser, getSQL, getSQLs or getStatementsResult are read. User
 * variables are filled in from a Variable2Value passed to the deparser.
 */
package com.telrito.jsqlparser.util.deparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.querydsl.core.types.Ops;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.H2Templates;
import com.telrito.jsqlparser.expression.Alias;
import com.telrito.jsqlparser.expression.CaseExpression;
import com.telrito.jsqlparser.expression.CastExpression;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.Function;
import com.telrito.jsqlparser.expression.LongValue;
import com.telrito.jsqlparser.expression.OperatorExpress;
import com.telrito.jsqlparser.expression.StringValue;
import com.telrito.jsqlparser.expression.UserVariable;
import com.telrito.jsqlparser.expression.ValueListExpression;
import com.telrito.jsqlparser.expression.WhenClause;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.expression.operators.relational.InExpression;
import com.telrito.jsqlparser.expression.operators.relational.MultiExpressionList;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.Statements;
import com.telrito.jsqlparser.statement.alter.Alter;
import com.telrito.jsqlparser.statement.create.index.CreateIndex;
import com.telrito.jsqlparser.statement.create.table.ColDataType;
import com.telrito.jsqlparser.statement.create.table.ColumnDefinition;
import com.telrito.jsqlparser.statement.create.table.CreateTable;
import com.telrito.jsqlparser.statement.create.table.Index;
import com.telrito.jsqlparser.statement.create.view.AlterView;
import com.telrito.jsqlparser.statement.create.view.CreateView;
import com.telrito.jsqlparser.statement.delete.Delete;
import com.telrito.jsqlparser.statement.drop.Drop;
import com.telrito.jsqlparser.statement.execute.Execute;
import com.telrito.jsqlparser.statement.extenal.LoadData;
import com.telrito.jsqlparser.statement.insert.Insert;
import com.telrito.jsqlparser.statement.merge.Merge;
import com.telrito.jsqlparser.statement.replace.Replace;
import com.telrito.jsqlparser.statement.select.AllColumns;
import com.telrito.jsqlparser.statement.select.Join;
import com.telrito.jsqlparser.statement.select.Limit;
import com.telrito.jsqlparser.statement.select.Offset;
import com.telrito.jsqlparser.statement.select.OrderByElement;
import com.telrito.jsqlparser.statement.select.PlainSelect;
import com.telrito.jsqlparser.statement.select.Select;
import com.telrito.jsqlparser.statement.select.SelectBody;
import com.telrito.jsqlparser.statement.select.SelectExpressionItem;
import com.telrito.jsqlparser.statement.select.SelectItem;
import com.telrito.jsqlparser.statement.select.SetOperation;
import com.telrito.jsqlparser.statement.select.SetOperationList;
import com.telrito.jsqlparser.statement.select.SubSelect;
import com.telrito.jsqlparser.statement.select.TableFunction;
import com.telrito.jsqlparser.statement.select.UnionOp;
import com.telrito.jsqlparser.statement.truncate.Truncate;
import com.telrito.jsqlparser.statement.update.Update;
import com.telrito.jsqlparser.statement.upsert.Upsert;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Statement trees built in code, turned into SQL by StatementDeParser and run on H2 in memory.
 */
public class StatementDeParserTest {

    /**
     * Opened in setUp and closed in tearDown; every deparser built here runs its SQL on this
     * connection.
     */
    private Connection conn;
    /**
     * One H2 configuration per test instance, handed to every deparser together with the
     * connection.
     */
    private final Configuration h2 = new Configuration(new H2Templates());

    @Before
    public void setUp() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named database alive between connections, so without the
        // drop in tearDown a test would see the tables and rows left by the one before.
        conn = DriverManager.getConnection("jdbc:h2:mem:stmtdeparser;DB_CLOSE_DELAY=-1", "sa", "");
        // The fixture tables come from CreateTable trees, so setUp already depends on create-table
        // deparsing working.
        run(createTable("EMP", "ID", "int", "NAME", "varchar", "DEPT", "int"));
        run(createTable("DEPT", "ID", "int", "TITLE", "varchar"));
    }

    @After
    public void tearDown() throws Exception {
        try (java.sql.Statement st = conn.createStatement()) {
            // H2's drop all objects also removes the view, index, copied table and ARCH schema
            // made by individual tests.
            st.execute("drop all objects");
        }
        conn.close();
    }

    /**
     * A new deparser for each statement, so the SQL or parser read back belongs to a single
     * accept.
     */
    private StatementDeParser deparser() {
        return new StatementDeParser(conn, h2);
    }

    private Object run(Statement statement) throws Exception {
        StatementDeParser p = deparser();
        // The visit fills the deparser; only after it does getParser return something to run.
        statement.accept(p);
        // excute runs on conn; for insert, update and delete the tests expect a Long row count
        // (e.g. 2L), and for a Select a List of Object[] rows.
        return p.getParser().excute();
    }

    /**
     * The first column of the first row; rs.next's result is not checked, so the query must return
     * a row, as count(*) always does.
     */
    private long count(String sql) throws Exception {
        try (java.sql.Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /** name/type pairs; a varchar gets the size 20 */
    private static CreateTable createTable(String name, String... cols) {
        CreateTable ct = new CreateTable(new Table(name));
        List<ColumnDefinition<?>> defs = new ArrayList<>();
        // Arguments are read two at a time, so an odd count throws at cols[i + 1]; ("DEPT", "ID",
        // "int", "TITLE", "varchar") gives ID int and TITLE varchar(20).
        for (int i = 0; i < cols.length; i += 2) {
            ColumnDefinition<Object> d = new ColumnDefinition<>();
            d.setColumnName(cols[i]);
            // Any type other than varchar is passed by name with no size.
            d.setColDataType(cols[i + 1].equals("varchar") ? new ColDataType("varchar", 20) : new ColDataType(cols[i + 1]));
            defs.add(d);
        }
        ct.setColumnDefinitions(defs);
        return ct;
    }

    private static Column col(String table, String name) {
        // A null table gives an unqualified column; otherwise the qualifier may be an alias such
        // as "e" rather than a real table.
        return new Column(table == null ? null : new Table(table), name);
    }

    /**
     * Used for both comparisons and AND; the Boolean type is what the where, on and having setters
     * receive here.
     */
    private static OperatorExpress<Boolean> op(Ops op, Expression<?>... args) {
        return new OperatorExpress<>(op, args);
    }

    private static ExpressionList row(Object... values) {
        List<Expression<?>> l = new ArrayList<>();
        for (Object v : values) {
            // Any Number becomes a LongValue through longValue, so 10 becomes 10; any other value
            // is cast to String and becomes a StringValue.
            l.add(v instanceof Number ? LongValue.valueOf(((Number) v).longValue()) : StringValue.valueOf((String) v));
        }
        return new ExpressionList(l);
    }

    private static Insert insert(String table, ExpressionList... rows) {
        Insert insert = new Insert(new Table(table));
        // One row stays a plain ExpressionList, while two or more are wrapped in a
        // MultiExpressionList.
        insert.setItemsList(rows.length == 1 ? rows[0] : new MultiExpressionList(rows));
        return insert;
    }

    /**
     * Several tests replace the from item set here with setFromItem, for example to add a schema
     * or a table function.
     */
    private static PlainSelect select(String from, SelectItem<?>... items) {
        PlainSelect ps = new PlainSelect();
        ps.setFromItem(new Table(from));
        ps.setSelectItems(Arrays.asList(items));
        return ps;
    }

    @Test
    public void insertUpdateDeleteRunOnH2() throws Exception {
        run(insert("EMP", row(1, "a", 10)));
        // The first insert takes the single-row path and this one the multi-row path, so there are
        // 1 + 2 = 3 rows.
        run(insert("EMP", row(2, "b", 10), row(3, "c", 20)));
        assertEquals(3, count("select count(*) from EMP"));

        // insert ... select: copy the department numbers
        Insert copy = new Insert(new Table("DEPT"));
        copy.setColumns(Arrays.asList(new Column("ID"), new Column("TITLE")));
        PlainSelect ps = select("EMP", new SelectExpressionItem(col("EMP", "ID")), new SelectExpressionItem(col("EMP", "NAME")));
        ps.setWhere(op(Ops.GT, col("EMP", "ID"), LongValue.valueOf(1)));
        // IDs above 1 are 2 and 3, so rows (2, 'b') and (3, 'c') go into DEPT as ID and TITLE and
        // the count is 2L.
        copy.setSelectBody(ps);
        assertEquals(2L, run(copy));
        assertEquals(2, count("select count(*) from DEPT"));

        Update update = new Update(Collections.singletonList(new Table("EMP")));
        update.setColumns(Collections.singletonList(new Column("NAME")));
        update.setExpressions(Collections.singletonList(StringValue.valueOf("z")));
        // Rows 1 and 2 have DEPT 10, so two rows get NAME 'z'.
        update.setWhere(op(Ops.EQ, new Column("DEPT"), LongValue.valueOf(10)));
        assertEquals(2L, run(update));
        assertEquals(2, count("select count(*) from EMP where NAME = 'z'"));

        // delete ... where ID in (3): a value list
        Delete delete = new Delete(new Table("EMP"), new InExpression(new Column("ID"), new ValueListExpression(row(3))));
        // Only ID 3 matches, leaving 2 rows.
        assertEquals(1L, run(delete));
        assertEquals(2, count("select count(*) from EMP"));

        // delete ... where (ID, DEPT) in ((1, 10), (2, 20)): a row list, each row in its own brackets
        Delete rows = new Delete(new Table("EMP"), new InExpression(new ExpressionList(new Column("ID"), new Column("DEPT")), new MultiExpressionList(row(1, 10), row(2, 20))));
        // The remaining rows are (1, 'z', 10) and (2, 'z', 10); (1, 10) matches and (2, 20) does
        // not, so 1 row is deleted and 1 is left.
        assertEquals(1L, run(rows));
        assertEquals(1, count("select count(*) from EMP"));
    }

    /** ARCH.EMP beside PUBLIC.EMP: each tree works on ARCH and leaves PUBLIC as it was. */
    @SuppressWarnings("unchecked")
    @Test
    public void tableWithSchemaInEveryStatement() throws Exception {
        // This PUBLIC row is made before ARCH exists, so the final check can show the ARCH
        // statements left it alone.
        run(insert("EMP", row(5, "p", 10)));
        try (java.sql.Statement st = conn.createStatement()) {
            st.execute("create schema ARCH");
            st.execute("create table ARCH.EMP (ID int, NAME varchar(20), DEPT int)");
        }
        for (int id = 1; id <= 2; id++) {
            // The two-argument Table is schema then name.
            Insert insert = new Insert(new Table("ARCH", "EMP"));
            insert.setItemsList(row(id, "a", 10));
            run(insert);
        }
        Update update = new Update(Collections.singletonList(new Table("ARCH", "EMP")));
        update.setColumns(Collections.singletonList(new Column("NAME")));
        update.setExpressions(Collections.singletonList(StringValue.valueOf("c")));
        update.setWhere(op(Ops.EQ, new Column("ID"), LongValue.valueOf(2)));
        run(update);
        // After the update and this delete, ARCH.EMP holds only (2, 'c', 10).
        run(new Delete(new Table("ARCH", "EMP"), op(Ops.EQ, new Column("ID"), LongValue.valueOf(1))));

        PlainSelect view = select("EMP", new SelectExpressionItem(new Column("NAME")));
        // Replaces the unqualified EMP that select put in the from clause.
        view.setFromItem(new Table("ARCH", "EMP"));
        // The view name has no schema, so it is created in the default schema and read below
        // without one.
        run(new CreateView(new Table("V_ARCH"), view));
        // ARCH.EMP, the view over it, and EMP without a schema (PUBLIC, as it was)
        for (String[] want : new String[][] {{"ARCH", "EMP", "c"}, {null, "V_ARCH", "c"}, {null, "EMP", "p"}}) {
            PlainSelect ps = select(want[1], new SelectExpressionItem(new Column("NAME")));
            // A null schema gives a plain table name; it overrides the from item select set.
            ps.setFromItem(new Table(want[0], want[1]));
            List<Object[]> rows = (List<Object[]>) run(new Select(ps));
            // The table name is the message, so a failure shows which of the three reads went
            // wrong.
            assertEquals(want[1], 1, rows.size());
            assertEquals(want[1], want[2], rows.get(0)[0]);
        }
    }

    @Test
    public void multiRowInsertKeepsItsColumnListForEveryRow() throws Exception {
        Insert insert = insert("EMP", row("b", 2), row("c", 3));
        // The column list is NAME then ID, matching the order of values in each row.
        insert.setColumns(Arrays.asList(new Column("NAME"), new Column("ID")));
        assertEquals(2L, run(insert));
        // AND binds tighter than OR, so this counts exactly the two inserted pairs.
        assertEquals(2, count("select count(*) from EMP where ID = 2 and NAME = 'b' or ID = 3 and NAME = 'c'"));
        StatementDeParser p = deparser();
        insert.accept(p);
        // The multi-row insert is written as one statement per row, each repeating the column
        // list.
        assertEquals(Arrays.asList("insert into EMP (NAME, ID)\nvalues ('b', 2)", "insert into EMP (NAME, ID)\nvalues ('c', 3)"),
                p.getSQLs());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void selectWithJoinGroupOrderLimitAndUnion() throws Exception {
        // Depts are 10, 10, 20 and 30; DEPT has only 10 and 20, so EMP 4 drops out of the inner
        // join.
        run(insert("EMP", row(1, "a", 10), row(2, "b", 10), row(3, "c", 20), row(4, "d", 30)));
        run(insert("DEPT", row(10, "x"), row(20, "y")));

        // select d.TITLE, count(*) from EMP e join DEPT d on e.DEPT = d.ID where e.ID in (select ID from EMP)
        // group by d.TITLE having count(*) > 0 order by d.TITLE desc limit 1 offset 1
        Table e = new Table("EMP");
        e.setAlias(new Alias("e"));
        Table d = new Table("DEPT");
        d.setAlias(new Alias("d"));
        PlainSelect ps = new PlainSelect();
        ps.setFromItem(e);
        Join join = new Join(d);
        join.setInner(true);
        join.setOnExpression(op(Ops.EQ, col("e", "DEPT"), col("d", "ID")));
        ps.setJoins(Collections.singletonList(join));
        // The same count(*) object is used both as a select item and in having.
        Function<Long> countAll = new Function<>("count", new AllColumns());
        ps.setSelectItems(Arrays.asList(new SelectExpressionItem(col("d", "TITLE")), new SelectExpressionItem(countAll, "N")));
        // The subselect returns every EMP ID, so this filter keeps all joined rows.
        ps.setWhere(new InExpression(col("e", "ID"), new SubSelect(select("EMP", new SelectExpressionItem(new Column("ID"))))));
        ps.setGroupByColumnReferences(Collections.singletonList(col("d", "TITLE")));
        ps.setHaving(op(Ops.GT, countAll, LongValue.valueOf(0)));
        ps.setOrderByElements(Collections.singletonList(new OrderByElement(col("d", "TITLE"), false)));
        ps.setLimit(new Limit(1));
        // Groups are x with 2 and y with 1; descending order gives y then x, and limit 1 offset 1
        // leaves only x with 2.
        ps.setOffset(new Offset(1));
        List<Object[]> rows = (List<Object[]>) run(new Select(ps));
        assertEquals(1, rows.size());
        assertEquals("x", rows.get(0)[0]);
        // The count's Java type is not fixed here, so it is compared through Number.
        assertEquals(2L, ((Number) rows.get(0)[1]).longValue());

        // select cast(ID as varchar(5)) from EMP where ID < 2 union all select TITLE from DEPT
        PlainSelect a = select("EMP", new SelectExpressionItem(new CastExpression<>(new Column("ID"), new ColDataType("VARCHAR", 5))));
        a.setWhere(op(Ops.LT, new Column("ID"), LongValue.valueOf(2)));
        PlainSelect b = select("DEPT", new SelectExpressionItem(new Column("TITLE")));
        SetOperationList union = new SetOperationList(Arrays.<SelectBody>asList(a, b),
                Collections.<SetOperation>singletonList(new UnionOp(true)));
        // One row from EMP (ID 1) plus the two DEPT titles; union all keeps them all, giving 3.
        assertEquals(3, ((List<?>) run(new Select(union))).size());
    }

    @Test
    public void ddlStatementsRunOnH2() throws Exception {
        run(insert("EMP", row(1, "a", 10), row(2, "b", 20)));

        // NAME holds 'a' and 'b', so the unique index can be built.
        CreateIndex ci = new CreateIndex(new Table("EMP"), new Index(Index.IndexType.UNIQUE_INDEX, "EMP_NAME", Collections.singletonList("NAME")));
        run(ci);
        // NON_UNIQUE = false proves the index came out unique, not just that it exists.
        assertEquals(1, count("select count(*) from INFORMATION_SCHEMA.INDEXES where INDEX_NAME = 'EMP_NAME' and NON_UNIQUE = false"));

        CreateView cv = new CreateView(new Table("V_EMP"), select("EMP", new AllColumns()));
        run(cv);
        assertEquals(2, count("select count(*) from V_EMP"));

        // create table ... as select
        CreateTable copy = new CreateTable(new Table("EMP2"));
        // With a select and no column definitions, the table is made from the query and copies
        // both rows.
        copy.setSelect(new Select(select("EMP", new AllColumns())));
        run(copy);
        assertEquals(2, count("select count(*) from EMP2"));

        run(new Truncate(new Table("EMP2")));
        assertEquals(0, count("select count(*) from EMP2"));

        // The kind of object to drop is given as text.
        Drop drop = new Drop("VIEW", new Table("V_EMP"));
        run(drop);
        assertEquals(0, count("select count(*) from INFORMATION_SCHEMA.VIEWS where TABLE_NAME = 'V_EMP'"));
    }

    @Test
    public void executeLoadDataAndStatements() throws Exception {
        File csv = File.createTempFile("load", ".csv");
        try {
            // Each line has three comma-separated fields, matching EMP's three columns.
            Files.write(csv.toPath(), "1,a,10\n2,b,20\n".getBytes(StandardCharsets.UTF_8));
            LoadData load = new LoadData(csv.getAbsolutePath(), new Table("EMP"));
            load.setFields(',');
            run(load);
            assertEquals(2, count("select count(*) from EMP"));
        } finally {
            // Runs even if the load fails, so the temp file is always removed.
            csv.delete();
        }

        // two statements in one tree; each gives its own deparser
        Statements stmts = new Statements(insert("DEPT", row(1, "x")), new Delete(new Table("EMP"), null));
        StatementDeParser p = deparser();
        stmts.accept(p);
        // The visit gives one StatDeparser per statement instead of a single parser; each is run
        // here, in order.
        assertEquals(2, p.getStatementsResult().size());
        for (StatDeparser<?, ?> s : p.getStatementsResult()) {
            s.excute();
        }
        assertEquals(1, count("select count(*) from DEPT"));
        assertEquals(0, count("select count(*) from EMP"));

        Execute exec = new Execute("ABS", new ExpressionList(LongValue.valueOf(-3)));
        p = deparser();
        exec.accept(p);
        // The text is trimmed and lower-cased, then the function name is put back in upper case,
        // so the check ignores case and surrounding blanks; the call is never run.
        assertEquals("call ABS(-3)", p.getSQL().trim().toLowerCase().replace("abs", "ABS"));
    }

    @Test
    public void userVariablesAreBoundThroughVariable2Value() throws Exception {
        run(insert("EMP", row(1, "a", 10), row(2, "b", 20), row(3, "c", 30)));
        UserVariable ids = new UserVariable();
        ids.setName("ids");
        UserVariable dept = new UserVariable();
        dept.setName("dept");
        PlainSelect ps = select("EMP", new SelectExpressionItem(new Column("NAME")));
        ps.setWhere(op(Ops.AND, new InExpression(new Column("ID"), ids), op(Ops.GOE, new Column("DEPT"), dept)));

        Variable2Value values = new Variable2Value();
        // A List value is written out as the contents of the in list.
        values.setMapParam(Collections.<String, Object>singletonMap("ids", Arrays.asList(1, 2, 3)));
        // the callback is asked first; the map answers what it leaves null
        values.setCallBack((name, type) -> name.equals("dept") ? 20 : null);
        // The three-argument constructor takes the variable values; the tests built with
        // deparser() have none.
        StatementDeParser p = new StatementDeParser(conn, h2, values);
        new Select(ps).accept(p);
        // The values are written into the SQL text, and the table gets an alias equal to its own
        // name.
        assertEquals("select NAME from EMP EMP where ID in (1, 2, 3) and DEPT >= 20", p.getSQL().replace('\n', ' '));
        // Of IDs 1 to 3, only depts 20 and 30 are at least 20, so 2 rows.
        assertEquals(2, ((List<?>) p.getParser().excute()).size());
    }

    @Test
    public void caseWithoutElseAndAnEmptyListVariable() throws Exception {
        run(insert("EMP", row(1, "a", 10), row(2, "b", 20)));
        // select case when DEPT = 10 then NAME end, case DEPT when 20 then NAME end from EMP
        // where ID not in (@ids) order by ID, with @ids bound to an empty list
        CaseExpression<Object> searched = new CaseExpression<>();
        // With no else, the searched case gives null for rows whose DEPT is not 10.
        searched.setWhenClauses(Collections.singletonList(when(op(Ops.EQ, new Column("DEPT"), LongValue.valueOf(10)))));
        CaseExpression<Object> simple = new CaseExpression<>();
        simple.setSwitchExpression(new Column("DEPT"));
        // With a switch expression, the when value 20 is compared to DEPT.
        simple.setWhenClauses(Collections.singletonList(when(LongValue.valueOf(20))));
        UserVariable ids = new UserVariable();
        ids.setName("ids");
        PlainSelect ps = select("EMP", new SelectExpressionItem(searched), new SelectExpressionItem(simple));
        InExpression notIn = new InExpression(new Column("ID"), ids);
        notIn.setNot(true);
        ps.setWhere(notIn);
        ps.setOrderByElements(Collections.singletonList(new OrderByElement(new Column("ID"), true)));
        Variable2Value values = new Variable2Value();
        // NOT IN an empty list excludes nothing, so both rows must come back.
        values.setMapParam(Collections.<String, Object>singletonMap("ids", Collections.emptyList()));
        StatementDeParser p = new StatementDeParser(conn, h2, values);
        new Select(ps).accept(p);
        List<Object[]> rows = (List<Object[]>) p.getParser().excute();
        // Ascending by ID: row 1 matches only the searched case and row 2 only the simple one.
        assertEquals(Arrays.asList("a", null), Arrays.asList(rows.get(0)));
        assertEquals(Arrays.asList(null, "b"), Arrays.asList(rows.get(1)));
    }

    /**
     * Every when clause made here yields the NAME column.
     */
    private static WhenClause<Object> when(Expression<?> condition) {
        WhenClause<Object> w = new WhenClause<>();
        w.setWhenExpression(condition);
        w.setThenExpression(new Column("NAME"));
        return w;
    }

    @Test
    public void joinUsingTablesWithoutAliasAndUnionLimitFromAVariable() throws Exception {
        run(insert("EMP", row(1, "a", 10), row(2, "b", 20), row(3, "c", 30)));
        run(insert("DEPT", row(1, "x"), row(2, "y")));
        // select NAME, TITLE from EMP join DEPT using (ID)
        PlainSelect ps = select("EMP", new SelectExpressionItem(new Column("NAME")), new SelectExpressionItem(new Column("TITLE")));
        Join join = new Join(new Table("DEPT"));
        // EMP IDs 1 to 3 against DEPT IDs 1 and 2 give 2 matches, with neither table aliased.
        join.setUsingColumns(Collections.singletonList(new Column("ID")));
        ps.setJoins(Collections.singletonList(join));
        assertEquals(2, ((List<?>) run(new Select(ps))).size());

        // select X from system_range(1, 3) R
        TableFunction<Object> range = new TableFunction<>(new Function<>("system_range", LongValue.valueOf(1), LongValue.valueOf(3)));
        range.setAlias(new Alias("R"));
        PlainSelect fromFunction = new PlainSelect();
        fromFunction.setFromItem(range);
        fromFunction.setSelectItems(Collections.singletonList(new SelectExpressionItem(new Column("X"))));
        assertEquals(3, ((List<?>) run(new Select(fromFunction))).size());

        // select ID from EMP union select ID from DEPT order by ID limit @n offset @n, with @n = 1
        UserVariable n = new UserVariable();
        n.setName("n");
        SetOperationList union = new SetOperationList(Arrays.<SelectBody>asList(select("EMP", new SelectExpressionItem(new Column("ID"))),
                select("DEPT", new SelectExpressionItem(new Column("ID")))), Collections.<SetOperation>singletonList(new UnionOp(false)));
        union.setOrderByElements(Collections.singletonList(new OrderByElement(new Column("ID"), true)));
        union.setLimit(new Limit(n));
        // The same variable feeds both limit and offset.
        union.setOffset(new Offset(n));
        // Map then callback; with a null callback only the map answers, so n is 1 and offset 1
        // limit 1 over 1, 2, 3 leaves 2.
        StatementDeParser p = new StatementDeParser(conn, h2, new Variable2Value(Collections.<String, Object>singletonMap("n", 1), null));
        new Select(union).accept(p);
        List<Object[]> rows = (List<Object[]>) p.getParser().excute();
        assertEquals(1, rows.size());
        assertEquals(2, ((Number) rows.get(0)[0]).intValue());
    }

    @Test
    public void defaultSqlOfStatement() throws Exception {
        Delete delete = new Delete(new Table("EMP"), op(Ops.EQ, new Column("ID"), LongValue.valueOf(3)));
        // getDefaultSQL needs no deparser or connection; line breaks are turned into spaces before
        // the compare.
        assertEquals("delete from EMP where ID = 3", delete.getDefaultSQL().replace('\n', ' '));
    }

    @Test
    public void alterViewText() throws Exception {
        // The text is only read, never run, so schema S need not exist.
        AlterView av = new AlterView(new Table("S", "V"), select("EMP", new SelectExpressionItem(new Column("ID"))));
        av.setColumnNames(Collections.singletonList("X"));
        StatementDeParser p = deparser();
        av.accept(p);
        // startsWith lets the text go on after the bracketed select.
        assertTrue(p.getSQL(), p.getSQL().startsWith("alter view S.V(X) AS\n(select ID\nfrom EMP EMP)"));
    }

    @Test
    public void unsupportedStatementsAreRefused() throws Exception {
        for (Statement s : new Statement[]{new Alter(new Table("EMP")), new Replace(new Table("EMP")),
                new Upsert(new Table("EMP")), new Merge(new Table("EMP"))}) {
            try {
                // The failure message names the statement class that was not refused.
                s.accept(deparser());
                fail(s.getClass().getSimpleName());
            } catch (UnsupportedOperationException expected) {
                // refused
            }
        }
        // insert overwrite takes its rows from a select only
        Insert overwrite = insert("EMP", row(1, "a", 10));
        // Overwrite combined with a values row must be refused; the insert comes from a single
        // row.
        overwrite.setOverwrite(true);
        try {
            overwrite.accept(deparser());
            fail();
        } catch (com.telrito.jsqlparser.SqlVisitException expected) {
            // The exact message is checked as well as the exception type.
            assertEquals("overwrite not support from values", expected.getMessage());
        }
    }
}
