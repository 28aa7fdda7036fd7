/*
 * Describes a record schema as an ordered set of typed fields keyed by field name, plus a class
 * name, a superclass name and a uuid. toJson and loadJson/fromJson move the schema to and from
 * nested JSON text, restoring the concrete meta class by reflection. toCode turns the schema into
 * Java source for a subclass of the data class, with typed accessors per field. newFakePojo
 * compiles that source in memory with the Eclipse compiler classes, loads it into an LvClassLoader
 * and instantiates it. The generated class name needs the uuid, so initUuid (via a named
 * constructor) or loadJson must run before any code generation.
 */
package com.telrito.common.pojo;

import com.telrito.client.util.sortMap.SortMap;
import com.telrito.common.util.JsonList;
import com.telrito.common.util.JsonMap;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.LvClassLoader;
import com.telrito.common.util.javac.LvJavac;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;

public class JPojoMeta implements Serializable {
	private static final long serialVersionUID = -3140486519663341910L;

	/**
	 * Becomes the superclass of the generated class, and newFakePojo casts the new instance to
	 * JPojoData, so it must name JPojoData or a subclass of it.
	 */
	protected String dataClass = JPojoData.class.getName();
	protected String name = "Form";
	protected SortMap<String, JPojoField> mapFields = new SortMap<String, JPojoField>();
	/**
	 * Left null by the no-arg constructor until loadJson sets it; it is the suffix that makes the
	 * generated class name.
	 */
	protected String _uuid;

	/**
	 * The outer JSON map holds the concrete meta class under mc and the value map, saved as text,
	 * under mv; the mv* keys live inside that value map.
	 */
	public static final String JSON_META_CLASS = "mc";
	public static final String JSON_META_VALUE = "mv";

	public static final String JSON_META_VALUE_UUID = "mvu";
	public static final String JSON_META_VALUE_NAME = "mvn";
	public static final String JSON_META_VALUE_DATACLASS = "mvds";
	public static final String JSON_META_VALUE_FIELDS = "mvf";

	/**
	 * fromJson needs this constructor for newInstance; it sets no uuid, so loadJson must follow.
	 */
	public JPojoMeta() {
	}

	public JPojoMeta(String dataClass, String name) {
		this.setDataClass(dataClass);
		this.setName(name);
		this.initUuid();
	}

	public JPojoMeta(String name) {
		this.setName(name);
		this.initUuid();
	}

	protected void initUuid() {
		this._uuid = ToolUtilities.allockUUIDWithUnderline();
	}

	public String getName() {
		return name;
	}

	/**
	 * Name "MyPojo" with uuid U gives "MyPojo_U", so schemas sharing a name still get distinct
	 * class names.
	 */
	public String getTargetClassName() {
		return getName() + "_" + this._uuid;
	}

	public void setName(String name) {
		// Validation runs before assignment, so a rejected name leaves the previous one in place.
		ToolUtilities.assertValidClassName(name);
		this.name = name;
	}

	public String getDataClass() {
		return dataClass;
	}

	public void setDataClass(String dataClass) {
		this.dataClass = dataClass;
	}

	public List<JPojoField> getListFields() {
		return mapFields.getValueList();
	}

	public boolean hasField() {
		return mapFields != null && !mapFields.isEmpty();
	}

	public JPojoField getField(String f) {
		return mapFields.get(f);
	}

	/**
	 * A null value passes for any field name, even an unknown one; otherwise the field must exist
	 * and accept the value's runtime class.
	 */
	public void verifyDataType(String f, Object v) throws Exception {
		if (v == null) {
			return;
		}
		JPojoField jf = getField(f);
		if (jf == null) {
			throw new Exception("Field doesn't exist" + f);
		}
		if (!jf.isCompatibleClass(v.getClass())) {
			throw new Exception(SrvRes.getString("Failed to set value") + " : (" + v.getClass() + ") => ("
					+ jf.getFullClass() + ")");
		}
	}

	/**
	 * The map is recreated when null, matching hasField, equals and hashCode, which all allow a
	 * null map.
	 */
	public void addField(JPojoField f) {
		if (this.mapFields == null) {
			this.mapFields = new SortMap<String, JPojoField>();
		}
		this.mapFields.put(f.getName(), f);
	}

	/**
	 * Nesting is text within text: each field's JSON goes into a list, the list is saved as text
	 * under mvf, and the value map is saved as text under mv. With no fields the mvf key is simply
	 * absent.
	 */
	public String toJson() {
		JsonMap map = new JsonMap();
		map.put(JSON_META_CLASS, this.getClass().getName());
		JsonMap valueMap = new JsonMap();
		// meta
		valueMap.put(JSON_META_VALUE_NAME, getName());
		valueMap.put(JSON_META_VALUE_UUID, this._uuid);
		valueMap.put(JSON_META_VALUE_DATACLASS, this.getDataClass());

		// fields
		if (hasField()) {
			JsonList fieldList = new JsonList();
			for (JPojoField f : this.getListFields()) {
				fieldList.add(f.toJson());
			}
			valueMap.put(JSON_META_VALUE_FIELDS, fieldList.saveText());
		}

		map.put(JSON_META_VALUE, valueMap.saveText());
		return map.saveText();
	}

