package com.telrito.jsqlparser.util.deparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.H2Templates;
import com.telrito.jsqlparser.parser.ParseException;
import com.telrito.jsqlparser.parser.TokenMgrException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.create.table.ColDataType;
import com.telrito.jsqlparser.statement.create.table.ColumnDefinition;
import com.telrito.jsqlparser.statement.create.table.CreateTable;

import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Test;

public class CreateTableDeParserTest {

    @Test
    public void tableOptionsTextIsSplitIntoKeysAndValues() throws Exception {
        LinkedHashMap<String, String> map = CreateTableDeParser.getMapFromString(
                "ENGINE = InnoDB, ROW FORMAT DELIMITED COMMENT 'a, b' FLAG, TBLPROPERTIES ('k'='v'),");
        assertEquals("{ENGINE=InnoDB, ROW FORMAT=_null, DELIMITED=_null, COMMENT='a, b', FLAG=_null, "
                + "TBLPROPERTIES=('k'='v')}", map.toString());
    }

    @Test
    public void badTableOptionsTextIsRefused() throws Exception {
        try {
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
        CreateTableDeParser p = new CreateTableDeParser(null, new Configuration(new H2Templates()), null);
        p.deParse(ct);
        assertTrue(p.getCause().isTemporary());
        assertFalse(p.getCause().isIfNotExists());
    }
}
