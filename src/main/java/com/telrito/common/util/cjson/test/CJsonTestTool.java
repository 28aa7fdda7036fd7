/*
 * Base test whose testConvert serializes a value, parses it, serializes the result again and
 * asserts both texts are equal, returning the parsed object for further checks.
 */
package com.telrito.common.util.cjson.test;

import com.telrito.common.util.cjson.CJson;

import junit.framework.TestCase;

public class CJsonTestTool extends TestCase {
    public void print(Object o) {
        System.out.println(o);
    }

    public Object testConvert(Object o) throws Exception {
        String s = CJson.toJson(o);
        print("BEFORE=" + s);
        Object o2 = CJson.fromJson(s);
        String s2 = CJson.toJson(o2);
        print("AFTER =" + s2);
        assertEquals(s, s2);
        return o2;
    }
}
