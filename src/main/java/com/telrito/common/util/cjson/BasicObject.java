/*
 * Holds a basic value and its class name so CJson can encode it as an object and restore its type.
 */
package com.telrito.common.util.cjson;

public class BasicObject {
    public BasicObject(){}
    public BasicObject(Object obj){

        this.v = obj;
        t = obj.getClass().getName();
    }
    Object v;
    String t;
    public Object getRealValue() throws Exception {
        return CJson.convertBasicTypeData(v,Class.forName(t));
    }
}
