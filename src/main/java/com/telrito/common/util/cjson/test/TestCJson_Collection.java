/*
 * Round trip of a raw list mixing Integers, numeric-looking Strings, Float, Boolean, Double and
 * Long values; testConvert compares only the two serialized texts, not the element types.
 */
package com.telrito.common.util.cjson.test;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit test for collections in CJson.
 */
public class TestCJson_Collection extends CJsonTestTool {

    public void testNumberList() throws Exception {
        List lst = new ArrayList();
        for (int i = 0; i < 5; i++) {
            lst.add(i);
        }
        lst.add("1");
        lst.add("2");
        lst.add(23.2f);
        lst.add(true);
        lst.add(23.333);
        lst.add(234234L);

        lst.add(System.currentTimeMillis());

        testConvert(lst);
    }
}
