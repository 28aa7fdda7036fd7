/*
 * Recursively converts json-lib values into plain Java values: arrays become lists, objects become
 * TreeMaps with string keys, JSON null becomes null, and any other value is returned unchanged.
 */
package com.telrito.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class JSONUtils {

    /**
     * 将JSON Object转换为类型值,将JSONArray转换为List
     *
     * @param value
     * @return
     */
    public static Object jsonToObject(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            int len = array.size();
            for (int i = 0; i < len; i++) {
                list.add(jsonToObject(array.get(i)));
            }
            return list;
        } else if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            // A JSONObject can itself stand for JSON null, so it maps to null rather than to an
            // empty map.
            if (o.isNullObject()) {
                return null;
            }
            // A TreeMap orders entries by key, so the converted map does not keep the source key
            // order.
            Map<String, Object> map = new TreeMap<String, Object>();
            for (Object key : o.keySet()) {
                map.put(String.valueOf(key), jsonToObject(o.get(key)));
            }
            return map;
        } else if (value instanceof JSONNull) {
            return null;
        }
        return value;
    }

}
