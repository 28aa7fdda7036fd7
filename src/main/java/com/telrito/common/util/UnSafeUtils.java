/*
 * Wraps sun.misc.Unsafe so fields can be read and written by raw memory offset and objects created
 * without running a constructor. Each static helper passes straight through to the instance held
 * in ReflectUtil.UNSAFE. UnsafeField builds on these helpers. Its constructor turns a Field into
 * an offset and an InvokeType once, and later get and set calls use only those two values.
 * InvokeType picks the typed Unsafe accessor for each of the eight primitive kinds and the object
 * accessor for every reference type. toFieldInvoker is the package-level entry that hands these
 * invokers out as ReflectUtil.FieldInvoker.
 */
package com.telrito.common.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import sun.misc.Unsafe;

public final class UnSafeUtils {
    private UnSafeUtils() {
    }

    /**
     * Every helper below goes through this cast, so they all share the one instance held in
     * ReflectUtil.UNSAFE, which is cast again on each call.
     */
    public static Unsafe getUnsafe() {
        return (Unsafe) ReflectUtil.UNSAFE;
    }

    /**
     * allocateInstance creates the object without running any constructor or field initializer, so
     * every field starts at its default zero, false or null value. The unchecked cast holds
     * because the object is of class c.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<T> c) throws java.lang.InstantiationException {
        return (T) getUnsafe().allocateInstance(c);
    }

    /**
     * The offset must come from getObjectFieldOffset for an int field of obj's class. Each getter
     * and setter pair below follows the same rule for its own type, and none of them checks the
     * offset or the type.
     */
    public static int getInt(Object obj, long offset) {
        return getUnsafe().getInt(obj, offset);
    }

    public static void putInt(Object obj, long offset, int value) {
        getUnsafe().putInt(obj, offset, value);
    }

    public static Object getObject(Object obj, long offset) {
        return getUnsafe().getObject(obj, offset);
    }

    public static void putObject(Object obj, long offset, Object value) {
        getUnsafe().putObject(obj, offset, value);
    }

    public static boolean getBoolean(Object obj, long offset) {
        return getUnsafe().getBoolean(obj, offset);
    }

    public static void putBoolean(Object obj, long offset, boolean value) {
        getUnsafe().putBoolean(obj, offset, value);
    }

    public static byte getByte(Object obj, long offset) {
        return getUnsafe().getByte(obj, offset);
    }

    public static void putByte(Object obj, long offset, byte value) {
        getUnsafe().putByte(obj, offset, value);
    }

    public static short getShort(Object obj, long offset) {
        return getUnsafe().getShort(obj, offset);
    }

    public static void putShort(Object obj, long offset, short value) {
        getUnsafe().putShort(obj, offset, value);
    }

    public static char getChar(Object obj, long offset) {
        return getUnsafe().getChar(obj, offset);
    }

    public static void putChar(Object obj, long offset, char value) {
        getUnsafe().putChar(obj, offset, value);
    }

    public static long getLong(Object obj, long offset) {
        return getUnsafe().getLong(obj, offset);
    }

    public static void putLong(Object obj, long offset, long value) {
        getUnsafe().putLong(obj, offset, value);
    }

    public static float getFloat(Object obj, long offset) {
        return getUnsafe().getFloat(obj, offset);
    }

    public static void putFloat(Object obj, long offset, float value) {
        getUnsafe().putFloat(obj, offset, value);
    }

    public static double getDouble(Object obj, long offset) {
        return getUnsafe().getDouble(obj, offset);
    }

    public static void putDouble(Object obj, long offset, double value) {
        getUnsafe().putDouble(obj, offset, value);
    }

    /**
     * Gives the offset that the get and put helpers above expect. Unsafe.objectFieldOffset is for
     * instance fields, and its result does not change for a given field, so UnsafeField computes
     * it once and reuses it.
     */
    public static long getObjectFieldOffset(Field f) {
        return getUnsafe().objectFieldOffset(f);
    }

