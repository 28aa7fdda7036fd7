/*
 * JUnit tests for CJson round trips of scalars, beans and object graphs. testRefSelf and testRef
 * build graphs where one object is reached more than once, including cycles through a field, a
 * list and a map, and assert that parsing yields the same instance at each place rather than
 * copies. testBase and test push scalars, byte arrays and beans through testConvert, which
 * requires the second serialization to match the first. The nested classes supply the shapes these
 * tests need.
 */
package com.telrito.common.util.cjson.test;

import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.cjson.CJson;

import cson.core.CsonPojo;

import junit.framework.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TestCJson extends CJsonTestTool {

    public static class TBean1 {
        int[] a = { 12, 23, 34 };
        String[] ss = { "aa", "bb", "cc" };
    }

    /**
     * Bean with primitive fields of several types plus a boxed Byte, a Byte array, a byte array
     * and a String, so one round trip covers many scalar kinds.
     */
    public static class BaseBean extends CsonPojo {

        private static final long serialVersionUID = -2748673963458355629L;
        float f;
        Byte[] By;
        Byte Bb;
        char m;
        int i;
        double d;
        long l;
        boolean b;
        byte bb;
        byte[] by;
        String S;

        /**
         * The int parameter shadows field i, which stays 0; it only seeds d, f and b, e.g. 123
         * gives d 1453.3, f 345.2 and b false, while l takes the current time and varies between
         * runs.
         */
        public void setBaseValue(String name, int i, byte byt, byte[] bytArr) {
            By = new Byte[] { "A".getBytes()[0], "@".getBytes()[0] };
            Bb = "@".getBytes()[0];
            m = name.charAt(0);
            d = i * 10 + 223.3;
            f = i + 222.2f;
            l = System.currentTimeMillis();
            b = i % 2 == 0;
            bb = byt;
            by = bytArr;
            S = name;
        }

        public String toString() {
            return S + "," + i + "," + d + "," + f + "," + l + "," + b + "," + bb + ","
                    + ToolUtilities.logString(by, false);
        }
    }

    public static class A {
    }

    public static class B {
        A a;
        B bb;
        List lst;
        Map map;
    }

    public void testRefSelf() throws Exception {
        Object nullO = null;
        // A null value must survive testConvert, and the text {} is expected to parse to null.
        testConvert(nullO);
        Assert.assertNull(CJson.fromJson("{}"));

        B b = new B();
        b.a = new A();
        // b reaches itself through bb, through its list and through the TreeMap, forming cycles
        // the round trip has to rebuild.
        b.bb = b;
        b.lst = new ArrayList();
        b.lst.add(b);
        b.lst.add(b.a);

        b.map = new TreeMap();
        b.map.put("sdf", b);

        String s1 = CJson.toJson(b);
        B b2 = (B) CJson.fromJson(s1);
        Assert.assertNotNull(b2.bb);
        // Identity checks: the parsed list and map must hold the parsed root itself, not an equal
        // copy.
        Assert.assertTrue(b2.lst.get(0) == b2);
        Assert.assertTrue(b2 == b2.map.get("sdf"));
        print(s1);

    }

    public void testRef() throws Exception {
        A a = new A();
        B b = new B();
        b.a = a;
        b.bb = b;
        ArrayList lst = new ArrayList();

        lst.add(a);
        lst.add(b);

        String s1 = CJson.toJson(lst);
        List lst2 = (List) CJson.fromJson(s1);

        // a is reached first as a list element and again through b.a, so the parsed graph must
        // share one instance.
        Assert.assertTrue(lst2.get(0) == ((B) lst2.get(1)).a);
        print(s1);
    }

    public void testBase() throws Exception {
        // Each literal is autoboxed, covering Character, Boolean, Integer, Long and Double.
        testConvert('s');
        testConvert(true);
        testConvert(123);
        testConvert(123l);
        testConvert(123.3);
        testConvert(12233.3);
        testConvert("test".getBytes());
        BaseBean baseB = new BaseBean();
        baseB.setBaseValue("ggggg", 123, "@".getBytes()[0], "ksdkf!#$@".getBytes());
        testConvert(baseB);
    }

    public void test() throws Exception {
        testConvert(new TBean1());

        Bean1 b1 = new Bean1();
        b1.a = "testBean1";
        b1.b = 444;
        b1.B = 5555L;
        // A zero-length BaseBean array checks that empty arrays round trip.
        b1.bbArray = new BaseBean[0];

        Bean1 b11 = new Bean1("Son of List - 11");
        b11.b = 4044;
        b11.lstSelf.add(new Bean2("Grandson of b11 - 111"));
        b1.lstSelf.add(b11);
        testConvert(b1);
        testConvert(b11);
    }

    public void testBbArray() throws Exception {
        Bean1 b1 = new Bean1("testBean1");
        // Only slot 0 is filled, so slots 1 and 2 check null array elements.
        b1.bbArray = new BaseBean[3];
        b1.bbArray[0] = new BaseBean();
        b1.bbArray[0].setBaseValue("DDDDD", 321, "!".getBytes()[0], "ksassdkf!#$@".getBytes());
        testConvert(b1);

    }
}
