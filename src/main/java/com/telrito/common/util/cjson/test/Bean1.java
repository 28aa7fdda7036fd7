/*
 * Test bean for CJson round trips whose public fields mix a primitive, boxed numbers, a byte
 * array, typed, Object and raw maps and lists, a self reference and a TestCJson.BaseBean array.
 */
package com.telrito.common.util.cjson.test;

import cson.core.CsonPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bean1 extends CsonPojo {

    private static final long serialVersionUID = 3693292472783461369L;

    public Bean1() {
    }

    public Bean1(String a) {
        this.a = a;
    }

    public String a = "sdf";
    public int b = 23;
    public Long B = 34L;
    public Boolean BL = true;
    public byte[] bArray =  "AAAA".getBytes();
    public Map<String, byte[]> mapBytes = new HashMap<String, byte[]>();
    public Map<String, Object> mapSelf = new HashMap<String, Object>();
    public Map mapUnknow = new HashMap();
    public List lstUnknown = new ArrayList();
    public List<Object> lstSelf = new ArrayList<Object>();
    public Bean1 self1;
    public TestCJson.BaseBean[] bbArray;

    /**
     * Shows only the class name, a, b and B, so the collections never appear in printed output.
     */
    public String toString() {
        return this.getClass().getSimpleName()+":"+a + "," + b + "," + B;
    }
}
