/*
 * Converts object graphs to and from compact JSON text using reflection. _toJson walks arrays,
 * maps, collections and fields accepted by isFieldConvertable, tags each object with a class index
 * and its identity hash, and writes a back-reference when it meets the same object again. toJson
 * wraps the result under "#O", adds the index-to-class-name table under "#CM", then strips address
 * tags nothing referred to. fromJson loads that table first, and _fromJson rebuilds the objects,
 * resolving back-references against addresses recorded while decoding. The class tables and
 * reference caches live on the converter instance and are not cleared between calls.
 */
package com.telrito.common.util.cjson;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.UnSafeUtils;
import com.telrito.common.util.cjson.test.Bean1;
import com.telrito.common.util.cjson.test.Bean2;
import com.telrito.common.util.cjson.test.Bean3;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.ms.tool.CmnUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * -压缩json
 * 循环引用：序列化对象时记录对象地址，再次遇到同一对象时只写入对它的引用。
 * 格式：
 *      数组，{"#T":,"#A":[]}
 *      对象 {"#O":{}}
 *      原声List,"#L":[]
 *      原声Map,"#M":[{"$":,"^":} {}]
 */
public class CJson implements CJsonCompatibilityIntf
{
    public static final String FLAG_Object = "#O";
    public static final String FLAG_ClassMap = "#CM";
    public static final String FLAG_Type = "#T";
    public static final String FLAG_Array = "#A";//正常的数组

    public static final String FLAG_List = "#L";
    public static final String FLAG_Map = "#M";
    public static final String FLAG_Byte_Array = "#b";
    public static final String FLAG_Map_Key = "$";
    public static final String FLAG_Map_Value = "^";
    public static final String FLAG_Address = "@A";
    public static final String FLAG_Refrence = "@";

    /**
     * Class name to index and the inverse; indices go into "#T" values, and the inverse table is
     * written out as "#CM".
     */
    public Map<String, Integer> _cacheClass2Index = new HashMap<>();
    public Map<Integer, String> _index2Class = new HashMap<>();
    private int _classIdx = 0;

    /**
     * An index missing from the table falls back to java.lang.Object, so "#T":3 with no "#CM"
     * entry for 3 is restored as a plain Object.
     */
    protected synchronized String getClassName(int idx)
    {
        String s = Object.class.getName();
        if (_index2Class != null)
        {
            String ss = _index2Class.get(idx);
            if (ss != null)
                s = ss;
        }
        return s;
    }

    /**
     * Returns the existing index for a class name or hands out the next one: the first class gets
     * 0 and a second distinct class gets 1, while meeting the first class again returns 0 without
     * growing either table.
     */
    protected synchronized int allocClassIndex(Class clazz)
    {
        String className = clazz.getName();
        Integer existIdx = _cacheClass2Index.get(className);
        if (existIdx != null)
            return existIdx;
        int idx = _classIdx++;
        _cacheClass2Index.put(className, idx);
        _index2Class.put(idx, className);
        return idx;
    }

    /**
     * Fills both tables from one decoded "#CM" entry; a later entry for the same name overwrites
     * its index.
     */
    protected synchronized void putClassName(String className, int idx)
    {
        _cacheClass2Index.put(className, idx);
        _index2Class.put(idx, className);
    }

    /**
     * 克隆对象
     *
     * @param o
     * @return
     * @throws Exception
     */
    public static Object clone(Object o) throws Exception
    {
        // Deep copy made by encoding to text and decoding it again, each step with a fresh
        // converter, so only what the encoding keeps survives.
        return fromJson(toJson(o));
    }

    public static Object clone(Object o, CJson converter) throws Exception
    {

        // The same converter encodes and decodes, so its class loader and ignore settings apply in
        // both directions.
        return fromJson(toJson(o, converter), converter);
    }

    public static String toJson(Object o)
    {
        // A fresh converter means class indices start at 0 and no references carry over from
        // earlier calls.
        return toJson(o, new CJson());
    }

