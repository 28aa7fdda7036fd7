/*
 * Tests SQL templates that are built at runtime. DynamicSqlTemplates wraps a base dialect,
 * registers an operator from a name and a pattern, and a serializer renders an operation using it.
 * EmptySqlTemplates starts with no operator templates, so serializing even an equality must fail.
 */
package com.telrito.dsl.sql.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.MySQLTemplates;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.templates.dto.DynamicOperatorDto;

import org.junit.Test;

public class DynamicSqlTemplatesTest {

    @Test
    public void runtimeFunctionRendersInSql() {
        DynamicSqlTemplates templates = new DynamicSqlTemplates(new MySQLTemplates());
        templates.addDynamicOperator(new DynamicOperatorDto("MY_CONCAT", "my_concat({0}, {1})").setResultType(String.class));
        // Registered as "MY_CONCAT" but found under "my_concat": the map is keyed in lower case,
        // otherwise op would be null and the next line would throw.
        Operator op = templates.getDynamicOperatorMap().get("my_concat");
        assertEquals(String.class, op.getType());

        SQLSerializer serializer = new SQLSerializer(new Configuration(templates));
        serializer.setUseLiterals(true);
        serializer.handle(Expressions.operation(String.class, op, Expressions.stringPath("name"), Expressions.constant("x")));
        // {0} becomes the path name and {1} the constant, quoted as 'x' because literals are on.
        assertEquals("my_concat(name, 'x')", serializer.toString());
        // the base dialect chose the reserved words
        assertTrue(templates.getReservedWords().contains("ZEROFILL"));
    }

    @Test
    public void emptyTemplatesRenderOnlyWhatTheyWereGiven() {
        // The map has no entry for EQ, checked below, so the serializer has no text to render eq
        // with.
        EmptySqlTemplates templates = new EmptySqlTemplates("\"", '\\', false);
        assertFalse(templates.getTemplates().containsKey(Ops.EQ));
        SQLSerializer serializer = new SQLSerializer(new Configuration(templates));
        // Reaching the catch is success; if handle returns normally, the test fails and shows what
        // was rendered.
        try {
            serializer.handle(Expressions.stringPath("a").eq("b"));
        } catch (RuntimeException expected) {
            return;
        }
        throw new AssertionError("rendered " + serializer);
    }
}
