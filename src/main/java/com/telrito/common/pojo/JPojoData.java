/*
 * Holds named field values that are checked against a JPojoMeta, and converts them to and from
 * nested JSON text. setValue and setAllValue both check each value through the meta before storing
 * it, so a meta must be present before any write. loadJsonText rebuilds the meta first and then
 * the values, using the given class loader. Static helpers replace JPojoData entries in a
 * parameter map with subclass instances made by the meta's newFakePojo, or with plain JPojoData
 * copies.
 */
package com.telrito.common.pojo;

import com.google.gson.Gson;
import com.telrito.common.util.JsonMap;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.LvClassLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JPojoData implements Serializable {

  private static final long serialVersionUID = 5419491988038701033L;

  /**
   * Field schema. Every write calls getMeta().verifyDataType, so on an instance built with the
   * no-arg constructor the resulting null-pointer error goes to
   * ToolUtilities.throwRuntimeException until setMeta runs.
   */
  JPojoMeta _meta = null;
  /**
   * Maps field names to values. getAllValue returns this map itself, so callers share it.
   */
  HashMap<String, Object> _valueMap = new HashMap();

  public JPojoData() {

  }

  public JPojoData(JPojoMeta meta) {
    _meta = meta;
  }

  public JPojoMeta getMeta() {
    return _meta;
  }

  public void setMeta(JPojoMeta meta) {
    _meta = meta;
  }

  /**
   * Any verification error is passed to ToolUtilities.throwRuntimeException before the put is
   * reached.
   */
  public void setValue(String field, Object v) {
    try {
      getMeta().verifyDataType(field, v);
    } catch (Exception exp) {
      ToolUtilities.throwRuntimeException(exp);
    }
    _valueMap.put(field, v);
  }

  public void setAllValue(Map<String, Object> mapV) {
    // Values are gathered in a new map that replaces the old one only after the loop. Keys absent
    // from mapV are dropped, and if a failure propagates part way, the old values stay in place.
    HashMap<String, Object> newMap = new HashMap();

    for (Map.Entry<String, Object> net : mapV.entrySet()) {
      try {
        getMeta().verifyDataType(net.getKey(), net.getValue());
      } catch (Exception exp) {
        ToolUtilities.throwRuntimeException(exp);
      }
      newMap.put(net.getKey(), net.getValue());
    }
    _valueMap = newMap;
    // newMap->_valueMap
  }

  public HashMap<String, Object> getAllValue() {
    return _valueMap;
  }

  public static final String JSON_META = "m";// meta
  public static final String JSON_DATA = "d";// data
  public static final String JSON_FIELD_CLASS = "fc";
  public static final String JSON_FIELD_VALUE = "fv";

  /**
   * Each non-null value becomes its own JSON text holding its runtime class name and its Gson
   * JSON, and that text is stored as a string inside the data map. For example, age=5 becomes d ->
   * {age -> "{fc: java.lang.Integer, fv: 5}"}, and the data map is itself saved as text under d.
   */
  public String toJson() {
    JsonMap jsMap = new JsonMap();
    if (_meta != null) {
      jsMap.put(JSON_META, _meta.toJson());
    }
    if (_valueMap != null) {
      JsonMap subMap = new JsonMap();

      Object v = null;
      JsonMap fieldMap;

      for (Map.Entry<String, Object> ent : _valueMap.entrySet()) {
        v = ent.getValue();
        if (v == null) {
          continue;
        }

        fieldMap = new JsonMap();
        fieldMap.put(JSON_FIELD_CLASS, v.getClass().getName());
        fieldMap.put(JSON_FIELD_VALUE, new Gson().toJson(v));

        subMap.put(ent.getKey(), fieldMap.saveText());
      }

      jsMap.put(JSON_DATA, subMap.saveText());
    }

    return jsMap.saveText();
  }

  /**
   * Reverses toJson. The meta is rebuilt first because setValue checks every value against it.
   * Each field's class is then loaded by its stored name through clsLoader, falling back to
   * Object, and Gson rebuilds the value. Fields with empty value text are skipped, and values are
   * added to the existing map rather than replacing it.
   */
  public void loadJsonText(String jsonText, ClassLoader clsLoader) throws Exception {
    if (ToolUtilities.isStringEmpty(jsonText)) {
      return;
    }

    JsonMap map = JsonMap.loadMap(jsonText);
    // meta
    String sMeta = map.get(JSON_META);
    _meta = JPojoMeta.fromJson(sMeta, clsLoader);

    String sData = map.get(JSON_DATA);

    JsonMap mapData = JsonMap.loadMap(sData);

    JsonMap fieldMap;
    for (Map.Entry<String, String> ent : mapData.entrySet()) {
      // JSon map to Object
      fieldMap = JsonMap.loadMap(ent.getValue());
      String sValue = fieldMap.getString(JSON_FIELD_VALUE, null);
      if (ToolUtilities.isStringEmpty(sValue)) {
        continue;
      }
      String clsName = fieldMap.getString(JSON_FIELD_CLASS, Object.class.getName());
      Class cls = clsLoader.loadClass(clsName);

      setValue(ent.getKey(), new Gson().fromJson(sValue, cls));

    }
  }

  /**
   * Returns null for empty text, otherwise a plain JPojoData filled by loadJsonText.
   */
  public static JPojoData loadJson(String jsonText, ClassLoader clsLoader) throws Exception {
    if (ToolUtilities.isStringEmpty(jsonText)) {
      return null;
    }

    JPojoData d = new JPojoData();
    d.loadJsonText(jsonText, clsLoader);

    return d;

  }

  /**
   * Same, but the instance is created from clss through its no-arg constructor, so clss must be
   * JPojoData or a subclass that has one. Failures from newInstance or the cast propagate.
   */
  public static JPojoData loadJson(String jsonText, Class clss, ClassLoader clsLoader) throws Exception {
    if (ToolUtilities.isStringEmpty(jsonText)) {
      return null;
    }

    JPojoData data = (JPojoData) clss.newInstance();

    data.loadJsonText(jsonText, clsLoader);

    return data;
  }

  public Object getValue(String field) {
    return _valueMap.get(field);
  }

  public boolean isValid(String field) {
    Object v = getValue(field);

    return v != null;
  }

  public String getString(String field, String dftV) {
    return ToolBasic.getString(getValue(field), dftV);
  }

  public long getLong(String field, long dftV) {

    return ToolBasic.getLong(getValue(field), dftV);
  }

  public int getInteger(String field, int dftV) {

    return ToolBasic.getInteger(getValue(field), dftV);
  }

  public float getFloat(String field, float dftV) {

    return ToolBasic.getFloat(getValue(field), dftV);
  }

  public double getDouble(String field, double dftV) {

    return ToolBasic.getDouble(getValue(field), dftV);
  }

  public boolean getBoolean(String field, boolean dftV) {

    return ToolBasic.getBoolean(getValue(field), dftV);
  }

  /**
   * A subclass instance is copied into a plain JPojoData with the same meta. setAllValue checks
   * the values again and gives the copy its own map, though the value objects are shared.
   */
  public JPojoData toStaticPojo() {
    if (getClass().equals(JPojoData.class)) {
      return this;
    }// already is static POJO

    JPojoData staticPojo = new JPojoData(getMeta());
    staticPojo.setAllValue(getAllValue());
    return staticPojo;
  }

  /**
   * With a meta, builds an instance through newFakePojo on the given loader only to return its
   * class. Without a meta, returns this object's own class.
   */
  public Class getFakeClass(LvClassLoader extClassLoader) {
    if (getMeta() != null) {
      try {
        return getMeta().newFakePojo(extClassLoader).getClass();
      } catch (Exception exp) {
        ToolUtilities.throwRuntimeException(exp);
        return null;
      }
    } else {
      return getClass();
    }
  }

  /**
   * Uses the thread's context class loader when it is an LvClassLoader, and otherwise creates a
   * new LvClassLoader for this call.
   */
  public static void convertToFakePojo_CurrentThread(Map mapParam) {
    // convert JPojoData values to fake Pojo Data
    LvClassLoader lvLoader = null;
    ClassLoader currLoader = Thread.currentThread().getContextClassLoader();
    if (ToolUtilities.isValidObject(currLoader, LvClassLoader.class)) {
      lvLoader = (LvClassLoader) currLoader;
    } else {
      lvLoader = new LvClassLoader();
    }
    convertToFakePojo(mapParam, lvLoader);
  }

  public static void convertToFakePojo(Map mapParam, LvClassLoader clsLoader) {
    // convert JPojoData values to fake Pojo Data
    if (ToolUtilities.isObjectEmpty(mapParam)) {
      return;
    }

    // Replacements are collected here and written back under the same keys after the loop.
    // Non-JPojoData values and JPojoData values without a meta are left unchanged.
    Map mapFakePojo = new HashMap();

    for (Object ent : mapParam.entrySet()) {
      Object key = ((Map.Entry) ent).getKey();
      Object v = ((Map.Entry) ent).getValue();

      if (v != null && v instanceof JPojoData) {
        JPojoData o = (JPojoData) v;

        if (o.getMeta() != null) {

          try {
            // The new object takes the source values through setAllValue, so its own meta's
            // verifyDataType must accept them.
            JPojoData fakeObject = ((JPojoData) v).getMeta().newFakePojo(clsLoader);
            fakeObject.setAllValue(o.getAllValue());

            mapFakePojo.put(key, fakeObject);
          } catch (Exception exp) {
            ToolUtilities.throwRuntimeException(exp);
          }
        }
      }
    }

    if (!ToolUtilities.isObjectEmpty(mapFakePojo)) {
      mapParam.putAll(mapFakePojo);
    }
  }

  public static void convertToStaticPojo(Map mapParam) {
    // convert JPojoData values to static Pojo Data
    if (ToolUtilities.isObjectEmpty(mapParam)) {
      return;
    }

    // Every JPojoData value is replaced with toStaticPojo's result, which is the same object when
    // the value is already a plain JPojoData.
    Map mapReplace = new HashMap();

    for (Object ent : mapParam.entrySet()) {
      Object key = ((Map.Entry) ent).getKey();
      Object v = ((Map.Entry) ent).getValue();

      if (v != null && v instanceof JPojoData) {
        JPojoData o = (JPojoData) v;
        if (o != null) {
          mapReplace.put(key, o.toStaticPojo());
        }
      }
    }

    if (!ToolUtilities.isObjectEmpty(mapReplace)) {
      mapParam.putAll(mapReplace);
    }
  }

  /**
   * getAllValue hands out this same map, so anyone holding it also sees it emptied.
   */
  public void clearAllData() {
    if (_valueMap != null) {
      _valueMap.clear();
    }
    // _valueMap is cleared, not reset to NULL
  }

  /**
   * Creates an instance of the runtime class through its no-arg constructor, shares the meta, and
   * copies the values into a new map. The value objects themselves are shared.
   */
  public JPojoData cloneData() {
    try {
      JPojoData o = (JPojoData) getClass().newInstance();
      o.setMeta(getMeta());;
      o.setAllValue(getAllValue());

      return o;
    } catch (Exception exp) {
      ToolUtilities.throwRuntimeException(exp);
      return null;
    }
  }

  /**
   * Shows only the values, as Gson JSON of the map, and leaves the meta out.
   */
  public String toString() {
    return new Gson().toJson(getAllValue());
  }
}