    /**
     * @param o
     * @param converter 允许使用自定义的cjson 解析器
     * @return
     */
    public static String toJson(Object o, CJson converter)
    {
        if (o == null)
            return null;

        // A bare basic value such as 5 is wrapped as BasicObject(v=5, t="java.lang.Integer") so
        // the top level is a tagged object; fromJson unwraps it again through getRealValue.
        if (isBasicType(o.getClass()))
            return toJson(new BasicObject(o), converter);

        // Encoding must run before the class table is written, because _toJson is what fills
        // _index2Class.
        Object pureJson = converter._toJson(o);
        JSONObject jsonTotal = new JSONObject();
        jsonTotal.put(FLAG_Object, pureJson);

        // "#CM" is left out when no class index was handed out.
        if (!ToolUtilities.isObjectEmpty(converter._index2Class))
        {
            JSONObject jsonMap = new JSONObject();
            for (Map.Entry<Integer, String> ent : converter._index2Class.entrySet())
            {
                jsonMap.put(ent.getKey(), ent.getValue());
            }
            jsonTotal.put(FLAG_ClassMap, jsonMap);
        }

        // Cleanup runs last because reference counts are final only after the whole graph has been
        // walked.
        return converter.clearRubbishReference(jsonTotal.toString());
    }

    /**
     * Static, transient and native members are skipped in both directions; the method is public so
     * a subclass can widen or narrow the set.
     */
    public boolean isFieldConvertable(Field f)
    {
        int mdf = f.getModifiers();
        return !Modifier.isStatic(mdf)
                && !Modifier.isTransient(mdf)
                && !Modifier.isNative(mdf);
    }

    /**
     * Identity hash of each non-basic object met while encoding, with how many times it was met; a
     * count above 1 means a back-reference was written.
     */
    Map<Integer, AtomicLong> _cacheRef = new HashMap<>();

    protected String clearRubbishReference(String jsonText)
    {
        if (jsonText == null)
            return jsonText;

        for (Map.Entry<Integer, AtomicLong> ent : _cacheRef.entrySet())
        {
            if (ent.getValue().get() <= 1)
            {
                String rubbish = "\"" + FLAG_Address + "\":" + ent.getKey();
                jsonText = ToolUtilities.replaceAll(jsonText, "," + rubbish, "");
                jsonText = ToolUtilities.replaceAll(jsonText, rubbish, "");
            }
        }
        return jsonText;
    }

    /**
     * Basic values come back unchanged, with strings passed through translateToJson; any other
     * value comes back as the text of a JSONObject built by recursing into elements, entries and
     * fields.
     */
    public Object _toJson(Object o)
    {
        if (o == null)
            return null;
        Class cls = o.getClass();
        if (isBasicType(cls))
        {
            if (o instanceof String)
                o = translateToJson((String) o);
            return o;
        }

        // The identity hash, not equals or hashCode, keys the reference table, so two equal but
        // distinct objects are both written out in full.
        int address = System.identityHashCode(o);

        // Second and later encounters write only {"@":address} and raise the count. The address is
        // registered before any recursion, which is what keeps a cyclic graph from looping.
        AtomicLong refCnt = _cacheRef.get(address);
        if (refCnt != null)
        {
            refCnt.incrementAndGet();
            JSONObject jO = new JSONObject();
            jO.put(FLAG_Refrence, address);
            return jO.toString();
        }
        else
        {
            _cacheRef.put(address, new AtomicLong(1));
        }

        JSONObject jO = null;
        //数组的类
        if (cls.isArray())
        {
            // A byte[] is written as one hex string under "#b" rather than element by element.
            if (cls.getComponentType().equals(byte.class))
            {
                jO = new JSONObject();
                jO.put(FLAG_Byte_Array, ToolBasic.byte2HexCode((byte[]) o));
                return jO.toString();
            }
            jO = new JSONObject();
            // Other arrays store the component type's index under "#T" and the encoded elements
            // under "#A", and return before the address and field handling below.
            jO.put(FLAG_Type, allocClassIndex(cls.getComponentType()));

            JSONArray jArray = new JSONArray();
            int cnt = Array.getLength(o);
            for (int i = 0; i < cnt; i++)
            {
                jArray.add(_toJson(Array.get(o, i)));
            }
            jO.put(FLAG_Array, jArray);
            return jO.toString();
        }
        else if (Map.class.isAssignableFrom(cls))
        {
            jO = new JSONObject();
            JSONArray jArray = new JSONArray();
            // Each entry becomes {"$":key,"^":value}. "^" is omitted when the value encodes to
            // null, and decoding then reads it back as a null value.
            for (Object ent : ((Map) o).entrySet())
            {
                JSONObject jEnt = new JSONObject();

                jEnt.put(FLAG_Map_Key, _toJson(((Map.Entry) ent).getKey()));

                Object ov = _toJson(((Map.Entry) ent).getValue());
                if (ov != null && ov != JSONNull.getInstance())
                    jEnt.put(FLAG_Map_Value, ov);

                jArray.add(jEnt);
            }
            jO.put(FLAG_Map, jArray);
        }
        else if (Collection.class.isAssignableFrom(cls))
        {
            jO = new JSONObject();
            JSONArray jArray = new JSONArray();
            for (Object subO : (Collection) o)
            {
                jArray.add(_toJson(subO));
            }
            jO.put(FLAG_List, jArray);
        }

        // Maps and collections fall through to here as well, so besides "#M" or "#L" they also get
        // "#T", "@A" and their own fields.
        if (jO == null)
            jO = new JSONObject();

        jO.put(FLAG_Type, allocClassIndex(cls));
        jO.put(FLAG_Address, address);

        List<Field> fs = ToolUtilities.getAllField(cls, false);
        if (fs != null)
        {
            for (Field f : fs)
            {
                if (!isFieldConvertable(f))
                    continue;
                Object v = ToolUtilities.getFieldValue(o, f);
                // Null fields and fields that encode to null are left out, so decoding leaves them
                // at whatever the constructor set.
                if (v == null)
                    continue;
                Object jsonV = _toJson(v);
                if (jsonV == null)
                    continue;
                jO.put(f.getName(), jsonV);
            }
        }
        return jO.toString();
    }

