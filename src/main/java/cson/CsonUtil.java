/*
 * Turns objects into JSON and back, with each byte[] written as a small numeric id while the raw
 * bytes travel beside the text in an id-to-bytes map. Serializing goes through getBuilder's byte[]
 * serializer, which stores the bytes in a thread-local map bound by SetExtBytes. Deserializing
 * sends every value through decodeObject, which picks a route from the target type and the JSON
 * shape. decodeCsonPackage first splits a binary package into that JSON text and its map. The map
 * must be bound before any Gson from create() runs and is unbound after; the fromJson and toJson
 * helpers do this around each call.
 */
package cson;

import cmn.util.Nulls;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.telrito.common.nio.NettySafeUtil;
import com.telrito.common.util.GsonUtil;
import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.ZipUtils;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.ms.tool.CmnUtil;

import cson.core.BinBlock;
import cson.core.CsonPojo;
import cson.core.PartitionTable;

import flutter.rpc.FeException;
import flutter.util.test.TestBean;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *    Cson : Json 方言. 完全兼容Json的同时, byte[] 以编号代替, 内容单独存放发送. 避免byte[]转为Int[]序列化为String后,暴涨体积
 * 故 :  CsonBin = <Json型字符串,byte[]的内嵌byte[]数组>
 */
public class CsonUtil {

	/**
	 * Per-thread id-to-bytes map used while one encode or decode runs; it is null unless a
	 * SetExtBytes is open on the current thread.
	 */
	static ThreadLocal<Map<Integer, byte[]>> _extBytes = new ThreadLocal<Map<Integer, byte[]>>();
	/**
	 * Looks up the bytes for an id in the current thread's bound map; the lookup goes through
	 * Nulls.get because the map may be unbound.
	 */
	private static byte[] getExtBytes(int id) {
		return Nulls.get(_extBytes.get()).get(id);
	}
	
	/**
	 * Last id handed out; shared by every thread under the class lock, so the ids in one map are
	 * unique but need not be consecutive.
	 */
	private static int _id = 1;
	private static final int MAX = 1073741818;
	/**
	 * Pre-increments, so the first id returned is 2, not 1, and the same byte[] stored twice gets
	 * two ids.
	 */
	private static synchronized int putExtBytes(byte[] bytes) {
		Map<Integer, byte[]> map = _extBytes.get();
		CmnUtil.assertNotNull(map, "Please provide extend Map<Integer, byte[]> to hold bytes data");

		// When the counter reaches MAX it restarts and this call returns 0.
		if (++_id >= MAX) {
			_id = 0;
		}
		map.put(_id, bytes);
		return _id;
	}

	/**
	 * Binds a caller-supplied map as this thread's byte store for the length of a
	 * try-with-resources block.
	 */
	static class SetExtBytes implements AutoCloseable {
		public static SetExtBytes build(Map<Integer, byte[]> extBytes) {
			return new SetExtBytes(extBytes);
		}

		public SetExtBytes(Map<Integer, byte[]> extBytes) {
			_extBytes.set(extBytes);
		}

		@Override
		public void close() {
			// Clears the binding rather than restoring an earlier one, so a nested block also
			// unbinds the outer block's map when it closes.
			_extBytes.set(null);
		}

	}

