/*
 * Generates Dart client proxy source text from Java service interfaces by reflection.
 * buildInterface is the main entry: it mixes in directly extended @AbstractVirtual interfaces,
 * emits the public static final constants, and emits one async method per non-static, non-ignored
 * method, each sending an RPC command and converting the reply according to the return type. While
 * mapping Java types, getFlutterType records side state: import paths in _extImports, unresolved
 * Dart names in _warningNeedImport, and non-basic Java classes in _relatedPojoClass. buildImport,
 * printWarning and getRelatedJavaClass therefore reflect everything built since the last
 * clearCache, and package mappings must be registered with addImport before generation.
 */
package flutter.coder;

import cell.flutter.test.ITestFlutterService;

import cmn.util.Nulls;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.CodeUtil;
import com.telrito.ms.tool.CmnUtil;

import flutter.coder.annt.AbstractVirtual;
import flutter.coder.annt.FlutterCode;
import flutter.coder.annt.FlutterToString;
import flutter.coder.annt.IgnoreMethod;
import flutter.coder.annt.NullReturn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlutterProxyCoder {

	/**
	 * Maps a Dart class name to its import path; _needImport and getImport read it, and clearCache
	 * leaves it intact.
	 */
	Map<String, String> mapPackage = new HashMap<>();
	/**
	 * Import paths found while mapping types; buildImport emits them after the fixed imports.
	 */
	Set<String> _extImports = new HashSet<String>();
	/**
	 * Dart class names that needed an import but had no registered package; printWarning reports
	 * them.
	 */
	Set<String> _warningNeedImport = new HashSet<String>();

	/**
	 * Registering the same class again replaces its earlier path; returns this so calls can be
	 * chained.
	 */
	public FlutterProxyCoder addImport(String className, String packageName) {
		mapPackage.put(className, packageName);
		return this;
	}

	public static String classNameToDart(Class intf) {
		return intf.getSimpleName();
	}

	public static String getVirtualClass(Class intf) {
		return "Virtual" + intf.getSimpleName();
	}

	/**
	 * Resets only per-build state, so package registrations survive across builds.
	 */
	protected void clearCache() {
		_extImports.clear();
		_warningNeedImport.clear();
		_relatedPojoClass.clear();
	}

	/**
	 * Always emitted by buildImport; _needImport skips these so they are never written twice.
	 */
	static final Set<String> staticImports = ToolUtilities.<String>newHashSet("dart:typed_data", "package:core/core.dart");

	/**
	 * Emits the fixed imports, then a blank line and the collected imports only if there are any;
	 * order follows HashSet iteration, so it is not stable between runs.
	 */
	public String buildImport() {
		String s = "";
		for (String imp : staticImports) {
			s += "\nimport '" + imp + "';";
		}
		if (!_extImports.isEmpty()) {
			s += "\n";
			for (String imp : _extImports) {
				s += "\nimport '" + imp + "';";
			}
		}

		return s;
	}

	/**
	 * Dart built-in names that never need an import statement.
	 */
	Set<String> noneedImportClass = ToolUtilities.<String>newHashSet("int", "double", "bool", "String", "Uint8List", "Object", "List",
			"Map");

	/**
	 * Has three outcomes: built-in names are ignored, unregistered names become warnings, and
	 * registered paths outside the fixed set are queued for buildImport.
	 */
	protected void _needImport(String dartClass) {
		if (noneedImportClass.contains(dartClass)) {
			return;
		}
		String imp = mapPackage.get(dartClass);
		if (CmnUtil.isStringEmpty(imp)) {
			_warningNeedImport.add(dartClass);
			return;
		}
		if (staticImports.contains(imp)) {
			return;
		}
		_extImports.add(imp);
	}

	public String printWarning() {
		String s = "";
		if (!_warningNeedImport.isEmpty()) {
			s += "[ WARNING ] : Need import package for classes : " + ToolBasic.logString(_warningNeedImport, false);;
		}
		return s;
	}

	public String getImport(String dartClass) {
		return CmnUtil.assertNotEmpty(mapPackage.get(dartClass), "Please setup package for class : " + dartClass);
	}

	protected void addExtImport(String dartClass) {

	}

	public List<Class> getAbstractVirtualInterface(Class intf) throws Exception {
		List<Class> lstClasses = new LinkedList<>();
		Class[] clss = intf.getInterfaces();
		if (clss != null) {
			for (Class c : clss) {
				if (isAbstractVirtual(c)) {
					lstClasses.add(c);
					List<Class> lstSuper = getAbstractVirtualInterface(c);
					lstClasses.addAll(Nulls.get(lstSuper));
				}
			}
		}
		return lstClasses;
	}

	/**
	 * The method is skipped only when the annotation is present and its value is true.
	 */
	public static boolean isIgnoreMethod(Method m) {
		IgnoreMethod i = m.getAnnotation(IgnoreMethod.class);
		return i != null && i.value();
	}

	/**
	 * Emits an abstract Dart class with static members and method signatures, followed by a
	 * Virtual subclass that mixes it in and carries the method bodies. The service name is
	 * supplied at construction rather than fixed.
	 */
	public String buildAbstract(Class abs) throws Exception {
		String s = "";
		String dartClass = classNameToDart(abs);
		String virClass = FlutterProxyCoder.getVirtualClass(abs);
		s += "abstract class " + dartClass + " {";
		// The static factory returns the Virtual implementation, so callers never construct the
		// abstract type directly.
		s += "\n\tstatic " + dartClass + " newService(String service, WsClient client) => " + virClass + "(service, client);";
		s += "\n" + buildStaticFinalFields(abs);
		s += "\n" + buildMethods(abs);
		s += "\n}\n";

		s += "\nclass " + virClass + " extends BasicProxy with " + dartClass + " {";
		s += "\n\t" + virClass + "(String service, WsClient client) : super(client) { dynamicService = service; }";
		// The non-null assertion relies on the main constructor having set dynamicService; an
		// instance from empty() has no name.
		s += "\n\t@override\n\tString getServiceName() => dynamicService!;";
		s += "\n\t" + virClass + ".empty() : super.empty();\n";
		s += "\n\t" + virClass + " build(WsClient client, {String? dynamicService}) => " + virClass + "(dynamicService!, client);\n";

		Method[] mths = abs.getDeclaredMethods();
		Set<String> setName = new HashSet<>();
		for (Method mth : mths) {
			if (Modifier.isStatic(mth.getModifiers()) || isIgnoreMethod(mth)) {
				continue;
			}
			try {
				// Deduplication is by name alone, so overloads after the first are dropped, and
				// which one survives depends on getDeclaredMethods order.
				if (setName.contains(mth.getName())) {
					System.err.println("Ignore duplicated or  overrided method : " + mth);
					continue;
				}
				s += buildOneMethod(mth, false);
				setName.add(mth.getName());
				s += "\n";
			} catch (Throwable err) {
				throw new Exception("Failed to build code for method : " + abs.getName() + "::" + mth.getName(), err);
			}
		}
		s += "}\n";
		return s;
	}

	/**
	 * The exception enforces that an abstract virtual interface extends nothing, which keeps the
	 * mixin set a single level deep.
	 */
	public static boolean isAbstractVirtual(Class c) throws Exception {
		boolean isAbsVir = c.isInterface() && c.getAnnotation(AbstractVirtual.class) != null;
		if (isAbsVir && !CmnUtil.isObjectEmpty(c.getInterfaces())) {
			throw new Exception(String.format("Abstract virtual interface(%s) must not extends any classes : %s", c.getName(),
					ToolUtilities.logString(c.getInterfaces(), false)));
		}
		return isAbsVir;
	}

	public String buildInterface(Class intf, boolean buildImport) throws Exception {

		// For example, with mixins A and B this builds "with A, B"; with none it stays empty and
		// nothing is appended after BasicProxy.
		List<Class> lstAbs = getAbstractVirtualInterface(intf);
		String withAbs = "";
		for (Class c : lstAbs) {
			if (withAbs.equals("")) {
				withAbs = "with ";
			} else {
				withAbs += ", ";
			}
			withAbs += classNameToDart(c);
		}

		String s = "";
		String dartClass = classNameToDart(intf);
		// Methods are built before buildImport because type mapping is what fills _extImports.
		String sMethods = buildMethods(intf);
		if (buildImport) {
			s += buildImport() + "\n\n";
		}

		s += ("class " + dartClass + " extends BasicProxy " + withAbs);
		// Escapes '$' in nested class names, because '$' would start interpolation inside a Dart
		// string literal.
		s += "{\n\n\tstatic final String SERVICE='" + intf.getName().replace("$", "\\$") + "';";
		// A per-instance dynamicService overrides the interface's fixed service name.
		s += "\n\tString getServiceName() => dynamicService??" + dartClass + ".SERVICE;";

		s += "\n\n\tstatic " + dartClass + " newService(WsClient client) => " + dartClass + "(client);";
		s += "\n\n\t" + dartClass + "(WsClient client) : super(client);";
		s += "\n\t" + dartClass + ".empty() : super.empty();";

		s += "\n\n\t@override";
		s += "\n\t" + dartClass + " build(WsClient client, {String? dynamicService}) => " + dartClass + "(client)..dynamicService=dynamicService;";

		s += "\n" + buildStaticFinalFields(intf);
		s += "\n\n" + sMethods;

		// Annotation code is pasted verbatim into the class body.
		FlutterCode code = (FlutterCode) intf.getAnnotation(FlutterCode.class);
		if (code != null && code.value() != null) {
			s += "\n\t//Embeded Code:\n\t" + code.value();
		}

		FlutterToString toStr = (FlutterToString) intf.getAnnotation(FlutterToString.class);
		if (toStr != null && toStr.value() != null) {
			s += "\n\n\t@override\n\tString toString(){\n\t\t" + toStr.value() + "\n\t}";
		}
		s += "\n}\n";
		return s;
	}

	/**
	 * Only fields that are public, static and final produce Dart declarations. DECLARED_FIELDS
	 * lists their names, and it is "[]" when there are none.
	 */
	public String buildStaticFinalFields(Class javaCls) throws Exception {

		String s = "";
		List<Field> lstF = FlutterPojoCoder.getAllFields(javaCls, false);
		String all_fields = "";
		FlutterPojoCoder pojoCoder = new FlutterPojoCoder();
		for (Field f : Nulls.get(lstF)) {
			try {
				if (!Modifier.isStatic(f.getModifiers()) || !Modifier.isPublic(f.getModifiers()) || !Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				s += "\n\t" + pojoCoder.buildStaticField(javaCls, f);
				s += "\n";
				// For fields A and B this accumulates "'A', 'B'".
				all_fields += (all_fields.isEmpty() ? "" : ", ") + "'" + f.getName() + "'";
			} catch (Throwable err) {
				throw new Exception("Failed to build field declaration : " + javaCls + "::" + f.getName(), err);
			}

		}
		s += "\n\tstatic const List<String> DECLARED_FIELDS=[" + all_fields + "];\n";

		return s;
	}

	/**
	 * For an ordinary interface, the methods of its mixins are appended so the concrete class
	 * implements them. Own methods come first and win name collisions. For an abstract virtual
	 * interface, only signatures without bodies are produced.
	 */
	public String buildMethods(Class intf) throws Exception {
		boolean isAbs = isAbstractVirtual(intf);

		String s = "";
		Set<String> setName = new HashSet<>();
		List<Method> mths = ToolUtilities.<Method>newArrayList(intf.getDeclaredMethods());
		if (!isAbs) {
			List<Class> lstAbs = getAbstractVirtualInterface(intf);
			for (Class abs : lstAbs) {
				mths.addAll(ToolUtilities.<Method>newArrayList(abs.getDeclaredMethods()));
			}
		}

		for (Method mth : mths) {
			if (Modifier.isStatic(mth.getModifiers()) || isIgnoreMethod(mth)) {
				continue;
			}
			try {
				if (setName.contains(mth.getName())) {
					System.err.println("Ignore duplicated or  overrided method : " + mth);
					continue;
				}

				s += buildOneMethod(mth, isAbs);
				setName.add(mth.getName());
				s += "\n";
			} catch (Throwable err) {
				throw new Exception("Failed to build code for method : " + intf.getName() + "::" + mth.getName(), err);
			}
		}

		return s;
	}

	public static boolean isNullable(Method mth) {
		if (CmnUtil.isInheritFrom(mth.getReturnType(), Collection.class) || CmnUtil.isInheritFrom(mth.getReturnType(), Map.class)) {
			return false;
		}
		NullReturn nr = mth.getAnnotation(NullReturn.class);
		if (nr != null && nr.value()) {
			return true;
		}
		return false;
	}

	public String buildOneMethod(Method mth, boolean isAbsVir) throws Exception {

		String s = "";
		String retDart = "";
		String returnTypeDart = getMethodReturnTypeInDart(mth);
		if (CmnUtil.isStringEmpty(returnTypeDart)) {
			retDart = "Future";
		} else {
			String nullable = "";
			if (isNullable(mth)) {
				nullable = "?";
			}
			retDart = "Future<" + returnTypeDart + nullable + ">";
		}

		String paramCode = "";
		// When no parameter names are returned, the signature gets no parameters.
		String[] params = CodeUtil.getMethodParamNames(mth);
		Class[] types = mth.getParameterTypes();
		Type[] gTypes = mth.getGenericParameterTypes();
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				String name = params[i];
				// Indexes the type arrays in parallel with the name array.
				String pType = getFlutterType(types[i], gTypes[i], true);
				if (i > 0) {
					paramCode += ", ";
				}
				paramCode += (pType + "? " + name);
			}
		}

		s += "\n\t" + retDart + " " + mth.getName() + "(" + paramCode + ") ";
		if (isAbsVir) {
			s += ";";
		} else {
			s += "async{";
			s += buildMethodBody(mth);
			s += "\n\t}";
		}
		return s;
	}

	public String getMethodReturnTypeInDart(Method mth) throws Exception {
		Class rType = mth.getReturnType();
		if (rType.equals(void.class)) {
			return null;
		}
		Type gType = mth.getGenericReturnType();
		return getFlutterType(rType, gType, true);
	}

	public String buildMethodBody(Method mth) throws Exception {

		// The RPC command carries the service name, method name and arguments, in declaration
		// order.
		String s = "\n\t\tCRpcFlutterCmd cmd = CRpcFlutterCmd()";
		s += "\n\t\t\t..service = getServiceName()";
		s += "\n\t\t\t..func = '" + mth.getName() + "'";

		String[] params = CodeUtil.getMethodParamNames(mth);
		if (!CmnUtil.isObjectEmpty(params)) {
			s += "\n\t\t\t..params = [";
			for (int i = 0; i < params.length; i++) {
				if (i > 0) {
					s += ", ";
				}
				s += params[i];
			}
			s += "]";
		}
		s += ";\n\n\t\t";

		// Void calls still go through rpcObject, with no target type, and return nothing.
		if (CodeUtil.isVoidMethod(mth)) {
			return s + "await client.rpcObject(cmd, null);";
		}

		Class type = mth.getReturnType();
		if (type.isArray()) {
			throw new Exception("Do not support array type");
		}

		Type gType = mth.getGenericReturnType();
		// For collections and maps this is the element type, which drives the conversion chosen
		// below.
		Class genType = FlutterPojoCoder.getGenericType(type, gType);

		String dartType = new FlutterPojoCoder().simpleType2Flutter(genType);
		String targetDartObject = getTargetDartObject(genType, dartType);

		if (CmnUtil.isInheritFrom(type, Collection.class)) {

			// The server sends enum names as strings, so each value is matched against the last
			// dot-separated segment of the Dart enum's toString().
			if (ToolUtilities.isInheritFrom(genType, Enum.class)) {
				return s + String.format(
						"return List.from((await client.rpcList(cmd, %s)).map((v) => %s.values.firstWhere((e) => e.toString().split('.').last == v)));",
						targetDartObject, dartType);
			}
			return s + "return List.from(await client.rpcList(cmd, " + targetDartObject + "));";
		}

		if (CmnUtil.isInheritFrom(type, Map.class)) {

			return s + "return Map.from(await client.rpcMap(cmd, " + targetDartObject + "));";
		}

		// basic types
		if (FlutterPojoCoder.isDartBasicType(dartType)) {
			s += "dynamic ret = await client.rpcBasic(cmd);";
			if (!isNullable(mth)) {
				s += "\n\t\treturn assertRpcNotNull(ret, cmd);";
			} else {
				// "ret??null" simply returns ret, so null passes through unchecked.
				s += "\n\t\treturn ret??null;";
			}
		} else if (ToolUtilities.isInheritFrom(genType, Enum.class)) {
			s += "dynamic ret = await client.rpcBasic(cmd);";
			// firstWhere throws when no constant matches, and the empty catch leaves retEnum null,
			// so an unknown name behaves like a null reply.
			s += String.format(
					"\n\t\t%s? retEnum;\n\t\ttry {retEnum = %s.values.firstWhere((s) => s.toString().split('.').last == ret,);} catch (err) {}", dartType,
					dartType);

			if (!isNullable(mth)) {
				s += "\n\t\treturn assertRpcNotNull(retEnum, cmd);";
			} else {
				s += "\n\t\treturn retEnum;";
			}
		} else {// object type
			if (!isNullable(mth)) {
				s += "return assertRpcNotNull(await client.rpcObject(cmd, " + targetDartObject + "), cmd);";
			} else {
				s += "return await client.rpcObject(cmd, " + targetDartObject + ");";
			}
		}
		return s;
	}

	/**
	 * Builds a Dart expression for a sample value of the target type, which is passed to the
	 * client call: literals for basic types, the first constant's name in quotes for enums, and a
	 * default constructor call otherwise. An enum with no constants fails at the index.
	 */
	public String getTargetDartObject(Class genType, String dartType) throws Exception {
		if ("String".equals(dartType)) {
			return "''";
		} else if ("int".equals(dartType)) {
			return "0";
		} else if ("double".equals(dartType)) {
			return "0.0";
		} else if ("bool".equals(dartType)) {
			return "false";
		} else if (ToolUtilities.isInheritFrom(genType, Enum.class)) {
			Object e = genType.getEnumConstants()[0];
			return "'" + e + "'";
		}

		return dartType + "()";
	}

	/**
	 * Java classes referenced by generated signatures that are not Dart basic types;
	 * getFlutterType fills it.
	 */
	Set<Class> _relatedPojoClass = new HashSet<>();

	public Set<Class> getRelatedJavaClass() {
		return _relatedPojoClass;
	}

	/**
	 * Maps a Java type to Dart: List<Foo> becomes "List<Foo>", Map<String, Foo> becomes
	 * "Map<String, Foo>", and other types map directly. Any map key other than String is rejected.
	 */
	public String getFlutterType(Class type, Type gType, boolean autoImport) throws Exception {

		if (type.isArray()) {
			throw new Exception("Do not support array type");
		}
		Class genType = FlutterPojoCoder.getGenericType(type, gType);
		String dartType = new FlutterPojoCoder().simpleType2Flutter(genType);
		if (autoImport) {
			// The import is recorded for the element type only; List and Map are built-ins anyway.
			_needImport(dartType);
		}
		if (!FlutterPojoCoder.isDartBasicType(dartType)) {
			this._relatedPojoClass.add(genType);
		}

		if (CmnUtil.isInheritFrom(type, Collection.class)) {
			return "List<" + dartType + ">";
		} else if (CmnUtil.isInheritFrom(type, Map.class)) {

			String keyType = ((ParameterizedType) gType).getActualTypeArguments()[0].getTypeName();
			if (!String.class.getName().equals(keyType)) {
				throw new Exception("Key of map must be type of 'String' : " + keyType);
			}
			return "Map<String, " + dartType + ">";
		}

		return dartType;
	}

	/**
	 * Sample run: prints the generated interface with imports, then any import warnings, then the
	 * related classes collected along the way.
	 */
	public static void main(String[] args) throws Exception {

		FlutterProxyCoder coder = new FlutterProxyCoder();
		CmnUtil.out(coder.buildInterface(ITestFlutterService.class, true));
		CmnUtil.out(coder.printWarning());
		CmnUtil.out(coder.getRelatedJavaClass());

	}

}