    public static Object fromJson(String jsonText) throws Exception
    {
        return fromJson(jsonText, new CJson());
    }

    public static Object fromJson(String jsonText, CJson converter) throws Exception
    {
        if (ToolUtilities.isStringEmpty(jsonText))
            return null;

        JSONObject jo = JSONObject.fromObject(jsonText);
        if (jo == null)
            return null;

        String txtObj = null;
        if (jo.has(FLAG_Object))
            txtObj = jo.getString(FLAG_Object);

        // The class table is loaded before decoding because _fromJson resolves every "#T" index
        // through it; its keys arrive as strings and are turned back into integers.
        if (jo.has(FLAG_ClassMap))
        {
            JSONObject jsMap = jo.getJSONObject(FLAG_ClassMap);
            if (jsMap != null)
            {
                for (Object ent : jsMap.entrySet())
                {
                    Object k = ((Map.Entry) ent).getKey();
                    Object v = ((Map.Entry) ent).getValue();
                    converter.putClassName(ToolUtilities.getString(v, null), ToolUtilities.getInteger(k));
                }
            }
        }
        Object o = converter._fromJson(txtObj);
        // Unwraps the top-level BasicObject produced by toJson for a bare basic value.
        if (o instanceof BasicObject)
        {
            return ((BasicObject) o).getRealValue();
        }
        return o;
    }

    public static Class[] BasicType = new Class[]{char.class,
            byte.class,
            int.class,
            long.class,
            double.class,
            float.class,
            boolean.class,};

    /**
     * Primitive names such as "int" are matched against BasicType first, since class loaders do
     * not resolve them. Otherwise the configured loader is tried, then ClassFactory's valid
     * loader, then ClassFactory.loadClass.
     */
    protected Class restoreType(String typeName) throws ClassNotFoundException
    {
        for (Class cls : BasicType)
        {
            if (cls.getName().equals(typeName))
                return cls;
        }
        ClassLoader loader = getClassLoader();
        if (loader == null)
            loader = ClassFactory.getValidClassLoader();
        if (loader != null)
            return loader.loadClass(typeName);
        else
            return ClassFactory.loadClass(typeName);
    }

    private ClassLoader _clsLoader;

    public synchronized ClassLoader getClassLoader()
    {
        return _clsLoader;
    }

    public synchronized CJson setClassLoader(ClassLoader clsLoader)
    {
        _clsLoader = clsLoader;
        return this;
    }

    /**
     * True for primitives, String and the boxed Character, Byte, Short, Integer, Long, Float,
     * Double and Boolean; values of these types are stored inline instead of as tagged objects.
     */
    public static boolean isBasicType(Class cls)
    {
        if (cls.isPrimitive())//基础数据类型自动装箱问题
            return true;
        else if (!Character.class.isAssignableFrom(cls)
                && !String.class.isAssignableFrom(cls)
                && !Byte.class.isAssignableFrom(cls)
                && !Integer.class.isAssignableFrom(cls)
                && !Short.class.isAssignableFrom(cls)
                && !Long.class.isAssignableFrom(cls)
                && !Double.class.isAssignableFrom(cls)
                && !Float.class.isAssignableFrom(cls)
                && !Boolean.class.isAssignableFrom(cls))
            return false;

        return true;
    }