	/**
	 * Builds the CSON Gson configuration: a field filter, a byte[] serializer that emits ids, and
	 * a catch-all deserializer that delegates to decodeObject.
	 */
	public static GsonBuilder getBuilder() {
		GsonBuilder builder = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				// Throwable's own fields (cause points at itself) are JDK internals: FeException sends its own fields only.
				if (f.getDeclaringClass() == Throwable.class) {
					return true;
				}
				// A field is dropped only when @Expose turns off both directions; @Expose with
				// just one direction off is still handled in both.
				Expose exp = f.getAnnotation(Expose.class);
				if (exp != null) {
					if (!exp.serialize() && !exp.deserialize()) {
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}

		});
		// Each byte[] is moved into the bound map and replaced by its id converted with intToByte2
		// and written as a JSON array, which decodeBytes reads back as a big-endian int. This
		// needs a map bound by SetExtBytes, or putExtBytes fails its not-null assertion.
		builder.registerTypeAdapter(byte[].class, new JsonSerializer<byte[]>() {

			@Override
			public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
				int id = putExtBytes(src);
				int[] idByte = CmnUtil.intToByte2(id);
				return GsonUtil.getGson().toJsonTree(idByte);
			}

		});

		// Registered for the hierarchy of Object, so every deserialized type, nested fields
		// included, passes through decodeObject.
		builder.registerTypeHierarchyAdapter(Object.class, new JsonDeserializer<Object>() {

			@Override
			public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				return decodeObject(json, typeOfT);
			}

		});

		return builder;
	}

	/**
	 * Gives the element type to decode with. Examples: byte[][] with any index gives byte[];
	 * List<Foo> with index 0 gives Foo; Map<String, Foo> with index 1 gives Foo; raw List gives
	 * Object; a plain class is returned unchanged.
	 */
	static Type getArgumentsType(Type type, int indx) {
		if (isArrayType(type)) {
			return ((Class<?>) type).getComponentType();
		} else if (type instanceof ParameterizedType) {
			Type[] types = ((ParameterizedType) type).getActualTypeArguments();
			if (types.length > indx) {
				return types[indx];
			} else {
				return Object.class;
			}
		} else if (isCollectionType(type) || isMapType(type)) {
			return Object.class;
		}
		return type;
	}

	/**
	 * Loads the class named in the JSON and accepts it only if it extends one of baseTypes, so a
	 * type name cannot create arbitrary classes.
	 */
	private static Class<?> loadObjectType(String objType, Class<?>... baseTypes) throws ClassNotFoundException {
		Class<?> cls = ClassFactory.loadClass(objType);
		for (Class<?> baseType : baseTypes) {
			if (baseType.isAssignableFrom(cls)) {
				return cls;
			}
		}
		throw new JsonParseException("Unsupported cson object class : " + objType);
	}

	static boolean isArrayType(Type type) {
		return type instanceof Class && ((Class<?>) type).isArray();
	}

	static boolean isCollectionType(Type type) {
		return type instanceof Class && CmnUtil.isInheritFrom(((Class<?>) type), Collection.class);
	}

	static boolean isMapType(Type type) {
		return type instanceof Class && CmnUtil.isInheritFrom(((Class<?>) type), Map.class);
	}

	/**
	 * Plain Gson with no CSON adapters, used for leaf values and for classes that have their own
	 * Gson adapter.
	 */
	static final GsonBuilder normalBuilder = new GsonBuilder();
	
	static final Gson normalGson = normalBuilder.create();

	/**
	 * Arrays shorter than four elements yield null. Otherwise the first four elements, read as
	 * bytes, form a big-endian id: [0,0,0,5] gives id 5.
	 */
	public static byte[] decodeBytes(JsonElement json) {
		JsonArray arr = json.getAsJsonArray();
		if (arr.size() < 4) {
			return null;
		}
		// Any elements past the fourth are also written, since the buffer grows, but readInt takes
		// only the first four.
		ByteBuf bf = Unpooled.buffer(4);
		arr.forEach(e -> bf.writeByte(e.getAsByte()));
		int id = bf.readInt();
		return getExtBytes(id);
	}

	/**
	 * Picks the decoding route in this order: CsonPojo and FeException targets, JSON null, byte[]
	 * targets, arrays, objects, then leaf values through plain Gson.
	 */
	public static Object decodeObject(JsonElement json, Type typeOfT) throws JsonParseException {
		if (typeOfT instanceof Class) {
			if (ToolUtilities.isInheritFrom((Class<?>) typeOfT, CsonPojo.class)) {
				return decodeCsonPojo(json, typeOfT);
			} else if (ToolUtilities.isInheritFrom((Class<?>) typeOfT, FeException.class)) {
				return decodeFeException(json, typeOfT);
			}
		}
		// Null JSON is checked only after the pojo branches, because those handle null themselves
		// and return null.
		if (json == null || json.isJsonNull()) {
			return null;
		}

		// A byte[] target is read as an id, never as a number array.
		if (byte[].class.equals(typeOfT)) {
			return decodeBytes(json);
		} else if (json.isJsonArray()) {
			JsonArray arr = json.getAsJsonArray();
			List<Object> lst = new LinkedList<Object>();
			// For Foo[] or T[] the component type is used; for List<Foo> it is Foo, and for an
			// untyped target elements decode as Object.
			Type arrType = typeOfT instanceof GenericArrayType ? ((GenericArrayType) typeOfT).getGenericComponentType() : getArgumentsType(typeOfT, 0);

			for (JsonElement jsonEle : arr) {
				lst.add(decodeObject(jsonEle, arrType));
			}

			// Array targets get the collected list copied into a typed array; every other target
			// receives the LinkedList as is.
			if (isArrayType(typeOfT) || typeOfT instanceof GenericArrayType) {
				return ToolUtilities.convertArray((List) lst, TypeToken.get(arrType).getRawType());
			}
			return lst;
		} else if (json.isJsonObject()) {
			JsonObject jO = json.getAsJsonObject();

			// A non-empty type-name field overrides the declared type: the named CsonPojo or
			// FeException class is loaded and decoding restarts with it.
			JsonElement jType = jO.get(CsonPojo.FIELD_OBJECT_TYPE_NAME);
			if (jType != null && !jType.isJsonNull()) {
				try {
					String objType = jType.getAsString();
					if (!CmnUtil.isStringEmpty(objType)) {
						@SuppressWarnings("unchecked")
						Class<CsonPojo> targetClass = (Class<CsonPojo>) loadObjectType(objType, CsonPojo.class, FeException.class);
						return decodeObject(json, targetClass);
					}
				} catch (ClassNotFoundException exp) {
					throw new JsonParseException("Failed to decode cson object with unknown class : " + jType + ", JSON : " + json, exp);
				}
			}

			if (typeOfT instanceof Class && !isMapType(typeOfT) && !Object.class.equals(typeOfT)) {
				// a class of its own: through Gson's adapter for it (Calendar ...), or field by field
				// for a plain class, so its byte[] and pojo fields decode as CSON
				if (!(normalGson.getAdapter((Class<?>) typeOfT) instanceof ReflectiveTypeAdapterFactory.Adapter)) {
					return normalGson.fromJson(json, typeOfT);
				}
				return decodePlainObject(jO, (Class<?>) typeOfT);
			}

			// Map, Object and generic targets become an ordered map with String keys; values
			// decode with the second type argument, so an Object target gives Object values.
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			Type mapValueType = getArgumentsType(typeOfT, 1);

			for (Map.Entry<String, JsonElement> ent : jO.entrySet()) {
				Object objV = decodeObject(ent.getValue(), mapValueType);
				map.put(ent.getKey(), objV);
			}
			return map;
		} else {
			// Primitives and strings go through plain Gson, and any failure there is rethrown as a
			// JsonParseException that names the expected type and the JSON.
			try {
				return normalGson.fromJson(json, typeOfT);

			} catch (Throwable err) {
				throw new JsonParseException("Excepted type:" + typeOfT + ", json=" + json, err);
			}
		}
	}

	/**
	 * Needs a no-argument constructor, which may be private because it is made accessible;
	 * construction failures become JsonParseException.
	 */
	static Object decodePlainObject(JsonObject jO, Class<?> targetClass) throws JsonParseException {
		Object targetObject = null;
		try {
			Constructor<?> cons = targetClass.getDeclaredConstructor();
			cons.setAccessible(true);
			targetObject = cons.newInstance();
		} catch (Throwable err) {
			throw new JsonParseException("Failed to construct object : " + targetClass + ", JSON : " + jO, err);
		}
		for (Map.Entry<String, JsonElement> ent : jO.entrySet()) {
			Field fd = ToolUtilities.getField(targetClass, ent.getKey());
			// JSON keys with no matching field are ignored.
			if (fd == null) {
				continue;
			}
			Object fdValue = decodeObject(ent.getValue(), fd.getGenericType());
			// A null decoded value leaves the field at whatever the constructor set.
			if (fdValue != null) {
				ToolUtilities.setFieldValue(targetObject, fd, fdValue);
			}
		}
		return targetObject;
	}

	/**
	 * Non-object JSON or a non-Class target returns null. The class to build comes from the
	 * type-name field, not from typeOfT, and its afterCsonDecode hook runs after all fields are
	 * set.
	 */
	public static CsonPojo decodeCsonPojo(JsonElement json, Type typeOfT) throws JsonParseException {
		if (json == null || !(json instanceof JsonObject) || !(typeOfT instanceof Class<?>)) {
			return null;
		}

		JsonObject jO = (JsonObject) json;

		JsonElement jType = jO.get(CsonPojo.FIELD_OBJECT_TYPE_NAME);
		// Without a type name the whole object is decoded by plain Gson, so its byte[] fields are
		// read as number arrays, not ids.
		if (jType == null || jType.isJsonNull()) {
			return normalGson.fromJson(json, typeOfT);
		}

		String sType = null;
		Class<?> targetClass = null;
		Object targetObject = null;
		try {
			sType = jType.getAsString();
			// The named class must extend CsonPojo and have a no-argument constructor reachable by
			// newInstance.
			targetClass = loadObjectType(sType, CsonPojo.class);
			targetObject = targetClass.newInstance();
		} catch (Throwable err) {
			throw new JsonParseException("Failed to decode cson object with unknown class : " + jType + ", JSON : " + json, err);
		}

		CmnUtil.assertNotNull(targetClass, "Failed to load Cson object class : " + sType);
		CmnUtil.assertNotNull(targetObject, "Failed to construct Cson object instance : " + sType);

		for (String f : jO.keySet()) {
			JsonElement jsonEle = null;
			try {
				Field fd = ToolUtilities.getField(targetClass, f);
				if (fd == null) {
					continue;
				}
				jsonEle = jO.get(f);

				Type fdType = fd.getGenericType();
				// A field declared as Object gives no type to decode with, so its JSON is first
				// read loosely to find a nested type name and take the concrete class from it.
				if (Object.class.equals(fdType)) {
					Object dftValue = normalGson.fromJson(jsonEle, Object.class);
					if (dftValue instanceof Map<?, ?>) {
						String objType = ToolUtilities.getString(((Map<?, ?>) dftValue).get(CsonPojo.FIELD_OBJECT_TYPE_NAME), null);
						if (!CmnUtil.isStringEmpty(objType)) {
							fdType = loadObjectType(objType, CsonPojo.class, FeException.class);
						}
					}
				}

				Object fdValue = decodeObject(jsonEle, fdType);
				if (fdValue != null) {
					ToolUtilities.setFieldValue(targetObject, f, fdValue);
				}

			} catch (JsonParseException jsonErr) {
				// Parse errors from nested values are rethrown unchanged, so the innermost message
				// survives; only other failures are wrapped with the class and field name.
				throw jsonErr;
			} catch (Throwable err) {
				throw new JsonParseException("Failed to decode Cson field value : " + targetClass + "." + f + "=" + jsonEle, err);
			}
		}

		CsonPojo csonPojo = (CsonPojo) targetObject;
		// Runs once all fields are assigned, with the original JSON and the requested type.
		csonPojo.afterCsonDecode(json, typeOfT);

		return csonPojo;
	}

	/**
	 * Mirrors decodeCsonPojo for FeException subclasses, reading the type name from FeException's
	 * own field name; no after-decode hook is called.
	 */
	public static FeException decodeFeException(JsonElement json, Type typeOfT) throws JsonParseException {
		if (json == null || !(json instanceof JsonObject) || !(typeOfT instanceof Class<?>)) {
			return null;
		}

		JsonObject jO = (JsonObject) json;

		JsonElement jType = jO.get(FeException.FIELD_OBJECT_TYPE_NAME);
		if (jType == null || jType.isJsonNull()) {
			return normalGson.fromJson(json, typeOfT);
		}

		String sType = null;
		Class<?> targetClass = null;
		Object targetObject = null;
		try {
			sType = jType.getAsString();
			targetClass = loadObjectType(sType, FeException.class);
			targetObject = targetClass.newInstance();
		} catch (Throwable err) {
			throw new JsonParseException("Failed to decode FE exception object with unknown class : " + jType + ", JSON : " + json, err);
		}

		CmnUtil.assertNotNull(targetClass, "Failed to load FE exception object class : " + sType);
		CmnUtil.assertNotNull(targetObject, "Failed to construct FE exception instance : " + sType);

		for (String f : jO.keySet()) {
			JsonElement jsonEle = null;
			try {
				Field fd = ToolUtilities.getField(targetClass, f);
				if (fd == null) {
					continue;
				}
				jsonEle = jO.get(f);

				Type fdType = fd.getGenericType();
				if (Object.class.equals(fdType)) {
					Object dftValue = normalGson.fromJson(jsonEle, Object.class);
					if (dftValue instanceof Map<?, ?>) {
						String objType = ToolUtilities.getString(((Map<?, ?>) dftValue).get(FeException.FIELD_OBJECT_TYPE_NAME), null);
						if (!CmnUtil.isStringEmpty(objType)) {
							fdType = loadObjectType(objType, CsonPojo.class, FeException.class);
						}
					}
				}

				Object fdValue = decodeObject(jsonEle, fdType);
				if (fdValue != null) {
					ToolUtilities.setFieldValue(targetObject, f, fdValue);
				}

			} catch (JsonParseException jsonErr) {
				throw jsonErr;
			} catch (Throwable err) {
				throw new JsonParseException("Failed to decode FE exception field value : " + targetClass + "." + f + "=" + jsonEle, err);
			}
		}

		// The cast holds because loadObjectType accepted only FeException subclasses.
		return (FeException) targetObject;
	}

	/**
	 * Each call builds a new Gson from a new builder; no instance is cached.
	 */
	public static Gson create() {
		return getBuilder().create();
	}

	/**
	 * All byte[] values met while serializing land in the CsonBin's own map, which is bound only
	 * for this call.
	 */
	public static CsonBin toJson(Object obj) {
		if (obj == null) {
			return null;
		}
		CsonBin bin = new CsonBin();
		try (SetExtBytes ext = SetExtBytes.build(bin.getExtBytes())) {
			bin.setJson(toSimpleJson(obj));
			return bin;
		}
	}
	
	/**
	 * Binds no map itself, so serializing an object containing byte[] works only inside an open
	 * SetExtBytes.
	 */
	public static String toSimpleJson(Object obj) {
		if (obj == null) {
			return null;
		}
		return create().toJson(obj);
	}

	/**
	 * Null or JSON-null input returns null; otherwise extBytes is bound while Gson decodes, so
	 * byte[] ids resolve against it.
	 */
	public static <T> T fromJson(JsonElement json, Class<T> cls, Map<Integer, byte[]> extBytes) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		try (SetExtBytes ext = SetExtBytes.build(extBytes);) {
			return create().fromJson(json, cls);
		}
	}

	public static <T> List<T> fromJsonList(JsonElement json, Class<T> elementClass, Map<Integer, byte[]> extBytes) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		// One binding covers all elements; a new Gson is made for each element.
		try (SetExtBytes ext = SetExtBytes.build(extBytes);) {
			JsonArray jArr = json.getAsJsonArray();
			List<T> lstRet = new LinkedList<T>();
			for (JsonElement ele : jArr) {
				lstRet.add(create().fromJson(ele, elementClass));
			}
			return lstRet;
		}
	}

	public static <T> Map<String, T> fromJsonMap(JsonElement json, Class<T> elementClass, Map<Integer, byte[]> extBytes) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		try (SetExtBytes ext = SetExtBytes.build(extBytes);) {
			JsonObject jMap = json.getAsJsonObject();
			// A HashMap is used, so the result does not keep the JSON key order.
			Map<String, T> mapRet = new HashMap<String, T>();
			for (Map.Entry<String, JsonElement> ent : jMap.entrySet()) {
				mapRet.put(ent.getKey(), create().fromJson(ent.getValue(), elementClass));
			}

			return mapRet;
		}

	}

	public static <T> T fromJson(JsonElement json, Type typeOfT, Map<Integer, byte[]> extBytes) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		try (SetExtBytes ext = SetExtBytes.build(extBytes);) {
			return create().fromJson(json, typeOfT);
		}
	}

	public static <T> T fromJson(String json, Class<T> cls, Map<Integer, byte[]> extBytes) {
		if (CmnUtil.isStringEmpty(json)) {
			return null;
		}
		try (SetExtBytes ext = SetExtBytes.build(extBytes);) {
			return create().fromJson(json, cls);
		}
	}

	public static <T> T fromJson(String json, Type typeOfT, Map<Integer, byte[]> extBytes) {
		if (CmnUtil.isStringEmpty(json)) {
			return null;
		}
		try (SetExtBytes ext = SetExtBytes.build(extBytes);) {
			return create().fromJson(json, typeOfT);
		}

	}

	/**
	 * Binds no map, so byte[] ids in the text resolve only against a map the calling thread
	 * already has bound.
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		if (CmnUtil.isStringEmpty(json)) {
			return null;
		}
		return create().fromJson(json, cls);
	}

	/**
	 * Round-trips through CSON to give a deep copy of the runtime class; obj must be non-null,
	 * since toJson returns null for null and getJson would then fail.
	 */
	public static <T> T clone(T obj) {
		CsonBin bin = toJson(obj);
		return (T) fromJson(bin.getJson(), obj.getClass(), bin.getExtBytes());
	}

	/**
	 * Sample class with a single byte field, a byte[] and a list of byte[], used by main to
	 * exercise id encoding.
	 */
	static class TestCson {
		byte b = 59;
		byte[] bb = new byte[] { 5, 6, 7 };
		List<byte[]> lstBb;

		public TestCson() {
			lstBb = new LinkedList<byte[]>();
			lstBb.add(new byte[] { 1, 3, 5, 7 });
			lstBb.add(new byte[] { 2, 4, 6, 8 });
		}

		@Override
		public String toString() {
			return ToolBasic.logString(bb, false) + ", " + ToolBasic.logString(lstBb, false);
		}
	}

	/**
	 * @return <Json, ExtBytes>
	 */
	public static Pair<String, Map<Integer, byte[]>> decodeCsonPackage(byte[] bytes, boolean zipCmd) throws IOException {
		// Package layout: a 4-byte big-endian length, then that many UTF-8 bytes of
		// partition-table JSON, then the body, then one block per partition entry. Returns the
		// body text and a map from block id to bytes; null input returns null.
		if (bytes == null) {
			return null;
		}
		Charset cs = Charset.forName("UTF-8");
		byte[] cmdBytes = null;
		Map<Integer, byte[]> mapBytes = null;

		PartitionTable partition = null;

		ByteBuf bfTotal = Unpooled.wrappedBuffer(bytes);
		{
			// The partition table is itself decoded with CSON Gson, with no byte map bound.
			int parLength = bfTotal.readInt();
			String par = NettySafeUtil.readString(bfTotal, parLength, cs);
			partition = CsonUtil.create().fromJson(par, PartitionTable.class);
			cmdBytes = NettySafeUtil.readBytes(bfTotal, partition.getBodyLength());

			mapBytes = new HashMap<Integer, byte[]>();

			// Blocks are read one after another in table order; only end - start + 1 is used, so
			// start 10 and end 19 gives a 10-byte block. A tail shorter than the table expects
			// makes readBytes throw.
			if (bfTotal.readableBytes() > 0) {
				for (BinBlock blk : partition.lstBin) {
					int len = blk.end - blk.start + 1;
					byte[] b = new byte[len];
					bfTotal.readBytes(b);
					mapBytes.put(blk.id, b);
				}
			}
		}

		String sCmd = null;
		// zipCmd only affects the body; the blocks are never unzipped.
		if (zipCmd) {
			sCmd = new String(ZipUtils.unzip(cmdBytes), cs);
		} else {
			sCmd = new String(cmdBytes, cs);
		}

		return new Pair<String, Map<Integer, byte[]>>(sCmd, mapBytes);
	}

	/**
	 * Splits the package, then decodes its JSON with the package's own blocks as the id-to-bytes
	 * map.
	 */
	public static <T> T decodeCsonBytes(Class<T> cls, byte[] bytes, boolean zipJson) throws IOException {
		Pair<String, Map<Integer, byte[]>> pair = decodeCsonPackage(bytes, zipJson);
		if (pair == null) {
			return null;
		}
		return CsonUtil.fromJson(pair.left, cls, pair.right);
	}

	/**
	 * Demo run: encodes a TestBean and prints it, decodes it back, then decodes hand-written JSON
	 * against a map holding two sample ids.
	 */
	public static void main(String[] args) {
		CsonBin jsonBin = toJson(new TestBean());

		CmnUtil.out(jsonBin);
		Map<Integer, byte[]> extBytes = new HashMap<Integer, byte[]>();
		extBytes.put(123, new byte[] { 8, 9, 10 });
		extBytes.put(333, new byte[] { 15, 16, 17 });

		String json1 = "{\"a\":234,\"aa\":-222,\"b\":59,\"bb\":[123],\"lstBytes\":[[123],[333]],\"mapBytes\":{\"a\":[4],\"b\":[5]},\"ss\":[\"aaa\",\"bbb\"],\"c\":\"C\",\"cc\":\"ab\",\"lstOrder\":[{\"orderID\":\"sdf\",\"i\":1990,\"time\":1632385553499,\"lstItems\":null,\"firstItem\":{\"priceLong\":123,\"price\":123.123,\"sku\":\"SKU\",\"ii\":[1,2,3,4],\"ll\":[3,2,1,0],\"img\":[6],\"lstImages\":null,\"dateTime\":null},\"mapReorder\":{\"key-order2\":{\"priceLong\":123,\"price\":123.123,\"sku\":\"SKU\",\"ii\":[1,2,3,4],\"ll\":[3,2,1,0],\"img\":null,\"lstImages\":[[7],[8]],\"dateTime\":{\"year\":2021,\"month\":8,\"dayOfMonth\":23,\"hourOfDay\":16,\"minute\":25,\"second\":53}},\"key-order\":{\"priceLong\":123,\"price\":123.123,\"sku\":\"SKU\",\"ii\":[1,2,3,4],\"ll\":[3,2,1,0],\"img\":null,\"lstImages\":[null,null],\"dateTime\":{\"year\":2021,\"month\":8,\"dayOfMonth\":23,\"hourOfDay\":16,\"minute\":25,\"second\":53}}}}],\"calBean\":{\"year\":2021,\"month\":8,\"dayOfMonth\":23,\"hourOfDay\":16,\"minute\":25,\"second\":53}}";
		CmnUtil.out(fromJson(jsonBin.getJson(), TestBean.class, jsonBin.getExtBytes()));

		TestCson c = new TestCson();
		CsonBin json = toJson(c);
		System.out.println(json);

		String json2 = "{\"bb\":[0,0,0,123],\"lstBb\":[[0,0,1,77],[0,0,0,123]]}";
		TestCson c2 = fromJson(json2, TestCson.class, extBytes);
		CmnUtil.out(c2);
		CmnUtil.out(toJson(c2));

	}

}
