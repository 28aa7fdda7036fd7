/*
 * Supplies Gson adapters for maps keyed by String or Object, turning JSON objects into
 * properties-like maps. The factory checks the map type and hands its value type and map
 * constructor to Adapter. Reading either builds nested maps and lists, or, in flat mode, walks the
 * whole tree through ObjectTypeAdapter and stores each non-null leaf under a path key such as
 * a.b[0], all in one map kept in a thread-local. Writing passes every entry, with the separator
 * and per-element flag, to DataForResolve, which fills a JsonObject that is then streamed out.
 */
package com.telrito.common.gson.extra.typeadapters;

import com.telrito.common.gson.Gson;
import com.telrito.common.gson.JsonObject;
import com.telrito.common.gson.JsonSyntaxException;
import com.telrito.common.gson.TypeAdapter;
import com.telrito.common.gson.TypeAdapterFactory;
import com.telrito.common.gson.extra.typeadapters.properties.resolvers.DataForResolve;
import com.telrito.common.gson.internal.JsonReaderInternalAccess;
import com.telrito.common.gson.internal.ObjectConstructor;
import com.telrito.common.gson.internal.Streams;
import com.telrito.common.gson.stream.JsonReader;
import com.telrito.common.gson.stream.JsonToken;
import com.telrito.common.gson.stream.JsonWriter;
import com.telrito.common.reflect.$Gson$Types;
import com.telrito.common.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the settings that create copies into every Adapter it builds.
 */
public class PropertiesAdapterFactory implements TypeAdapterFactory {

	/**
	 * The separator and resolve flag only affect writing, where they are passed to DataForResolve.
	 */
	private final boolean flat;
	private final String arrayElementSeparator;
	private final boolean resolveTypeOfEachElement;

	/**
	 * Builds the path key of an array element, e.g. name "hosts" with index 2 gives "hosts[2]".
	 */
	static String getKeyFlatName(String name, int index) {
		return new StringBuilder(name).append("[").append(index).append("]").toString();
	}

	/**
	 * A null name marks a top-level member, so ("a" under null) gives "a", while ("a", "b") gives
	 * "a.b".
	 */
	static String getKeyFlatName(String name, String next) {
		if (name == null) {
			return next;
		}
		return new StringBuilder(name).append(".").append(next).toString();
	}

	/**
	 * Reads and writes one map type; in flat mode a single outermost read collects every nested
	 * leaf into one map.
	 */
	static final class Adapter<K, V> extends TypeAdapter<Map<K, V>> {

		private final ObjectConstructor<? extends Map<K, V>> constructor;
		private final Gson gson;
		private final boolean flat;

		private final String arrayElementSeparator;

		private final TypeAdapter<String> keyAdapter;

		private final TypeAdapter<V> valueTypeAdapter;

		// Reads a leaf value as the map's String, number or Boolean value type; null otherwise.
		private final TypeAdapter<?> leafAdapter;

		/**
		 * Per-read state for flat mode: the stack's top is the full path of the node being read,
		 * and map receives the leaves.
		 */
		final class FlatContainsData {
			final LinkedList<String> stack = new LinkedList<String>();
			final Map<K, V> map;

			FlatContainsData() {
				// The map is built only in flat mode, so the other helpers return null without it.
				this.map = Adapter.this.flat ? Adapter.this.constructor.construct() : null;
			}

			void pushStack(String name) {
				if (flat) {
					this.stack.push(name);
				}
			}

			String peekStatck() {
				return flat ? this.stack.peek() : null;
			}

			String popStatck() {
				return flat ? this.stack.pop() : null;
			}

			V putValue(K k, V v) {
				return flat ? this.map.put(k, v) : null;
			}

			Map<K, V> getMap() {
				return this.map;
			}
		}

		/**
		 * Lets the recursive ObjectTypeAdapter reach the map of the outermost read on the same
		 * thread; Adapter.read sets and clears it.
		 */
		private final ThreadLocal<FlatContainsData> flatThread = new ThreadLocal<>();

		private final ObjectConstructor<? extends List> lst_constructor;
		private final boolean resolveTypeOfEachElement;

		private final class ObjectTypeAdapter extends TypeAdapter<Object> {

