/*
 * Supplies type adapters for arrays of primitives. A char array is written as a plain JSON string.
 * Byte arrays are turned into bytes by a ByteArrayBuilder looked up in a static map and written as
 * one Base64 string, and reading does the reverse. Short, int, long, float and double arrays take
 * the same Base64 route only when the Gson asks for Base64 array output. Non-arrays, arrays of
 * objects, and types with no registered builder get null, so other factories handle them.
 */
package com.telrito.common.gson.internal.bind;

import com.telrito.common.gson.Gson;
import com.telrito.common.gson.TypeAdapter;
import com.telrito.common.gson.TypeAdapterFactory;
import com.telrito.common.gson.stream.JsonReader;
import com.telrito.common.gson.stream.JsonToken;
import com.telrito.common.gson.stream.JsonWriter;
import com.telrito.common.reflect.TypeToken;
import com.telrito.common.util.Base64Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

@SuppressWarnings("ALL")
final class PrimitiveArrayTypeFactory implements TypeAdapterFactory {

    final static PrimitiveArrayTypeFactory FACTORY = new PrimitiveArrayTypeFactory();

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class<?> clazz = typeToken.getRawType();
        // Returning null is the factory's way of declining a type, so the Gson moves on to other
        // factories.
        if (!clazz.isArray()) return null;
        Class<?> componentType = clazz.getComponentType();
        if (!componentType.isPrimitive()) return null;

        // A char array is always a plain string, whatever the Base64 setting; for example
        // {'h','i'} is written as "hi" and read back as the same two chars.
        if (componentType == char.class) {
            return (TypeAdapter<T>) new TypeAdapter<char[]>() {
                @Override
                public void write(final JsonWriter out, final char[] array) throws IOException {
                    if (array == null) {
                        out.nullValue();
                    } else {
                        String str = String.copyValueOf(array);
                        out.value(str);
                    }
                }

                @Override
                public char[] read(final JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    String text = in.nextString();
                    return text.toCharArray();
                }
            };
        }


        // Without Base64 output, only byte[] is handled here; an int[] then returns null and is
        // left to the other adapters.
        if (!gson.arrayBase64Out() && clazz != byte[].class) {
            return null;
        }
        // The lookup is by exact array class, and the cast is unchecked, so the map entry's
        // builder must convert that same array type.
        ByteArrayBuilder<T> builder = (ByteArrayBuilder<T>) typeToBuilder.get(clazz);
        // no Base64 conversion registered for this primitive array type (e.g. boolean[])
        if (builder == null) {
            return null;
        }

        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T array) throws IOException {
                if (array == null) {
                    out.nullValue();
                } else {
                    // Multi-byte elements are packed big-endian, the ByteBuffer default; for
                    // example int[]{1} becomes the four bytes 00 00 00 01 before encoding.
                    byte[] bytes = builder.toByteArray(array);
                    out.value(Base64Utils.encodeToString(bytes, false));
                }
            }


            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                String encoded = in.nextString();
                // The decoded byte count decides the array length, so the string must come from
                // the matching element type.
                byte[] bytes = Base64Utils.fastDecode(encoded, false);
                return builder.fromByteArray(bytes);

            }

        };
    }


    /**
     * Maps each supported array class to its converter; it is filled once in the static block and
     * afterwards only read.
     */
    final static Map<Class<?>, ByteArrayBuilder<?>> typeToBuilder = new HashMap<>();

    static {
        // Identity in both directions, so byte arrays go straight to and from Base64.
        typeToBuilder.put(byte[].class, new ByteArrayBuilder<>(in -> in, in -> in));

        typeToBuilder.put(short[].class, new ByteArrayBuilder<>
                (in -> {
                    // Each short takes two bytes, so a short[] of 3 elements fills a 6-byte
                    // buffer.
                    ByteBuffer bb = ByteBuffer.allocate(in.length << 1);
                    bb.asShortBuffer().put(in);
                    return bb.array();
                }, in -> {
                    // The element count is the byte count shifted right. Seven bytes give 3
                    // shorts, and the odd trailing byte is dropped because the short view of the
                    // bytes holds only whole elements.
                    return ShortBuffer.allocate(in.length >> 1)
                            .put(ByteBuffer.wrap(in).asShortBuffer())
                            .array();
                }
                ));


        typeToBuilder.put(int[].class, new ByteArrayBuilder<>
                (in -> {
                    ByteBuffer bb = ByteBuffer.allocate(in.length << 2);
                    bb.asIntBuffer().put(in);
                    return bb.array();
                }, in -> {
                    return IntBuffer.allocate(in.length >> 2)
                            .put(ByteBuffer.wrap(in).asIntBuffer())
                            .array();
                }
                ));

        typeToBuilder.put(long[].class, new ByteArrayBuilder<>
                (in -> {
                    ByteBuffer bb = ByteBuffer.allocate(in.length << 3);
                    bb.asLongBuffer().put(in);
                    return bb.array();
                }, in -> {
                    return LongBuffer.allocate(in.length >> 3)
                            .put(ByteBuffer.wrap(in).asLongBuffer())
                            .array();
                }
                ));

        typeToBuilder.put(float[].class, new ByteArrayBuilder<>
                (in -> {
                    ByteBuffer bb = ByteBuffer.allocate(in.length << 2);
                    bb.asFloatBuffer().put(in);
                    return bb.array();
                }, in -> {
                    return FloatBuffer.allocate(in.length >> 2)
                            .put(ByteBuffer.wrap(in).asFloatBuffer())
                            .array();
                }
                ));

        typeToBuilder.put(double[].class, new ByteArrayBuilder<>
                (in -> {
                    ByteBuffer bb = ByteBuffer.allocate(in.length << 3);
                    bb.asDoubleBuffer().put(in);
                    return bb.array();
                }, in -> {
                    return DoubleBuffer.allocate(in.length >> 3)
                            .put(ByteBuffer.wrap(in).asDoubleBuffer())
                            .array();
                }
                ));

    }

    /**
     * Pairs an array-to-bytes function with its inverse; both must be non-null at construction.
     */
    static class ByteArrayBuilder<T> {
        final Function<T, byte[]> toByteArrayFun;
        final Function<byte[], T> fromByteArrayFun;

        ByteArrayBuilder(Function<T, byte[]> toByteArrayFun, Function<byte[], T> fromByteArrayFun) {
            this.toByteArrayFun = Objects.requireNonNull(toByteArrayFun);
            this.fromByteArrayFun = Objects.requireNonNull(fromByteArrayFun);
        }

        byte[] toByteArray(T in) {
            // A null input returns null without calling the function, although the adapters
            // already write JSON null before reaching this.
            if (in == null) return null;
            return toByteArrayFun.apply(in);
        }

        T fromByteArray(byte[] in) {
            if (in == null) return null;
            return fromByteArrayFun.apply(in);
        }
    }


}
