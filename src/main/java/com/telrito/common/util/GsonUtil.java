/*
 * Hands out shared Gson instances and JSON helpers. getGson and getPrettyGson are built on
 * newGsonBuilder and so carry the shared classRef factory, while getSimpleGson and toPrettyJson
 * use a plain builder. toJson and fromJson call GsonClassRefFactory.enter before using Gson and
 * exit in a finally block, so the pair stays balanced even when Gson throws. fromJson short-cuts
 * String targets and sends Object targets straight to classRef.readWithClass.
 */
package com.telrito.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telrito.ms.dcs.dto.FieldDataDto;
import com.telrito.ms.dcs.dto.FormDataDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtil {
    static Gson gson = null;
    static Gson simpleGson = null;
    static Gson prettyGson = null;
    // 仅对com.telrito.、com.idm.包下的类及Object输出类名
    static final GsonClassRefFactory classRef = new GsonClassRefFactory(clazz -> clazz.getName().startsWith("com.telrito.") || clazz.getName().startsWith("com.idm.") || clazz == Object.class, true);

    /**
     * Only static members are used; the private constructor blocks instances.
     */
    private GsonUtil() {
    }

    /**
     * Each call gives a new builder with the shared classRef registered, so callers may add
     * options before create.
     */
    public static GsonBuilder newGsonBuilder() {
        GsonBuilder buidler = new GsonBuilder();
        buidler.registerTypeAdapterFactory(classRef);
        return buidler;
    }

    public static GsonBuilder newSimpleGsonBuilder() {
        GsonBuilder buidler = new GsonBuilder();
        return buidler;
    }

    /**
     * Created on first use under the class lock and reused after that; the lock is taken on every
     * call.
     */
    public synchronized static Gson getGson() {
        if (gson == null) {
            gson = GsonUtil.newGsonBuilder().create();
        }
        return gson;
    }

    public synchronized static Gson getSimpleGson() {
        if (simpleGson == null) {
            simpleGson = GsonUtil.newSimpleGsonBuilder().create();
        }
        return simpleGson;
    }

    /**
     * Same factory as getGson, plus pretty printing.
     */
    public synchronized static Gson getPrettyGson() {
        if (prettyGson == null) {
            prettyGson = newGsonBuilder().setPrettyPrinting().create();
        }
        return prettyGson;
    }

    public static String toJson(Object obj) {
        GsonClassRefFactory.enter();
        try {
            return getGson().toJson(obj);
        } finally {
            GsonClassRefFactory.exit();
        }
    }

    /**
     * Builds a fresh plain Gson on each call: the output is indented but has no classRef factory
     * and no enter/exit around it.
     */
    public static String toPrettyJson(Object obj) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(obj);
    }

    /**
     * Goes through the Type overload, so the String and Object special cases apply here too.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        // A String target gets the input back unparsed, so fromJson("asdasd:asdasd", String.class)
        // returns that text as is.
        if (typeOfT == String.class) {
            return (T) json;
        } else {
            GsonClassRefFactory.enter();
            try {
                // Gson reads a declared Object with its own adapter, before any factory
                return typeOfT == Object.class ? (T) classRef.readWithClass(getGson(), JsonParser.parseString(json), Object.class) : getGson().fromJson(json, typeOfT);
            } finally {
                GsonClassRefFactory.exit();
            }
        }
    }

    /**
     * Serializes with the caller's Gson, then parses with getGson via fromJson. With String as the
     * target, the JSON text itself is returned, so 5 gives "5".
     */
    public static <T> T convertObject2DstType(Gson gson, Object obj, Class<T> classOfT) {
        String json = gson.toJson(obj);
        return fromJson(json, classOfT);
    }

    public static <T> T convertObject2DstType(Gson gson, Object obj, Type typeOfT) {
        String json = gson.toJson(obj);
        return fromJson(json, typeOfT);
    }

    /**
     * Runs round trips for a String pass-through, a FormDataDto of three FieldDataDto values, a
     * list of two DTOs and a map of two lists, printing the class of each value read back.
     */
    public static void main(String[] args) {
        String value = "asdasd:asdasd";
        System.out.println("" + fromJson(value, String.class));
        //测试对象
        FormDataDto data = new FormDataDto();
        FieldDataDto fValue = new FieldDataDto();
        fValue.setValue("A");
        data.put("f1", fValue);
        FieldDataDto fValue2 = new FieldDataDto();
        fValue2.setValue(1);
        data.put("f2", fValue2);
        FieldDataDto fValue3 = new FieldDataDto();
        fValue3.setValue(true);
        data.put("f3", fValue3);
        String json = toJson(data);
        System.out.println("测试dto转json");
        System.out.println(json);
        FormDataDto data2 = fromJson(json, FormDataDto.class);
        System.out.println("测试json转dto");
        for (String key : data2.keySet()) {
            System.out.println(data2.get(key).getClass());//这里可以看到，类名已经被保留下来
            System.out.println(data2.get(key).getValue());
        }
        //测试对象列表
        List<FormDataDto> list = new ArrayList<>();
        list.add(data);
        list.add(data2);
        json = toJson(list);
        System.out.println("测试dto列表转json");
        System.out.println(json);
        Type type = new TypeToken<ArrayList<FormDataDto>>() {
        }.getType();
        List<FormDataDto> list2 = fromJson(json, type);
        System.out.println("测试json转dto列表");
        for (FormDataDto d : list2) {
            System.out.println(d.getClass());
            for (String key : d.keySet()) {
                System.out.println(d.get(key).getClass());//这里可以看到，类名已经被保留下来
                System.out.println(d.get(key).getValue());
            }
        }
        //测试映射对象
        Map<String, List<FormDataDto>> map = new HashMap<>();
        map.put("1st", list);
        List<FormDataDto> list3 = new ArrayList<>(list);
        // list gets a third entry after list3 was copied, so "1st" holds 3 DTOs and "2nd" holds 2.
        list.add(data);//为了区分两个列表对象
        map.put("2nd", list3);
        json = toJson(map);
        System.out.println(json);
        Type type2 = new TypeToken<Map<String, List<FormDataDto>>>() {
        }.getType();
        Map<String, List<FormDataDto>> map3 = fromJson(json, type2);
        for (String key : map3.keySet()) {
            System.out.println(key);
            List<FormDataDto> l = map3.get(key);
            for (FormDataDto d : l) {
                System.out.println(d.getClass());
                for (String k : d.keySet()) {
                    System.out.println(d.get(k).getClass());
                    System.out.println(d.get(k).getValue());
                }
            }
        }

    }

}
