/*
 * Insertion-ordered string map stored as a JSON array of objects with keys k and v, so entry order
 * survives a round trip through saveText and load. The typed getters read an entry and convert it
 * through ToolUtilities. The primitive variants pass the default on to ToolUtilities, while the
 * boxed variants return the default when the conversion throws.
 */
package com.telrito.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * JSON 映射表
 *
 */
public class JsonMap extends LinkedHashMap<String, String> {


    /**
     * Empty or missing text gives an empty map.
     */
    public static JsonMap loadMap(String jsonText) {
        JsonMap map = new JsonMap();
        map.load(jsonText);
        return map;
    }

    public void load(String jsonText) {
        // load adds to the current entries. As with any LinkedHashMap, a repeated key keeps its
        // first position but takes the later value.
        if (ToolUtilities.isStringEmpty(jsonText)) {
            return;
        }
        JSONArray arr = JSONArray.fromObject(jsonText);
        for (Object o : arr) {
            // Each array element must be a JSON object; any other element makes this cast throw
            // ClassCastException.
            JSONObject jO = (JSONObject) o;
            String key = ToolUtilities.getString(jO.get("k"), null);
            String val = ToolUtilities.getString(jO.get("v"), null);
            put(key, val);
        }
    }

    public JSONArray saveJson() {
        JSONArray arr = new JSONArray();
        // Entries are written in insertion order, so load restores the same order.
        for (Map.Entry<String, String> ent : entrySet()) {
            JSONObject jO = new JSONObject();
            jO.put("k", ent.getKey());
            jO.put("v", ent.getValue());
            arr.add(jO);
        }
        return arr;
    }

    public String saveText() {
        return saveJson().toString();
    }

    public String getString(String key, String dftValue) {
        return ToolUtilities.getString(get(key), dftValue);
    }

    public boolean getBoolean(String key, boolean dftValue) {
        return ToolUtilities.getBoolean(get(key), dftValue);
    }

    public int getInt(String key, int dftValue) {
        return ToolUtilities.getInteger(get(key), dftValue);
    }

    /**
     * Boxed variant: any exception thrown by the conversion yields dftValue, which may itself be
     * null.
     */
    public Integer getInteger(String key, Integer dftValue) {
        try {
            return ToolUtilities.getInteger(get(key));
        } catch (Exception exp) {
            return dftValue;
        }
    }

    public long getLong(String key, long dftValue) {
        return ToolUtilities.getLong(get(key), dftValue);
    }

    public Long getLong(String key, Long dftValue) {
        try {
            return ToolUtilities.getLong(get(key));
        } catch (Exception exp) {
            return dftValue;
        }
    }

    public double getDouble(String key, double dftValue) {
        return ToolUtilities.getDouble(get(key), dftValue);
    }

    public Double getDouble(String key, Double dftValue) {
        try {
            return ToolUtilities.getDouble(get(key));
        } catch (Exception exp) {
            return dftValue;
        }
    }

    public Float getFloat(String key, Float dftValue) {
        try {
            return ToolUtilities.getFloat(get(key));
        } catch (Exception exp) {
            return dftValue;
        }
    }


    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Demo: prints one entry's JSON, then times how long it takes to parse the text of a
     * three-entry map.
     */
    public static void main(String[] args) {
        JsonMap m = new JsonMap();
        m.put("ActionUuid", "531283e2_fe33_4ec9_9afb_775a16024b09");
        System.out.println(m.saveText());
        loadMap(m.saveText());


        JsonMap map = new JsonMap();
        map.put("key1", "value1");
        map.put("key2", null);
        map.put("key3", "");

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 1000000; i++) {
            sb.append(ToolUtilities.byte2HexCode((byte) (int) ToolUtilities.randomInt(2)));
        }
        String s = map.saveText();
        System.out.println(s.length());

        long time = System.currentTimeMillis();
        new JsonMap().load(s);
        System.out.println(System.currentTimeMillis() - time + "ms");
    }
}
