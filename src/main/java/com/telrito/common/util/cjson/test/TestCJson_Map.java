/*
 * CJson tests for maps as values, as bean fields and as nested JSON text. test checks map JSON
 * stored in a String field, a HashMap with null and empty keys and values and non-String keys, and
 * a Bean1 whose mapSelf entries are looked up after parsing with fresh BeanKey objects. testMap
 * covers keys and strings containing quotes and brackets, a null key, a TreeMap holding a bean
 * with a BeanKey-keyed map, and a list and an array containing BaseBeans, the array with null
 * slots.
 */
package com.telrito.common.util.cjson.test;

import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.cjson.CJson;

import junit.framework.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Unit test for maps in CJson.
 */
public class TestCJson_Map extends CJsonTestTool {

    /**
     * Holds a map and a String; test stores JSON text in mapString to check that text is carried
     * as a plain string and can be parsed again afterwards.
     */
    static class WrapMap {
        HashMap<String, String> aa = new HashMap<String, String>();
        String mapString;
    }

    public void test() throws Exception {
        HashMap mm = new HashMap();
        mm.put("minMem", "2000");
        mm.put("maxMem", "200");

        WrapMap wm = new WrapMap();
        // The map's JSON text becomes an ordinary String value inside wm.
        wm.mapString = CJson.toJson(mm);

        String smm = CJson.toJson(wm);
        WrapMap wm2 = (WrapMap) CJson.fromJson(smm);
        Map mm2 = (Map) CJson.fromJson(wm2.mapString);

        Assert.assertEquals(mm2.get("minMem"), "2000");
        Assert.assertEquals(mm2.get("maxMem"), "200");

        Map map = new HashMap();
        map.put("test1", "test3");
        map.put("test2", null);
        // map ends with six entries, including a null key, an empty-string key, an Integer key and
        // a Long key; the size check below requires none of them to merge or drop.
        map.put(null, null);
        map.put("", "");
        map.put(23, "23");
        long time = System.currentTimeMillis();
        map.put(time, time);
        String txt = CJson.toJson(map);
        Map map2 = (Map) CJson.fromJson(txt);
        Assert.assertEquals(map.size(), map2.size());
        Assert.assertNull(map2.get("test2"));
        Assert.assertEquals(map2.get(null), null);
        Assert.assertEquals(map2.get(""), "");
        // Lookups with 23 and time succeed only if Integer and Long keys come back with their
        // original boxed types, since an Integer never equals a Long.
        Assert.assertEquals(map2.get(23), "23");
        Assert.assertEquals(map2.get(time), time);
        print("JAVA Map = " + ToolUtilities.logString(map2, false));

        Bean1 b1 = new Bean1("testBean1");
        b1.b = 444;
        b1.B = 5555L;

        Bean1 b11 = new Bean1("Son of List - 11");
        b11.b = 4044;
        b11.lstSelf.add(new Bean2("Grandson of b11 - 111"));
        b1.lstSelf.add(b11);
        b1.lstSelf.add(new Bean2("Son2 of List(Bean2)"));
        b1.self1 = new Bean1("Sub Field");
        List lstInMap = new ArrayList();
        lstInMap.add(new Bean1("b-list-map1"));
        lstInMap.add(new Bean2("b-list-map2"));
        lstInMap.add(new Bean2("b-list-map3"));
        // mapSelf is declared with String keys; the entries looked up below use BeanKey keys
        Map rawMapSelf = b1.mapSelf;
        rawMapSelf.put(new BeanKey("key1"), new Bean1("tt"));
        rawMapSelf.put(new BeanKey("key2"), new Bean2("tt2"));
        rawMapSelf.put(new BeanKey("key3"), lstInMap);

        String s = CJson.toJson(b1);
        print("BEFORE=" + s);
        Bean1 o2 = (Bean1) CJson.fromJson(s);
        String s2 = CJson.toJson(o2);
        print("AFTER =" + s2);

        Assert.assertEquals(b1.mapSelf.size(), o2.mapSelf.size());
        Assert.assertEquals(b1.lstSelf.size(), o2.lstSelf.size());
        Bean1 mapV1 = (Bean1) b1.mapSelf.get(new BeanKey("key1"));
        // A new BeanKey finds the parsed entry because BeanKey equality and hash use only keyV.
        Bean1 mapV2 = (Bean1) o2.mapSelf.get(new BeanKey("key1"));
        Assert.assertEquals(mapV1.a, mapV2.a);
        List lst = (List) o2.mapSelf.get(new BeanKey("key3"));
        Assert.assertEquals(((Bean1) lst.get(0)).a, "b-list-map1");
        Assert.assertNotNull(o2.mapSelf.get(new BeanKey("key2")));
    }

    public void testMap() throws Exception {
        Map map = new HashMap();
        TestCJson.BaseBean b = new TestCJson.BaseBean();
        b.setBaseValue("lalalla", (int) ToolUtilities.randomInt(10), "3".getBytes()[0], "ksdkfsdf".getBytes());

        // Keys and values with quotes, brackets and braces check that these characters are escaped
        // in the text and restored exactly.
        map.put("te'st1", b);
        map.put("te\"s[t]2", new Bean1("hello]"));
        map.put("t{est}2", new Bean2("h\"ell\"o["));

        map.put(null, "{testNULL");

        Map map2 = (Map) testConvert(map);
        Assert.assertEquals(((Bean2) map2.get("t{est}2")).a, "h\"ell\"o[");
        Assert.assertEquals(map2.get(null), "{testNULL");

        // A TreeMap with only String keys; b2.mapBaseBean adds a nested map keyed by BeanKey.
        map = new TreeMap<Object, Object>();

        map.put("test1", new TestCJson.BaseBean());
        map.put("test2", new Bean1("hello"));

        Bean2 b2 = new Bean2("B2");
        TestCJson.BaseBean subB = new TestCJson.BaseBean();
        subB.setBaseValue("lalallassss", (int) ToolUtilities.randomInt(10), "3".getBytes()[0], "ksdkfsdf".getBytes());
        b2.mapBaseBean.put(new BeanKey("key1"), subB);
        map.put("llll", b2);
        testConvert(map);

        // The list holds the TreeMap and the same b already used in the HashMap.
        List lst = new ArrayList();
        lst.add(map);
        lst.add(b);

        testConvert(lst);

        // Slots 0, 3 and 4 stay null, placing null elements before, between and after the filled
        // ones.
        TestCJson.BaseBean[] bbArray = new TestCJson.BaseBean[5];
        bbArray[1] = new TestCJson.BaseBean();
        bbArray[1].setBaseValue("lalaasdlla", (int) ToolUtilities.randomInt(10), "1".getBytes()[0], "kssddk23fsdf".getBytes());
        bbArray[2] = new TestCJson.BaseBean();
        bbArray[2].setBaseValue("asdf", (int) ToolUtilities.randomInt(10), "2".getBytes()[0], "as".getBytes());

        testConvert(bbArray);
    }
}
