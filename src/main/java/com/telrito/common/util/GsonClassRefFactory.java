package com.telrito.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telrito.common.util.concurrent.ConcurrentUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * GsonUtil's type adapter factory. A value whose declared class passes the predicate (and a value
 * of a field declared Object) is written with its class name, {"@class":name,"@value":json}, so it
 * comes back as the same class. With references on, each object gets an "@id" where it is first
 * written and {"@ref":id} where it appears again, so shared objects stay shared and cycles through
 * plain objects end. Fields of plain objects of those classes are written by this factory (Gson's
 * own reflection would drop the class of their Object-typed values). Gson answers Object itself
 * before any factory, so collections and maps of Object values are read here, each value as a
 * field declared Object. Ids live for one call:
 * from the first write/read of this factory to its end, or between GsonUtil's enter/exit.
 */
public class GsonClassRefFactory implements TypeAdapterFactory {

	static final String CLASS = "@class";
	static final String VALUE = "@value";
	static final String ID = "@id";
	static final String REF = "@ref";

	private static final ThreadLocal<Scope> scope = ThreadLocal.withInitial(Scope::new);

	private final Predicate<Class<?>> outClassName;
	private final boolean withReference;

	public GsonClassRefFactory(Predicate<Class<?>> outClassName, boolean withReference) {
		this.outClassName = outClassName;
		this.withReference = withReference;
	}

	static final class Scope {
		int depth;
		int nextId;
		final IdentityHashMap<Object, Integer> written = new IdentityHashMap<>();
		final Map<Integer, Object> read = new HashMap<>();
	}

	/** Opens (or joins) the id scope of this thread. */
	public static void enter() {
		scope.get().depth++;
	}

