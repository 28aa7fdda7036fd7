/*
 * String list that round-trips through a JSON array: load parses text and appends each element as
 * a string, keeping JSON nulls as null entries, and saveJson and saveText write the entries back
 * out in list order.
 */
package com.telrito.common.util;

import java.util.ArrayList;

import net.sf.json.JSONArray;

/**
 * JSON 列表
 *
 */
public class JsonList extends ArrayList<String> {

    public JsonList() {
    }

    public JsonList(String... ss) {
        if (ss != null) {
            for (String s : ss) {
                add(s);
            }
        }
    }

    public static JsonList newList(String... ss) {
        return new JsonList(ss);
    }

    public static JsonList loadData(String jsonText) {
        return loadData(jsonText, false);
    }

    public static JsonList loadData(String jsonText, boolean returnNull) {
        // Empty text returns null only when returnNull is set; otherwise an empty list is
        // returned.
        if (ToolUtilities.isStringEmpty(jsonText) && returnNull) {
            return null;
        }
        JsonList lst = new JsonList();
        lst.load(jsonText);
        return lst;
    }

    public void load(String jsonText) {
        // Empty text leaves the list unchanged. load appends to any existing entries rather than
        // replacing them.
        if (ToolUtilities.isStringEmpty(jsonText)) {
            return;
        }
        JSONArray arr = JSONArray.fromObject(jsonText);
        for (Object o : arr) {
            // JSON null is checked first so that it is stored as a Java null.
            add(o instanceof net.sf.json.JSONNull ? null : ToolUtilities.getString(o, null));
        }
    }

    public JSONArray saveJson() {
        JSONArray arr = new JSONArray();
        for (String s : this) {
            arr.add(s);
        }
        return arr;
    }

    public String saveText() {
        return saveJson().toString();
    }

    public static void main(String[] args) {
        JsonList lst = new JsonList();
        lst.add("value1");
        lst.add(null);
        lst.add("value3");
        lst.add(null);
        String s = lst.saveText();
        System.out.println(s);
        System.out.println(loadData(s));
        System.out.println(loadData(null));
        System.out.println(loadData(""));
    }
}