    /**
     * Coerces a decoded value to the requested basic type through ToolUtilities. Null or JSONNull
     * gives null, and any failure is printed and yields null; for example, an empty string
     * requested as char fails at toCharArray()[0] and returns null.
     */
    public static Object convertBasicTypeData(Object obj, Class cls) throws Exception
    {
        if (obj == null || obj == JSONNull.getInstance())
            return null;
        if (!isBasicType(cls))
            return cls;

        try
        {
            if (Boolean.class.isAssignableFrom(cls) || boolean.class.isAssignableFrom(cls))
            {
                return ToolUtilities.getBoolean(obj);
            }
            if (Integer.class.isAssignableFrom(cls) || int.class.isAssignableFrom(cls))
            {
                return ToolUtilities.getInteger(obj);
            }
            if (Short.class.isAssignableFrom(cls) || short.class.isAssignableFrom(cls))
            {
                return ToolUtilities.getShort(obj);
            }
            if (Long.class.isAssignableFrom(cls) || long.class.isAssignableFrom(cls))
            {
                return ToolUtilities.getLong(obj);
            }
            if (Float.class.isAssignableFrom(cls) || float.class.isAssignableFrom(cls))
            {
                return ToolUtilities.getFloat(obj);
            }
            if (Double.class.isAssignableFrom(cls) || double.class.isAssignableFrom(cls))
            {
                return ToolUtilities.getDouble(obj);
            }
            if (Byte.class.isAssignableFrom(cls) || byte.class.isAssignableFrom(cls))
            {
                // The value is read as an integer and then narrowed, so 300 becomes 44.
                return (byte) ToolUtilities.getInteger(obj);
            }
            if (Character.class.isAssignableFrom(cls) || char.class.isAssignableFrom(cls))
            {
                return ToolUtilities.getString(obj, "").toCharArray()[0];
            }
            if (String.class.isAssignableFrom(cls))
            {
                // Strings undo the marker escaping that translateToJson applied.
                String s = ToolUtilities.getString(obj, "");
                return translateFromJson(s);
            }
            return obj;
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * Tries Class.newInstance, then the declared no-argument constructor made accessible, then
     * UnSafeUtils.newInstance. A Class target yields null. If every route fails, it throws with
     * the first failure as cause, unless ignoreInvalidConstructor is set, in which case it returns
     * null.
     */
    public Object newObjectInstance(Class cls) throws Exception
    {
        try
        {
            if (cls.equals(java.lang.Class.class))
                return null;

            try
            {
                return cls.newInstance();
            }
            catch (Throwable e)
            {
                Constructor dftConstructor = cls.getDeclaredConstructor();
                if (dftConstructor == null)
                    throw new Exception("Please define default constructor for class" + cls);

                if (!dftConstructor.isAccessible())
                    dftConstructor.setAccessible(true);

                return dftConstructor.newInstance();
            }
        }
        catch (Throwable exp)
        {
            try
            {
                return UnSafeUtils.newInstance(cls);
            }
            catch (Throwable err)
            {
                if (!ignoreInvalidConstructor())
                    throw new Exception("Failed to create instance of type : " + cls.getName() + ". Please check valid constructor with non-parameter", exp);
            }
            if (!ignoreInvalidConstructor())
                throw new Exception("Failed to create instance of type : " + cls.getName() + ". Please check valid constructor with non-parameter", exp);

        }
        return null;
    }

    /**
     * Defaults to false, so a type that cannot be instantiated stops decoding.
     */
    protected boolean _ignoreInvalidConstructor = false;

    @Override
    public boolean ignoreInvalidConstructor()
    {
        return _ignoreInvalidConstructor;
    }

    @Override
    public void setIgnoreInvalidConstructor(boolean ignore)
    {
        _ignoreInvalidConstructor = ignore;
    }

    /**
     * Defaults to true, so a field value that cannot be assigned is dropped silently.
     */
    protected boolean _ignoreUncompatibleField = true;

    @Override
    public boolean ignoreUncompatibleField()
    {
        return _ignoreUncompatibleField;
    }

    @Override
    public void setIgnoreUncompatibleField(boolean ignore)
    {
        _ignoreUncompatibleField = ignore;
    }

    /**
     * Defaults to false, so an unknown class name stops decoding.
     */
    protected boolean _ignoreClassNotFound = false;

    public boolean ignoreClassNotFound()
    {
        return _ignoreClassNotFound;
    }

    public void setIgnoreClassNotFound(boolean ignoreClassNotFound)
    {
        this._ignoreClassNotFound = ignoreClassNotFound;
    }

    HashMap<Integer, Object> _cacheRefObject = new HashMap<>();

    public Object _fromJson(Object jsonObject) throws Exception
    {
        if (jsonObject == null || jsonObject == JSONNull.getInstance())
            return null;
        // Values that json-lib has already decoded to numbers or booleans pass through unchanged.
        boolean isJson = jsonObject instanceof JSONObject;
        if (!isJson && !(jsonObject instanceof String))
            return jsonObject;

        JSONObject jO = null;
        if (isJson)
        {
            jO = (JSONObject) jsonObject;
        }
        else
        {
            // Text that does not parse as a JSON object is a plain string and only has its markers
            // unescaped.
            try
            {
                jO = JSONObject.fromObject(jsonObject);
            }
            catch (JSONException jsonErr)
            {
                return convertBasicTypeData(jsonObject, String.class);
            }
        }

        if (jO == null)
            return null;

        // A missing "@" gives -1, so only positive values count as references; an address not yet
        // registered resolves to null.
        int iRef = ToolUtilities.getInteger(jO.get(FLAG_Refrence), -1);

        if (iRef > 0)
            return _cacheRefObject.get(iRef);

        Object byteArray = jO.get(FLAG_Byte_Array);
        if (byteArray != null)
        {
            byte[] bt = ToolUtilities.hexCode2Byte(ToolUtilities.getString(byteArray, null));
            return bt;
        }

        int clsIdx = 0;
        try
        {
            // Without an integer "#T" the object is not a tagged value and comes back as text.
            clsIdx = jO.getInt(FLAG_Type);
        }
        catch (Throwable err)
        {
            //非对象类数据
            return ToolUtilities.getString(jO, null);

        }
        String dataType = getClassName(clsIdx);
        Class cls = null;
        try
        {
            cls = restoreType(dataType);
        }
        catch (ClassNotFoundException noClassExp)
        {
            // With ignoreClassNotFound set, an unknown type yields null instead of an exception.
            if (ignoreClassNotFound())
                return null;
            throw noClassExp;
        }

        // The array takes its length from the JSON array. Basic component types are converted
        // directly and others are decoded recursively; an "#A" that is not a JSON array gives
        // null.
        Object arrayContent = jO.get(FLAG_Array);
        if (arrayContent != null)
        {
            if (arrayContent instanceof JSONArray)
            {
                JSONArray jsonArray = (JSONArray) arrayContent;
                Object objRet = Array.newInstance(cls, jsonArray.size());
                for (int i = 0; i < jsonArray.size(); i++)
                {
                    Object joo = jsonArray.get(i);
                    Object v = null;
                    if (isBasicType(cls))
                    {
                        v = convertBasicTypeData(joo, cls);
                    }
                    else
                    {
                        v = _fromJson(joo);
                    }
                    Array.set(objRet, i, v);
                }
                return objRet;
            }
            else
                return null;
        }
        else if (isBasicType(cls))
        {
            // A tagged basic type without "#A" is converted from the JSONObject itself.
            return convertBasicTypeData(jO, cls);
        }
        Object o = newObjectInstance(cls);
        if (o instanceof Map)
        {
            // The "#M" content is read back as text and parsed again into entry objects.
            String mapText = jO.getString(FLAG_Map);
            if (!ToolUtilities.isStringEmpty(mapText))
            {
                JSONArray jArray = JSONArray.fromObject(mapText);
                for (Object subO : jArray)
                {
                    JSONObject subJO = (JSONObject) subO;
                    // A missing "^" gives a null value, which matches the encoder omitting "^" for
                    // null values.
                    Object keyO = _fromJson(subJO.get(FLAG_Map_Key));
                    Object valueO = _fromJson(subJO.get(FLAG_Map_Value));
                    ((Map) o).put(keyO, valueO);
                }
            }
        }
        else if (o instanceof Collection)
        {
            String listText = jO.getString(FLAG_List);
            if (!ToolUtilities.isStringEmpty(listText))
            {
                JSONArray jArray = JSONArray.fromObject(listText);
                for (Object subO : jArray)
                {
                    Object subV = null;
                    if (subO != null)
                        subV = _fromJson(subO);
                    ((Collection) o).add(subV);
                }
            }
        }

        // The instance is registered after its entries or elements are filled but before its
        // fields, so a field pointing back at this object finds it in the cache.
        int iAddr = ToolUtilities.getInteger(jO.get(FLAG_Address), -1);
        if (iAddr > 0)
            _cacheRefObject.put(iAddr, o);

        List<Field> fs = ToolUtilities.getAllField(cls, false);
        if (fs != null)
        {
            for (Field f : fs)
            {
                if (!isFieldConvertable(f))
                    continue;
                Object jsonValue = jO.get(f.getName());
                if (jsonValue == null)
                    continue;
                Object value = null;
                Class clsF = f.getType();
                // Basic-typed fields are converted to the field's own type, so a long field
                // receives a Long even when the JSON holds a small integer.
                if (isBasicType(clsF))
                {
                    value = convertBasicTypeData(jsonValue, clsF);
                }
                else
                {
                    value = _fromJson(jsonValue);
                }


                // Null results are not assigned, so the field keeps its constructed value.
                if (value != null)
                    setValue(o, f, value);
            }
        }
        return o;
    }

    /**
     * Assignment failures are swallowed while ignoreUncompatibleField is true, which is the
     * default; otherwise a RuntimeException names the field and the value.
     */
    protected void setValue(Object o, Field field, Object v)
    {
        try
        {
            ToolUtilities.setFieldValue(o, field, v);
        }
        catch (Throwable err)
        {
            if (!ignoreUncompatibleField())
                throw new RuntimeException("Value is uncompatible to field :" + field + ", Value=" + v);
        }
    }

    static public void print(Object o)
    {
        System.out.println(o);
    }

    /**
     * Pairs of a marker and its escaped form. translateToJson maps the first to the second in
     * table order and translateFromJson maps them back, so "[+]xxx[+]" is stored as
     * "<{[+]}>xxx<{[+]}>".
     */
    static String[][] unsafe = {
            {"[-]", "<{[-]}>"},
            {"[--]", "<{[--]}>"},
            {"[---]", "<{[---]}>"},

            {"[+]", "<{[+]}>"},
            {"[++]", "<{[++]}>"},
            {"[+++]", "<{[+++]}>"},

    };

    public static String translateToJson(String s)
    {
        for (String[] ss : unsafe)
        {
            s = ToolBasic.replaceAll(s, ss[0], ss[1]);
        }
        return s;
    }

    public static String translateFromJson(String s)
    {
        for (String[] ss : unsafe)
        {
            s = ToolBasic.replaceAll(s, ss[1], ss[0]);
        }
        return s;
    }

    /**
     * Self-check: round-trips a map whose value holds "[+]" markers, throwing if the value
     * changes, then a byte array and sample beans, printing each text.
     */
    public static void main(String[] arg) throws Throwable
    {
        {
            Map<String, Object> map = new HashMap();
            String key = "[a]";
            String errMsg = "[+]xxx[+]";
            map.put(key, errMsg);
            String s = toJson(map);
            CmnUtil.out(s);
            map = (Map) fromJson(s);
            if (!map.get(key).equals(errMsg))
                throw new Exception(errMsg + "<>" + map.get(key));
        }

        byte[] bt = "sdsf".getBytes();
        String sBt = toJson(bt);
        byte[] bt2 = (byte[]) fromJson(sBt);
        System.out.println(new String(bt2));

        Bean1 b1 = new Bean1("testBean1");
        b1.a = "testBean1";
        b1.b = 444;
        b1.B = 5555L;

        System.out.println(System.identityHashCode(b1));
        System.out.println(b1.hashCode());

        System.out.println(System.identityHashCode(b1.b));
        System.out.println(System.identityHashCode(b1.B));
        System.out.println(((Integer) b1.b).hashCode());


        Bean1 b11 = new Bean1("Son of List - 11");
        b11.b = 4044;
        b11.lstSelf.add(new Bean2("Grandson of b11 - 111"));
        b1.lstSelf.add(b11);

        b1.lstSelf.add(new Bean2("Son2 of List(Bean2)"));
        b1.self1 = new Bean1("Sub Field");
        b1.mapSelf.put("key1", new Bean1("tt"));
        b1.mapSelf.put("key2", new Bean2("tt2"));

        String txt = toJson(b1);
        print(txt);
        Object o3 = fromJson(txt);
        print(toJson(o3));

        txt = toJson(new Bean3());
        print(txt);
        o3 = fromJson(txt);
        print(toJson(o3));

    }
}