    /**
     * Field accessor that does the Field-to-offset work once, at construction. After that each get
     * or set is a single Unsafe call, and Unsafe applies no Java access checks, so private and
     * final fields are read and written as well.
     */
    public static class UnsafeField implements ReflectUtil.FieldInvoker {
        /**
         * There is one constant per primitive kind plus OBJECT. Each get autoboxes the primitive
         * it reads, and each set unboxes value by casting it to that kind's wrapper class.
         */
        enum InvokeType {
            /**
             * Serves every reference-typed field, whatever its declared class, because
             * unPrimitiveToObject sends all of them here. putObject stores value without checking
             * its type.
             */
            OBJECT(Object.class) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getObject(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putObject(obj, offset, value);
                }
            },
            /**
             * For a boolean field, set casts value to Boolean, so an Integer throws
             * ClassCastException and null throws NullPointerException while unboxing. Every
             * primitive constant below behaves the same way with its own wrapper.
             */
            BOOLEAN(Boolean.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getBoolean(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putBoolean(obj, offset, ((Boolean) value).booleanValue());
                }
            },
            CHAR(Character.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getChar(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putChar(obj, offset, ((Character) value).charValue());
                }
            },
            BYTE(Byte.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getByte(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putByte(obj, offset, ((Byte) value).byteValue());
                }
            },
            SHORT(Short.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getShort(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putShort(obj, offset, ((Short) value).shortValue());
                }
            },
            INT(Integer.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getInt(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putInt(obj, offset, ((Integer) value).intValue());
                }
            },
            LONG(Long.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getLong(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putLong(obj, offset, ((Long) value).longValue());
                }
            },
            FLOAT(Float.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getFloat(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putFloat(obj, offset, ((Float) value).floatValue());
                }
            },
            DOUBLE(Double.TYPE) {
                @Override
                Object get(Object obj, long offset)
                        throws IllegalArgumentException, IllegalAccessException {
                    return getDouble(obj, offset);
                }

                @Override
                void set(Object obj, long offset, Object value)
                        throws IllegalArgumentException, IllegalAccessException {
                    putDouble(obj, offset, ((Double) value).doubleValue());
                }
            },;

            /**
             * Key under which this constant is stored in map: the primitive class, such as
             * int.class, or Object.class for OBJECT.
             */
            final Class<?> clazz;

            InvokeType(Class<?> clazz) {
                this.clazz = clazz;
            }

            abstract Object get(Object obj, long offset)
                    throws IllegalArgumentException, IllegalAccessException;

            abstract void set(Object obj, long offset, Object value)
                    throws IllegalArgumentException, IllegalAccessException;

            public final Class<?> getType() {
                return clazz;
            }
        }


        /**
         * Reads through the offset and kind fixed in the constructor. obj must be an instance of
         * the field's declaring class.
         */
        @Override
        public Object get(Object obj) throws IllegalArgumentException, IllegalAccessException {
            return type.get(obj, offset);
        }

        /**
         * For a primitive field, value must be the matching wrapper, as described at
         * InvokeType.set.
         */
        @Override
        public void set(Object obj, Object value) throws IllegalArgumentException, IllegalAccessException {
            type.set(obj, offset, value);
        }


        /**
         * Declared above the static block because static initializers run in source order, so the
         * map already exists when the block fills it. Nothing writes to it after class
         * initialization.
         */
        final static Map<Class<?>, InvokeType> map = new HashMap<Class<?>, InvokeType>();
        final long offset;
        final InvokeType type;

        static {
            // Registers each constant under its getType class, which gives nine keys: Object.class
            // and the eight primitive classes.
            for (InvokeType type : InvokeType.values()) {
                map.put(type.getType(), type);
            }
        }

        /**
         * A primitive class is returned unchanged, and every other class becomes Object.class. For
         * example, int.class stays int.class, while String.class and Integer.class both become
         * Object.class, so a field declared as Integer is read with getObject.
         */
        static Class<?> unPrimitiveToObject(Class<?> clazz) {
            return clazz.isPrimitive() ? clazz : Object.class;
        }

        /**
         * Since all eight primitive classes and Object.class are keys in map, the lookup finds a
         * kind for every field type. A null field throws NullPointerException from requireNonNull
         * before the lookup runs.
         */
        UnsafeField(Field field) {
            offset = getObjectFieldOffset(Objects.requireNonNull(field));
            type = map.get(unPrimitiveToObject(field.getType()));
        }


    }

    /**
     * Each call builds a new invoker, so the offset is computed again every time.
     */
    static UnsafeField toFieldInvoker(Field field) {
        return new UnsafeField(field);
    }
}