	/** Leaves the id scope; the ids are dropped when the outermost one ends. */
	public static void exit() {
		Scope s = scope.get();
		if (--s.depth <= 0) {
			scope.remove();
		}
	}

	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		Class<? super T> raw = type.getRawType();
		if (Collection.class.isAssignableFrom(raw) && $Gson$Types.getCollectionElementType(type.getType(), raw) == Object.class
				|| Map.class.isAssignableFrom(raw) && $Gson$Types.getMapKeyAndValueTypes(type.getType(), raw)[1] == Object.class) {
			return new ObjectsAdapter<T>(gson, type);
		}
		if (raw.isPrimitive() || !outClassName.test(raw)) {
			return null;
		}
		return new ClassRefAdapter<T>(gson, raw);
	}

	final class ClassRefAdapter<T> extends TypeAdapter<T> {
		final Gson gson;
		final Class<?> declared;

		ClassRefAdapter(Gson gson, Class<?> declared) {
			this.gson = gson;
			this.declared = declared;
		}

		@Override
		public void write(JsonWriter out, T value) throws IOException {
			writeWithClass(gson, out, value);
		}

		@SuppressWarnings("unchecked")
		@Override
		public T read(JsonReader in) throws IOException {
			return (T) readWithClass(gson, JsonParser.parseReader(in), declared);
		}
	}

	/** A collection or map of values declared Object: Gson's own adapter would read them as plain maps. */
	final class ObjectsAdapter<T> extends TypeAdapter<T> {
		final Gson gson;
		final TypeAdapter<T> delegate;
		final TypeToken<?> keyType;

		ObjectsAdapter(Gson gson, TypeToken<T> type) {
			this.gson = gson;
			this.delegate = gson.getDelegateAdapter(GsonClassRefFactory.this, type);
			this.keyType = Map.class.isAssignableFrom(type.getRawType()) ? TypeToken.get($Gson$Types.getMapKeyAndValueTypes(type.getType(), type.getRawType())[0]) : null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void write(JsonWriter out, T value) throws IOException {
			enter();
			try {
				if (value instanceof Collection) {
					out.beginArray();
					for (Object e : (Collection<Object>) value) {
						writeElement(out, e);
					}
					out.endArray();
				} else if (value instanceof Map) {
					TypeAdapter<?> keyAdapter = gson.getAdapter(keyType);
					out.beginObject();
					for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
						JsonElement key = ((TypeAdapter<Object>) keyAdapter).toJsonTree(e.getKey());
						out.name(key.isJsonPrimitive() ? key.getAsString() : String.valueOf(e.getKey()));
						writeElement(out, e.getValue());
					}
					out.endObject();
				} else {
					delegate.write(out, value);
				}
			} finally {
				exit();
			}
		}

		/** Strings, numbers, booleans and enums are written as Gson writes them; other values with their class. */
		private void writeElement(JsonWriter out, Object e) throws IOException {
			if (e != null && isScalar(e.getClass())) {
				writeWith(gson.getAdapter(e.getClass()), out, e);
			} else {
				writeWithClass(gson, out, e);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public T read(JsonReader in) throws IOException {
			JsonElement json = JsonParser.parseReader(in);
			// the delegate makes the empty collection or map of the declared type
			T result = delegate.fromJsonTree(json.isJsonArray() ? new JsonArray() : json.isJsonObject() ? new JsonObject() : json);
			enter();
			try {
				if (result instanceof Collection) {
					for (JsonElement e : json.getAsJsonArray()) {
						((Collection<Object>) result).add(readWithClass(gson, e, Object.class));
					}
				} else if (result instanceof Map) {
					for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
						((Map<Object, Object>) result).put(gson.getAdapter(keyType).fromJsonTree(new JsonPrimitive(e.getKey())), readWithClass(gson, e.getValue(), Object.class));
					}
				}
			} finally {
				exit();
			}
			return result;
		}
	}

	static boolean isScalar(Class<?> cl) {
		return cl == String.class || Number.class.isAssignableFrom(cl) || cl == Boolean.class || cl == Character.class || cl.isEnum();
	}

	void writeWithClass(Gson gson, JsonWriter out, Object value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}
		enter();
		try {
			Scope s = scope.get();
			Class<?> cl = value.getClass();
			boolean track = withReference && !isScalar(cl);
			if (track && s.written.containsKey(value)) {
				out.beginObject().name(REF).value(s.written.get(value)).endObject();
				return;
			}
			out.beginObject().name(CLASS).value(cl.getName());
			if (track) {
				int id = ++s.nextId;
				s.written.put(value, id);
				out.name(ID).value(id);
			}
			out.name(VALUE);
			TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(cl));
			if (delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
				writeFields(gson, out, value, cl);
			} else {
				writeWith(delegate, out, value);
			}
			out.endObject();
		} finally {
			exit();
		}
	}

	@SuppressWarnings("unchecked")
	private static void writeWith(TypeAdapter<?> adapter, JsonWriter out, Object value) throws IOException {
		((TypeAdapter<Object>) adapter).write(out, value);
	}

	static List<Field> fieldsOf(Class<?> cl) {
		List<Field> lst = new ArrayList<>();
		for (Class<?> c = cl; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
					f.setAccessible(true);
					lst.add(f);
				}
			}
		}
		return lst;
	}

	private void writeFields(Gson gson, JsonWriter out, Object value, Class<?> cl) throws IOException {
		out.beginObject();
		for (Field f : fieldsOf(cl)) {
			Object v;
			try {
				v = f.get(value);
			} catch (IllegalAccessException e) {
				throw new JsonParseException(e);
			}
			if (v == null) {
				continue;
			}
			out.name(f.getName());
			Type type = $Gson$Types.resolve(cl, cl, f.getGenericType());
			if (type == Object.class) {
				writeWithClass(gson, out, v);
			} else {
				TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
				// as Gson does: a more specific runtime class of a plain declared class decides
				if (!(type instanceof ParameterizedType) && v.getClass() != $Gson$Types.getRawType(type)) {
					adapter = gson.getAdapter(v.getClass());
				}
				writeWith(adapter, out, v);
			}
		}
		out.endObject();
	}

	Object readWithClass(Gson gson, JsonElement json, Class<?> declared) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		enter();
		try {
			Scope s = scope.get();
			JsonObject jo = json.isJsonObject() ? json.getAsJsonObject() : null;
			if (jo != null && jo.has(REF)) {
				return s.read.get(jo.get(REF).getAsInt());
			}
			if (jo == null || !jo.has(CLASS)) {
				// written without a class name
				return (declared == Object.class ? gson.getAdapter(Object.class) : gson.getDelegateAdapter(this, TypeToken.get(declared))).fromJsonTree(json);
			}
			Class<?> cl = loadClass(jo.get(CLASS).getAsString());
			if (!declared.isAssignableFrom(cl)) {
				throw new JsonParseException(cl.getName() + " is not a " + declared.getName());
			}
			Integer id = jo.has(ID) ? jo.get(ID).getAsInt() : null;
			JsonElement value = jo.get(VALUE);
			TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(cl));
			Object obj;
			if (delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
				obj = newInstance(cl);
				if (id != null) {
					// registered before its fields are read, so they may refer back to it
					s.read.put(id, obj);
				}
				readFields(gson, value.getAsJsonObject(), obj, cl);
			} else {
				obj = delegate.fromJsonTree(value);
				if (id != null) {
					s.read.put(id, obj);
				}
			}
			return obj;
		} finally {
			exit();
		}
	}

	private void readFields(Gson gson, JsonObject json, Object obj, Class<?> cl) {
		Map<String, Field> fields = new HashMap<>();
		for (Field f : fieldsOf(cl)) {
			fields.putIfAbsent(f.getName(), f);
		}
		for (Map.Entry<String, JsonElement> ent : json.entrySet()) {
			Field f = fields.get(ent.getKey());
			if (f == null) {
				continue;
			}
			Type type = $Gson$Types.resolve(cl, cl, f.getGenericType());
			Object v;
			if (type == Object.class) {
				v = readWithClass(gson, ent.getValue(), Object.class);
			} else {
				v = gson.getAdapter(TypeToken.get(type)).fromJsonTree(ent.getValue());
			}
			try {
				f.set(obj, v);
			} catch (IllegalAccessException e) {
				throw new JsonParseException(e);
			}
		}
	}

	static Class<?> loadClass(String name) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			return Class.forName(name, false, loader != null ? loader : GsonClassRefFactory.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new JsonParseException("Unknown class : " + name, e);
		}
	}

	static Object newInstance(Class<?> cl) {
		try {
			Constructor<?> c = cl.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (NoSuchMethodException e) {
			try {
				return ConcurrentUtils.getUnsafeInstance().allocateInstance(cl);
			} catch (InstantiationException e1) {
				throw new JsonParseException("Can not create " + cl.getName(), e1);
			}
		} catch (Exception e) {
			throw new JsonParseException("Can not create " + cl.getName(), e);
		}
	}
}