	/**
	 * Expects the inner value text, the mv entry, not toJson's whole output. The name, each dotted
	 * part of the data class and the combined target class name are checked because toCode splices
	 * them into source. Loaded fields are added to any already present, and fields that
	 * JPojoField.fromJson returns as null are skipped.
	 */
	public void loadJson(String jsonText) {
		JsonMap map = JsonMap.loadMap(jsonText);
		this.name = map.getString(JSON_META_VALUE_NAME, null);
		if (this.name != null) {
			ToolUtilities.assertValidClassName(this.name);
		}
		this.dataClass = checkQualifiedName(map.getString(JSON_META_VALUE_DATACLASS, null));
		this._uuid = map.getString(JSON_META_VALUE_UUID, null);
		ToolUtilities.assertValidClassName(getTargetClassName());

		String sFields = map.getString(JSON_META_VALUE_FIELDS, null);
		if (!ToolUtilities.isStringEmpty(sFields)) {
			JsonList fieldList = JsonList.loadData(sFields);
			for (String fieldTxt : fieldList) {
				JPojoField f = JPojoField.fromJson(fieldTxt);
				if (f != null) {
					this.addField(f);
				}
			}
		}
	}

	/**
	 * The -1 limit keeps empty pieces, so "a..b" or a trailing dot passes an empty segment to the
	 * check; "com.x.Data" checks "com", "x" and "Data".
	 */
	private static String checkQualifiedName(String s) {
		if (!ToolUtilities.isStringEmpty(s)) {
			for (String p : s.split("\\.", -1)) {
				ToolUtilities.assertValidClassName(p);
			}
		}
		return s;
	}

	/**
	 * Returns null for empty input or a missing mv entry. The class named under mc is loaded
	 * through the given loader, or this class's loader if none is given. The catch block repeats
	 * the same steps once, and an exception thrown there propagates to the caller.
	 */
	public static JPojoMeta fromJson(String jsonText, ClassLoader clsLoader) throws Exception {
		try {
			if (ToolUtilities.isStringEmpty(jsonText)) {
				return null;
			}
			JsonMap map = JsonMap.loadMap(jsonText);
			String metaText = map.getString(JSON_META_VALUE, null);
			if (ToolUtilities.isStringEmpty(metaText)) {
				return null;
			}
			String metaClass = map.getString(JSON_META_CLASS, null);
			if (clsLoader == null) {
				clsLoader = JPojoMeta.class.getClassLoader();
			}
			// asSubclass throws ClassCastException when the named class is not a JPojoMeta.
			Class clz = clsLoader.loadClass(metaClass).asSubclass(JPojoMeta.class);
			JPojoMeta meta = (JPojoMeta) clz.newInstance();
			meta.loadJson(metaText);
			return meta;
		} catch (Throwable err) {
			if (ToolUtilities.isStringEmpty(jsonText)) {
				return null;
			}
			JsonMap map = JsonMap.loadMap(jsonText);
			String metaText = map.getString(JSON_META_VALUE, null);
			if (ToolUtilities.isStringEmpty(metaText)) {
				return null;
			}
			String metaClass = map.getString(JSON_META_CLASS, null);
			if (clsLoader == null) {
				clsLoader = JPojoMeta.class.getClassLoader();
			}
			Class clz = clsLoader.loadClass(metaClass).asSubclass(JPojoMeta.class);
			JPojoMeta meta = (JPojoMeta) clz.newInstance();
			meta.loadJson(metaText);
			return meta;
		}
	}

	/**
	 * The source declares no package, so its class is reached by the bare target class name. Each
	 * field gets a FIELD_ constant, a getter that casts getValue, an isValid check and a setter
	 * that forwards to setValue.
	 */
	public String toCode() {
		String className = this.getTargetClassName();
		StringBuffer sb = new StringBuffer();
		sb.append("public class ").append(className);
		if (!ToolUtilities.isStringEmpty(getDataClass())) {
			sb.append(" extends ").append(this.getDataClass());
		}
		sb.append("{");
		for (JPojoField f : getListFields()) {

			// The field name goes unescaped into both an identifier and a string literal.
			sb.append("\n public final static String FIELD_").append(f.getName()).append("=\"").append(f.getName())
					.append("\";");

			String funcName = f.getFunctionName();

			// get function
			sb.append("\n public ").append(f.getFullClass()).append(" get").append(funcName).append("()")
					.append("{return (").append(f.getFullClass()).append(") getValue(\"").append(f.getName())
					.append("\");}");

			// isValid function
			sb.append("\n public ").append("boolean").append(" isValid").append(funcName).append("()").append("{return ")
					.append(" isValid(\"").append(f.getName()).append("\");}");

			// set function
			sb.append("\n public void set").append(funcName).append("(").append(f.getFullClass()).append(" value)")
					.append("{");
			sb.append("\n\tsetValue(\"").append(f.getName()).append("\", value);\n }");
		}

		sb.append("\n}");
		return sb.toString();
	}