			public void write(JsonWriter out, Object value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}
				Class<?> clazz = value.getClass();
				if (clazz == Object.class) {
					out.beginObject();
					out.endObject();
					return;
				}
				@SuppressWarnings("unchecked")
				TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(clazz);
				adapter.write(out, value);
			}

			@SuppressWarnings("unchecked")
			public Object read(JsonReader in) throws IOException {
				// Scalars go to the typed leaf adapter when the value type is String, Boolean or a
				// Number, so e.g. Integer maps get Integer values instead of Long or Double.
				JsonToken token = in.peek();
				if (leafAdapter != null && token != JsonToken.BEGIN_OBJECT && token != JsonToken.BEGIN_ARRAY
						&& token != JsonToken.NULL) {
					return leafAdapter.read(in);
				}
				switch (token) {
					case BEGIN_OBJECT:
						if (flat) {
							in.beginObject();
							FlatContainsData contain = flatThread.get();

							// The parent's path, or null at the top level, where member names
							// become keys as they are.
							String lastKey = contain.peekStatck();
							while (in.hasNext()) {
								String name = in.nextName();
								String fullName = getKeyFlatName(lastKey, name);

								contain.pushStack(fullName);

								// Recursion either stores a leaf (returned non-null) or has
								// already stored the nested leaves itself (returns null); null
								// leaves are never stored.
								Object o = read(in);
								if (o != null) {
									contain.putValue((K) fullName, (V) o);
								}
								contain.popStatck();

							}
							in.endObject();
							// Nested containers yield nothing themselves in flat mode; their
							// content already sits in the shared map.
							return null;

						} else {
							// Without flat mode a nested object becomes its own map through this
							// same adapter.
							return Adapter.this.read(in);
						}

					case BEGIN_ARRAY:

						if (flat) {
							FlatContainsData contain = flatThread.get();

							in.beginArray();
							int i = 0;
							// An array is always reached inside the root object, so lastKey is
							// never null here and keys look like "a.c[0]".
							String lastKey = contain.peekStatck();

							while (in.hasNext()) {
								String fullName = getKeyFlatName(lastKey, i++);

								contain.pushStack(fullName);

								Object o = read(in);
								if (o != null) {
									contain.putValue((K) fullName, (V) o);
								}
								contain.popStatck();

							}
							in.endArray();
							return null;
						} else {
							List<Object> list = lst_constructor.construct();
							in.beginArray();
							while (in.hasNext()) {
								list.add(read(in));
							}
							in.endArray();
							return list;
						}

					case STRING:
						return in.nextString();

					case LONG:
						return in.nextLong();

					case NUMERIC:
						return in.nextDouble();

					case BOOLEAN:
						return in.nextBoolean();

					case NULL:
						in.nextNull();
						return null;

					case END_DOCUMENT:
					case NAME:
					case END_OBJECT:
					case END_ARRAY:
					default:
						// Names and end tokens cannot start a value, so reaching them means the
						// reader is out of step.
						throw new IllegalStateException();
				}
			}
		}

		Adapter(Gson context, TypeToken<V> valueToken, ObjectConstructor<? extends Map<K, V>> constructor, boolean flat,
				String arrayElementSeparator, boolean resolveTypeOfEachElement) {
			this.constructor = constructor;
			this.gson = context;
			this.keyAdapter = context.getAdapter(String.class, false);
			Class<? super V> rawValueType = valueToken.getRawType();
			this.valueTypeAdapter = (TypeAdapter<V>) (TypeAdapter<?>) new ObjectTypeAdapter();
			// Object and other value types have no leaf adapter, so scalars fall through to the
			// token switch below.
			this.leafAdapter = String.class == rawValueType || Boolean.class == rawValueType
					|| Number.class.isAssignableFrom(rawValueType) ? context.getAdapter(rawValueType) : null;
			// A String value type forces flat mode, since nested objects or arrays could not be
			// stored as String values.
			this.flat = String.class == rawValueType || flat;

			this.lst_constructor = context.getConstructorConstructor().get(List.class);
			this.arrayElementSeparator = arrayElementSeparator;
			this.resolveTypeOfEachElement = resolveTypeOfEachElement;
		}

		public void write(JsonWriter out, Map<K, V> value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}

