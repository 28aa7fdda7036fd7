/*
 * Smaller CJson test bean with a Bean2-typed list and a self reference; the raw, package-private
 * mapBaseBean receives BeanKey-keyed BaseBean values in TestCJson_Map.
 */
package com.telrito.common.util.cjson.test;

import cson.core.CsonPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bean2 extends CsonPojo {

    private static final long serialVersionUID = -9192836480656153555L;

    public Bean2() {
    }

    public Bean2(String a) {
        this.a = a;
    }

    public String a = "sdf";
    public int b = 23;
    public Integer B = 34;
    public List<Bean2> lstSelf = new ArrayList<Bean2>();
    public Bean2 self1;

    Map mapBaseBean = new HashMap();

    public String toString() {
        return this.getClass().getSimpleName()+":"+a + "," + b + "," + B;
    }
}
