/*
 * Holds a parameter map and a callback used to resolve a named SQL variable to a value, trying the
 * callback first and the map second.
 */
package com.telrito.jsqlparser.util.deparser;

import java.util.Map;
import java.util.function.BiFunction;

public class Variable2Value {
    private Map<String, Object> mapParam ;
    private BiFunction<String, String, Object> callBack;

    /**
     * Shared mutable instance: any setter call on it is seen by every caller of defaultValue().
     */
    static Variable2Value DEFAULT = new Variable2Value() ;

    public static Variable2Value defaultValue()
    {
        return DEFAULT ;
    }

    public Map<String, Object> getMapParam() {
        return mapParam;
    }

    public void setMapParam(Map<String, Object> mapParam) {
        this.mapParam = mapParam;
    }

    public BiFunction<String, String, Object> getCallBack() {
        return callBack;
    }

    public void setCallBack(BiFunction<String, String, Object> callBack) {
        this.callBack = callBack;
    }

    public Variable2Value() {
    }

    public Variable2Value(Map<String, Object> mapParam, BiFunction<String, String, Object> callBack) {
        this.mapParam = mapParam;
        this.callBack = callBack;
    }

    public void reset()
    {
        this.mapParam = null ;
        this.callBack = null ;
    }

    public Object getVaribleValue(String name, String sqlType) {
        Object result = null ;
        if (callBack != null)
            result = callBack.apply(name, sqlType);
        // A null from the callback falls back to the map. If the callback returns null for "id"
        // and the map holds id→5, the result is 5; with neither source set, the result is null.
        return result == null && mapParam != null? mapParam.get(name) : result ;
    }
}