			JsonObject jsonObject = new JsonObject();

			for (Map.Entry<K, V> entry : value.entrySet()) {

				// Keys are turned into text with toString before DataForResolve places each value
				// into the JSON tree.
				DataForResolve.processDataResolve(this.gson, jsonObject, entry.getKey().toString(), entry.getValue(),
						resolveTypeOfEachElement, arrayElementSeparator);
			}

			// write the out json
			Streams.write(jsonObject, out);
		}

		@SuppressWarnings("unchecked")
		public Map<K, V> read(JsonReader in) throws IOException {
			JsonToken peek = in.peek();

			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}

			if (peek != JsonToken.BEGIN_OBJECT) {
				throw new JsonSyntaxException("Expected BEGIN_OBJECT but was " + peek);
			}

			if (flat) {
				FlatContainsData contain = flatThread.get();
				// Only the outermost read on a thread owns the state; a read already inside a flat
				// read reuses it.
				boolean notCallled = contain == null;
				if (notCallled) {
					flatThread.set(contain = new FlatContainsData());
				}
				try {
					this.valueTypeAdapter.read(in);
					// Only the owner returns the collected map, e.g. {"a":{"b":1}} gives
					// {"a.b"=1}; a read inside another returns null.
					return notCallled ? contain.getMap() : null;
				} finally {
					if (notCallled) {
						// Cleared in finally so a failed read does not leave stale state for the
						// thread's next read.
						flatThread.remove();
					}
				}
			} else {
				Map<K, V> map = constructor.construct();

				if (peek == JsonToken.BEGIN_OBJECT) {

					in.beginObject();
					while (in.hasNext()) {
						// Lets the String key adapter read the member name as if it were a value.
						JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
						String key = keyAdapter.read(in);
						V value = valueTypeAdapter.read(in);
						V replaced = map.put((K) key, value);
						// A key seen twice whose first value was non-null stops the read instead
						// of overwriting.
						if (replaced != null) {
							throw new JsonSyntaxException("duplicate key: " + key);
						}
					}
					in.endObject();
				}
				return map;
			}
		}
	}

	public PropertiesAdapterFactory(boolean flat, String arrayElementSeparator, boolean resolveTypeOfEachElement) {
		this.flat = flat;
		this.arrayElementSeparator = arrayElementSeparator;
		this.resolveTypeOfEachElement = resolveTypeOfEachElement;
	}

	public PropertiesAdapterFactory(boolean flat, String arrayElementSeparator) {
		// Defaults to resolving each element's type.
		this(flat, arrayElementSeparator, true);
	}

	public PropertiesAdapterFactory(boolean flat) {
		// Defaults to a comma separator and resolving each element's type.
		this(flat, ",", true);
	}

	public PropertiesAdapterFactory(boolean flat, boolean resolveTypeOfEachElement) {
		this(flat, ",", resolveTypeOfEachElement);
	}

	/**
	 * Defaults to nested, non-flat reading with a comma separator.
	 */
	public PropertiesAdapterFactory() {
		this(false, ",", true);
	}

	@Override
	public <T> TypeAdapter<T> create(Gson context, final TypeToken<T> typeToken) {

		Class<? super T> rawType = typeToken.getRawType();
		// Returning null lets Gson try its other factories for types this one does not handle.
		if (!Map.class.isAssignableFrom(rawType)) {
			return null;
		}
		Type type = typeToken.getType();
		Class<?> rawTypeOfSrc = $Gson$Types.getRawType(type);
		Type[] keyAndValueTypes = $Gson$Types.getMapKeyAndValueTypes(type, rawTypeOfSrc);

		Class<?> keyClass = $Gson$Types.getRawType(keyAndValueTypes[0]);

		// Only String or Object keys are accepted, since flat paths and read keys are always
		// strings.
		if (keyClass != String.class && keyClass != Object.class) {
			return null;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		ObjectConstructor<T> constructor = context.getConstructorConstructor().get((TypeToken) typeToken);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		TypeAdapter<T> result = new Adapter(context, TypeToken.get(keyAndValueTypes[1]), constructor, flat,
				arrayElementSeparator, resolveTypeOfEachElement);
		return result;
	}

}
