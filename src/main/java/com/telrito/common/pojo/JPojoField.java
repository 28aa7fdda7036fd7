/*
 * Describes one schema field: its name, value class name, display texts, script texts and
 * visibility flags, plus an extension map kept as JSON text. toJson and fromJson convert a field
 * to a short-keyed JSON text and back, checking the name and class name on load. toCode and
 * getFunctionName build Java source fragments from the name and class.
 */
package com.telrito.common.pojo;

import com.telrito.common.util.JsonMap;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;

public class JPojoField implements Serializable {

  private static final long serialVersionUID = -2328517084291172943L;
  protected String name;
  protected String label;
  protected String desc;
  protected String fullClass; // java.lang.String
  protected String extType; // extType should save Json data
  protected String defaultScript;
  protected String debugScript;
  protected boolean visible = true;
  protected boolean writable = true;
  protected boolean hidden = false;
  protected boolean notNull = false;// null can be writable

  public JPojoField() {

  }

  public JPojoField(String name, String fullClass) {
    setName(name);
    setFullClass(fullClass);
  }

  public JPojoField(String name, Class clazz) {
    setName(name);
    setClass(clazz);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // Names set here are checked by assertValidFieldName. The no-arg constructor and clone skip
    // this setter, and fromJson checks only a name that is present.
    ToolUtilities.assertValidFieldName(name);
    this.name = name;
  }

  public String getLabel() {
    return label;
  }