	public JPojoData newObject() {
		return new JPojoData(this);
	}

	public JPojoData newFakePojo() throws Exception {
		return newFakePojo(null);
	}

	/**
	 * Static, so a single compile-and-load runs at a time across all metas sharing this class.
	 */
	static ReentrantLock _lock = new ReentrantLock();

	/**
	 * When no loader is passed, a fresh LvClassLoader is made, so each call compiles again. The
	 * instance gets _meta set to this schema, so its field lookups go through this meta.
	 */
	public JPojoData newFakePojo(LvClassLoader clsLoader) throws Exception {
		if (clsLoader == null) {
			clsLoader = new LvClassLoader();
		}
		_lock.lock();
		try {
			compileLocalObject(clsLoader);
			// Loaded by the bare name because the generated source has no package clause.
			Class fakeClass = clsLoader.loadClass(getTargetClassName());
			JPojoData o = (JPojoData) fakeClass.newInstance();
			o._meta = this;
			return o;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Returns null when the compiler yields no result or no class files. Otherwise only the first
	 * class file is registered in the loader under its dotted name and returned.
	 */
	public ClassFile compileLocalObject(LvClassLoader clsLoader) throws Exception {
		String code = this.toCode();
		CompilationUnit unit = new CompilationUnit(code.toCharArray(), this.getTargetClassName() + ".java", "UTF-8");
		LvJavac c = new LvJavac();
		LvJavac.LvCompileResult bin = c.compile(new ICompilationUnit[] { unit });
		CompilationResult rs = bin.getOneResult();
		if (rs == null) {
			return null;
		}

		// only the first generated class is registered
		ClassFile[] classFiles = rs.getClassFiles();
		for (ClassFile clsFile : classFiles) {
			clsLoader.addClassByte(LvJavac.compoundChar2String(clsFile.getCompoundName(), "."),
					LvJavac.saveClassFile(clsFile, null));
			return clsFile;
		}

		return null;
	}

	/**
	 * Only field names and full class names are compared; name, uuid and dataClass do not count.
	 * Two distinct metas with null maps are never equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || (!(obj instanceof JPojoMeta))) {
			return false;
		}
		JPojoMeta o = (JPojoMeta) obj;

		if (this.mapFields == null || o.mapFields == null) {
			return false;
		}

		if (this.mapFields.getSize() != o.mapFields.getSize()) {
			return false;
		}

		List<JPojoField> lstF = this.mapFields.getValueList();
		for (JPojoField f : lstF) {
			JPojoField of = o.getField(f.getName());
			if (of == null) {
				return false;
			}
			if (!ToolUtilities.isStringEqual(of.getFullClass(), f.getFullClass())) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Summing name hashes ignores order and agrees with equals, since equal metas hold the same
	 * set of field names.
	 */
	@Override
	public int hashCode() {
		if (this.mapFields == null) {
			return 0;
		}
		int h = 0;
		for (JPojoField f : this.mapFields.getValueList()) {
			h += Objects.hashCode(f.getName());
		}
		return h;
	}

	/**
	 * Demo: round-trips a one-field schema through JSON and prints whether the texts match. It
	 * then compiles a four-field schema, fills an instance and prints it from a second thread.
	 */
	public static void main(String[] args) throws Exception {
		JPojoField f1 = new JPojoField();
		f1.setName("test");
		f1.setLabel("field1");
		f1.setClass(String.class);

		JsonMap extMap = new JsonMap();
		extMap.put("ttt", "234");
		f1.setExtType(extMap);
		JPojoMeta meta1 = new JPojoMeta("MyPojo");
		meta1.addField(f1);

		String s = meta1.toJson();
		JPojoMeta meta2 = fromJson(s, null);
		System.out.println(s);
		System.out.println(meta2.toJson());

		System.out.println(s.equals(meta2.toJson()));

		JPojoField f2 = new JPojoField();
		f2.setName("test2");
		f2.setLabel("field2");
		f2.setClass(Boolean.class);

		JPojoField f3 = new JPojoField();
		f3.setName("test3");
		f3.setLabel("field3");
		f3.setClass(Long.class);

		JPojoField f4 = new JPojoField();
		f4.setName("test4");
		f4.setLabel("field4");
		f4.setClass(Integer.class);

		JPojoMeta meta = new JPojoMeta("MyPojo");
		meta.addField(f1);
		meta.addField(f2);
		meta.addField(f3);
		meta.addField(f4);

		String sJson = meta.toJson();
		System.out.println(sJson);

		System.out.println(fromJson(null, null));

		JPojoData newO = meta.newFakePojo();
		newO.setValue("test", "hhhhhhh");
		newO.setValue("test2", true);
		newO.setValue("test3", 234L);
		newO.setValue("test4", 5555);

		System.out.println(newO);

		new Thread() {
			@Override
			public void run() {
				System.out.println("IN OTHER THREAD : " + newO);
			}
		}.start();
	}

}
