/*
 * Tests the CREATE TABLE de-parser. getMapFromString splits table-option text into an ordered
 * key-to-value map and rejects malformed text with the parser's exceptions. Tables built by hand
 * in the jsqlparser model are de-parsed, either into the create cause read through getCause or
 * into SQL text through StatementDeParser with the MySQL templates.
 */
package com.telrito.jsqlparser.util.deparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.H2Templates;
import com.telrito.dsl.sql.MySQLTemplates;
import com.telrito.jsqlparser.expression.LongValue;
import com.telrito.jsqlparser.expression.StringValue;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.parser.ParseException;
import com.telrito.jsqlparser.parser.TokenMgrException;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.create.table.ColDataType;
import com.telrito.jsqlparser.statement.create.table.ColumnDefinition;
import com.telrito.jsqlparser.statement.create.table.CreateTable;
import com.telrito.jsqlparser.statement.create.table.PartitionBy;
import com.telrito.jsqlparser.statement.create.table.PartitionByItem;
import com.telrito.jsqlparser.statement.select.ExpressionListItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Test;

public class CreateTableDeParserTest {

    @Test
    public void tableOptionsTextIsSplitIntoKeysAndValues() throws Exception {
        LinkedHashMap<String, String> map = CreateTableDeParser.getMapFromString(
                "ENGINE = InnoDB, ROW FORMAT DELIMITED COMMENT 'a, b' FLAG, TBLPROPERTIES ('k'='v'),");
        // Keys keep their input order; a key with no value maps to "_null", the quoted value keeps
        // its quotes and inner comma, the bracketed value is kept whole, and the trailing comma
        // adds nothing.
        assertEquals("{ENGINE=InnoDB, ROW FORMAT=_null, DELIMITED=_null, COMMENT='a, b', FLAG=_null, "
                + "TBLPROPERTIES=('k'='v')}", map.toString());
    }

    @Test
    public void badTableOptionsTextIsRefused() throws Exception {
        try {
            // An unterminated quote fails in the tokenizer (TokenMgrException) and an unclosed
            // bracket in the parser (ParseException); fail() runs if nothing is thrown.
            CreateTableDeParser.getMapFromString("COMMENT 'x");
            fail();
        } catch (TokenMgrException expected) {
            // unterminated quote
        }
        try {
            CreateTableDeParser.getMapFromString("A = (1, 2");
            fail();
        } catch (ParseException expected) {
            // unbalanced bracket
        }
    }

    @Test
    public void temporaryTableIsNotMadeIfNotExists() throws Exception {
        CreateTable ct = new CreateTable(new Table("T"));
        ColumnDefinition<Object> id = new ColumnDefinition<>();
        id.setColumnName("ID");
        id.setColDataType(new ColDataType("int"));
        ct.setColumnDefinitions(Collections.<ColumnDefinition<?>>singletonList(id));
        ct.setTemporary(true);
        // No connection is given; deParse only fills the cause read through getCause, and nothing
        // is executed.
        CreateTableDeParser p = new CreateTableDeParser(null, new Configuration(new H2Templates()), null);
        p.deParse(ct);
        assertTrue(p.getCause().isTemporary());
        assertFalse(p.getCause().isIfNotExists());
    }

    /**
     * Builds one bracketed value tuple for a multi-column IN list.
     */
    static ExpressionListItem pair(com.telrito.jsqlparser.expression.Expression<?>... values) {
        ExpressionListItem item = new ExpressionListItem();
        item.setExpressionList(new ExpressionList(values));
        return item;
    }

    @Test
    public void listPartitionOnTwoColumnsKeepsEachValuePairInBrackets() throws Exception {
        CreateTable ct = new CreateTable(new Table("T2"));
        ColumnDefinition<Object> a = new ColumnDefinition<>();
        a.setColumnName("A");
        a.setColDataType(new ColDataType("int"));
        ColumnDefinition<Object> b = new ColumnDefinition<>();
        b.setColumnName("B");
        b.setColDataType(new ColDataType("varchar", 5));
        ct.setColumnDefinitions(Arrays.<ColumnDefinition<?>>asList(a, b));
        PartitionBy pb = new PartitionBy();
        pb.setType(PartitionBy.Type.LIST);
        pb.setColumns(Arrays.asList(new Column("A"), new Column("B")));
        LinkedHashMap<String, PartitionByItem> items = new LinkedHashMap<>();
        for (String name : new String[] { "p1", "p2" }) {
            PartitionByItem item = new PartitionByItem();
            item.setName(name);
            item.setAction(PartitionByItem.Action.IN);
            items.put(name, item);
        }
        // Partition p1 lists the tuples (1, 2) and (3, 4), and p2 the single tuple (5, 'x'), which
        // mixes a number and a string.
        items.get("p1").setMultiInItems(Arrays.asList(pair(new LongValue(1), new LongValue(2)), pair(new LongValue(3), new LongValue(4))));
        items.get("p2").setMultiInItems(Arrays.asList(pair(new LongValue(5), StringValue.valueOf("x"))));
        pb.setName2Item(items);
        ct.setPartitionBy(pb);
        // accept visits the statement, and getSQLs collects the resulting text; the create table
        // is entry 0.
        StatementDeParser p = new StatementDeParser(null, new Configuration(new MySQLTemplates()));
        ct.accept(p);
        String sql = p.getSQLs().get(0);
        // Each tuple keeps its own brackets inside the outer IN list, and partitions are joined by
        // ",\n  "; the string value is rendered quoted.
        assertTrue(sql, sql.contains("partition p1 values in ((1, 2), (3, 4)),\n  partition p2 values in ((5, 'x'))"));
    }
}