  public String getLabelOrName() {
    return ToolUtilities.getLabelOrName(getName(), getLabel());
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getFullClass() {
    return fullClass;
  }

  public void setFullClass(String fullClass) {
    this.fullClass = fullClass;
  }

  public void setClass(Class clz) {
    setFullClass(clz.getName());
  }

  public String getExtType() {
    return extType;
  }

  public void setExtType(String extType) {
    this.extType = extType;
  }

  /**
   * Parses extType again on every call. The typed getExtType overloads all go through this method,
   * so each lookup reparses the text. Returns null when no extension text is set.
   */
  public JsonMap getExtTypeMap() {
    if (ToolUtilities.isStringEmpty(getExtType())) {
      return null;
    } else {
      return JsonMap.loadMap(getExtType());
    }
  }

  public void setExtType(JsonMap extMap) {
    String text = extMap == null ? null : extMap.saveText();
    setExtType(text);
  }

  /**
   * Returns null both when there is no extension map and when the key is absent.
   */
  public String getExtType(String key) {
    JsonMap jMap = getExtTypeMap();
    if (jMap == null) {
      return null;
    } else {
      return jMap.getString(key, null);
    }
  }

  /**
   * Converts the looked-up string with ToolUtilities, passing defaultV as its fallback. The
   * boolean, double and long overloads below work the same way.
   */
  public int getExtType(String key, int defaultV) {
    return ToolUtilities.getInteger(getExtType(key), defaultV);
  }

  public boolean getExtType(String key, boolean defaultV) {
    return ToolUtilities.getBoolean(getExtType(key), defaultV);
  }

  public double getExtType(String key, double defaultV) {
    return ToolUtilities.getDouble(getExtType(key), defaultV);
  }

  public long getExtType(String key, long defaultV) {
    return ToolUtilities.getLong(getExtType(key), defaultV);
  }

  public Object getDefaultScript() {
    return defaultScript;
  }

  public void setDefaultScript(String defaultScript) {
    this.defaultScript = defaultScript;
  }

  public Object getDebugScript() {
    return debugScript;
  }

  public void setDebugScript(String debugScript) {
    this.debugScript = debugScript;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isWritable() {
    return writable;
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public boolean isNotNull() {
    return notNull;
  }

  public void setNotNull(boolean notNull) {
    this.notNull = notNull;
  }

  /**
   * Each property goes under a short key: n name, l label, d desc, f class, ext extension, df and
   * ds scripts, and v, wr, hd, nn flags. The flags are written as the strings true or false, which
   * fromJson reads back with getBoolean.
   */
  public String toJson() {
    JsonMap map = new JsonMap();

    // name,label,desc,fullClass,
    map.put("n", name);
    map.put("l", label);
    map.put("d", desc);
    map.put("f", fullClass);
    map.put("ext", extType);
    map.put("df", defaultScript);
    map.put("ds", debugScript);
    map.put("v", visible + "");
    map.put("wr", writable + "");
    map.put("hd", hidden + "");
    map.put("nn", notNull + "");

    return map.saveText();
  }

  /**
   * Missing flags fall back to the same defaults as the field initializers: visible and writable
   * true, hidden and notNull false. Fields are assigned directly rather than through setters. A
   * class name that fails isValidFullClassName raises a RuntimeException.
   */
  public static JPojoField fromJson(String jsonText) {
    if (ToolUtilities.isStringEmpty(jsonText)) {
      return null;
    }

    JsonMap map = JsonMap.loadMap(jsonText);

    JPojoField f = new JPojoField();

    f.name = map.getString("n", null);
    if (f.name != null) {
      ToolUtilities.assertValidFieldName(f.name);
    }
    f.label = map.getString("l", null);
    f.desc = map.getString("d", null);
    f.fullClass = map.getString("f", null);
    if (f.fullClass != null && !ToolUtilities.isValidFullClassName(f.fullClass)) {
      throw new RuntimeException(SrvRes.getString("It is not a valid class name") + " : " + f.fullClass);
    }
    f.extType = map.getString("ext", null);
    f.defaultScript = map.getString("df", null);
    f.debugScript = map.getString("ds", null);
    f.visible = map.getBoolean("v", true);
    f.writable = map.getBoolean("wr", true);
    f.hidden = map.getBoolean("hd", false);
    f.notNull = map.getBoolean("nn", false);

    return f;
  }

  /**
   * For example, name test with class java.lang.String gives "protected java.lang.String test;".
   */
  public String toCode() {
    return "protected " + getFullClass() + " " + getName() + ";";
  }

  /**
   * Upper-cases only the first character, so userName gives UserName. Names that isStringEmpty
   * reports as empty come back unchanged.
   */
  public static String field2FunctionName(String fieldName) {
    if (ToolUtilities.isStringEmpty(fieldName)) {
      return fieldName;
    }

    return fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
  }

  public String getFunctionName() {
    return field2FunctionName(getName());
  }

  public String toString() {
    return getName() + "(" + getFullClass() + ")";
  }

  /**
   * Copies every property directly, so the name check in setName is not repeated.
   */
  public JPojoField clone() {
    JPojoField f = new JPojoField();

    // name,label,desc,fullClass,
    f.name = this.name;
    f.label = this.label;
    f.desc = this.desc;
    f.fullClass = this.fullClass;
    f.extType = this.extType;
    f.defaultScript = this.defaultScript;
    f.debugScript = this.debugScript;
    f.visible = this.visible;
    f.writable = this.writable;
    f.hidden = this.hidden;
    f.notNull = this.notNull;

    return f;
  }

  /**
   * A field is compatible when the class names match exactly. Otherwise the declared class is
   * loaded through ToolUtilities.getClassLoader and isInheritFrom decides whether cls descends
   * from it. An unknown class name throws ClassNotFoundException.
   */
  public boolean isCompatibleClass(Class cls) throws ClassNotFoundException {
    if (ToolUtilities.isStringEqual(getFullClass(), cls.getName())) {
      return true;
    }

    Class fClass = ToolUtilities.getClassLoader().loadClass(getFullClass());
    return ToolUtilities.isInheritFrom(cls, fClass);
  }

  /**
   * Round-trips a sample field through toJson and fromJson, printing the JSON, the null result for
   * a null text and the generated declaration.
   */
  public static void main(String[] args) {
    JPojoField f1 = new JPojoField();
    f1.setName("test");
    f1.setLabel("field1");
    f1.setHidden(true);
    f1.setClass(String.class);

    String sJson = f1.toJson();
    System.out.println(sJson);
    System.out.println(fromJson(null));
    System.out.println(fromJson(sJson).toCode());
  }
}
