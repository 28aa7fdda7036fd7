/*
 * Builds a JPojoMeta with a String and a Long field and checks that it survives a JSON round trip
 * unchanged. It also checks that newFakePojo on the rebuilt meta returns an instance of the class
 * named by getTargetClassName, whose values can be set and read through JPojoData and through a
 * real getName getter. A second test checks that a field declared as Number accepts an Integer and
 * rejects a String.
 */
package com.telrito.common.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** A POJO described as JSON is compiled at run time and filled. */
public class JPojoMetaTest {

    @Test
    public void pojoFromJsonIsCompiledAndFilled() throws Exception {
        JPojoField name = new JPojoField();
        name.setName("name");
        name.setLabel("Name");
        name.setClass(String.class);
        JPojoField count = new JPojoField();
        count.setName("count");
        count.setClass(Long.class);
        JPojoMeta meta = new JPojoMeta("Order");
        meta.addField(name);
        meta.addField(count);

        // Passing null as the second argument rebuilds the meta from JSON alone, and the result
        // must equal the original both as JSON and through equals.
        JPojoMeta back = JPojoMeta.fromJson(meta.toJson(), null);
        assertEquals(meta.toJson(), back.toJson());
        assertEquals(meta, back);

        JPojoData data = back.newFakePojo();
        // The instance's class differs from JPojoData itself, so it comes from the class built for
        // this meta.
        assertNotSame(JPojoData.class, data.getClass());
        assertEquals(back.getTargetClassName(), data.getClass().getName());
        data.setValue("name", "pen");
        data.setValue("count", 3L);
        assertEquals("pen", data.getString("name", null));
        assertEquals(3L, data.getLong("count", 0));
        // Reflection finds getName on that class, so the name field is exposed as a real getter.
        assertEquals("pen", data.getClass().getMethod("getName").invoke(data));
        assertTrue(back.getField("count").getFullClass().endsWith("Long"));
    }

    /** A field declared with a supertype takes values of its subtypes, and refuses others. */
    @Test
    public void fieldTakesSubtypeValues() throws Exception {
        JPojoMeta meta = new JPojoMeta("Payment");
        meta.addField(new JPojoField("amount", Number.class));
        JPojoData data = meta.newObject();
        data.setValue("amount", 5);
        assertEquals(5, data.getValue("amount"));
        try {
            // A String is not a Number, so setting it must throw; any exception type passes.
            data.setValue("amount", "five");
            fail();
        } catch (Exception expected) {
        }
    }
}
