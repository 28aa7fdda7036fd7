package com.telrito.common.util;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Reflection tools
 */
public final class ReflectUtil {

    public interface FieldInvoker {
        public Object get(Object obj) throws IllegalArgumentException, IllegalAccessException;

        public void set(Object obj, Object value) throws IllegalArgumentException, IllegalAccessException;

        /**
         * Uses the Unsafe-based invoker when sun.misc.Unsafe was obtained, otherwise plain Field
         * access.
         */
        static FieldInvoker of(Field field) {
            return isUnsafeSupport() ? UnSafeUtils.toFieldInvoker(field) : ReflectUtil.toFieldInvoker(field);
        }
    }

    public static class ReflectField implements FieldInvoker {

        Field field;

        ReflectField(Field field) {
            // Null is rejected at construction, so the error shows up here and not at the first
            // get or set.
            this.field = Objects.requireNonNull(field);
        }

        @Override
        public Object get(Object obj) throws IllegalArgumentException, IllegalAccessException {
            // Does not call setAccessible, so inaccessible fields must be made accessible by the
            // caller or get throws IllegalAccessException.
            return field.get(obj);
        }

        @Override
        public void set(Object obj, Object value) throws IllegalArgumentException, IllegalAccessException {
            field.set(obj, value);
        }

    }

    static FieldInvoker toFieldInvoker(Field field) {
        return new ReflectField(field);
    }

    private ReflectUtil() {

    }

    /**
     * Static initialisers run in textual order. This must be assigned before the static block
     * below, whose getSystemAllocate call reads it through isUnsafeSupport. It is null when
     * theUnsafe cannot be read.
     */
    final static Object UNSAFE = getUnsafeInstance();
    private static final Method newInstanceObjectStreamClass;
    private static final int constructorIdObjectStreamClass;
    private static final Method newInstanceObjectInputStream;
    static final Allocator<?> allocator;

    static {
        Method newInstance;
        int constructorId;
        try {
            // The private getConstructorId(Object.class) gives the id of Object's constructor.
            // Passing that id to newInstance builds an object without running the target class's
            // own constructors.
            Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod("getConstructorId",
                    new Class<?>[]{Class.class});
            getConstructorId.setAccessible(true);
            constructorId = (Integer) getConstructorId.invoke(null, new Object[]{Object.class});
            newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance",
                    new Class<?>[]{Class.class, int.class});
            newInstance.setAccessible(true);
        } catch (Exception ignored) {
            // Any failure leaves both values unset, and getSystemAllocate then skips this
            // strategy.
            constructorId = -1;
            newInstance = null;
        }
        newInstanceObjectStreamClass = newInstance;
        constructorIdObjectStreamClass = constructorId;


        try {
            // The private newInstance(Class, Class) creates an instance of the first class and
            // runs only the constructor of the second; Object.class is passed below.
            newInstance = ObjectInputStream.class.getDeclaredMethod("newInstance",
                    new Class<?>[]{Class.class, Class.class});
            newInstance.setAccessible(true);
        } catch (Exception ignored) {
            newInstance = null;
        }
        newInstanceObjectInputStream = newInstance;
        // This must stay last, because getSystemAllocate reads the fields assigned above.
        allocator = getSystemAllocate();
    }


    private static Object getUnsafeInstance() {
        try {
            // theUnsafe is static, so the instance argument is null.
            return getClassFieldValue("sun.misc.Unsafe", "theUnsafe", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the Unsafe instance.
     *
     * @return the Unsafe instance, or null if not supported
     */
    public static Object getUnsafe() {
        return UNSAFE;
    }

    /**
     * Check if Unsafe supported.
     *
     * @return true if Unsafe supported
     */
    public static boolean isUnsafeSupport() {
        return UNSAFE != null;
    }

    /**
     * Get field extension.
     *
     * @param clazz the class name.
     * @param field The attribute name
     * @return Field The result
     * @throws ClassNotFoundException ClassNotFoundException
     * @throws NoSuchFieldException   NoSuchFieldException
     * @throws SecurityException      SecurityException
     */
    public static Field getFieldInClass(String clazz, String field)
            throws ClassNotFoundException, NoSuchFieldException,
            SecurityException {
        return getFieldInClass(Class.forName(Objects.requireNonNull(clazz)), field);
    }

    /**
     * Get field extension.
     *
     * @param clazz the class.
     * @param field The attribute name
     * @return Field The result
     * @throws NoSuchFieldException NoSuchFieldException
     * @throws SecurityException    SecurityException
     * @see #getFieldInClass
     */
    public static Field getFieldInClass(Class<?> clazz, String field)
            throws NoSuchFieldException, SecurityException {
        return Objects.requireNonNull(clazz).getDeclaredField(Objects.requireNonNull(field));

    }

    /**
     * Get field value.
     *
     * @param clazz The class name
     * @param field The attribute
     * @return Object The result
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException   IllegalAccessException
     * @throws NoSuchFieldException     NoSuchFieldException
     * @throws SecurityException        SecurityException
     * @throws ClassNotFoundException   ClassNotFoundException
     */
    public static Object getClassFieldValue(String clazz, String field)
            throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException, SecurityException, ClassNotFoundException {
        return getClassFieldValue(clazz, field, null);
    }

    private static Object getFieldValue(Field field, Object obj)
            throws IllegalArgumentException, IllegalAccessException {
        // Makes private fields readable, and accessibility stays switched on afterwards.
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        return field.get(obj);
    }

    /**
     * Get field  value with object
     *
     * @param clazz The class name
     * @param field The attribute
     * @param obj   the instance to read the field from, null for a static field
     * @return Object The result
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException   IllegalAccessException
     * @throws NoSuchFieldException     NoSuchFieldException
     * @throws SecurityException        SecurityException
     * @throws ClassNotFoundException   ClassNotFoundException
     */
    public static Object getClassFieldValue(String clazz, String field,
                                            Object obj) throws IllegalArgumentException,
            IllegalAccessException, NoSuchFieldException, SecurityException,
            ClassNotFoundException {
        Field f = getFieldInClass(clazz, field);
        return getFieldValue(f, obj);
    }

    /**
     * Get the value of a property
     *
     * @param clazz Class objects
     * @param field attribute name
     * @return Object object
     * @throws IllegalArgumentException Illege argument {@link IllegalArgumentException}
     * @throws IllegalAccessException   Illegal visit {@link IllegalAccessException}
     * @throws NoSuchFieldException     non-existent attribute name {@link NoSuchFieldException}
     * @throws SecurityException        if an insufficient authority {@link SecurityException}
     * @see #getClassFieldValue
     * @see Field#get
     */
    public static Object getClassFieldValue(Class<?> clazz, String field)
            throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException, SecurityException {
        return getClassFieldValue(clazz, field, null);
    }

    /**
     * Get the value of a property
     *
     * @param clazz Class objects
     * @param field attribute name
     * @param obj   the instance to read the field from, null for a static field
     * @return property values Object attribute name does not exist NoSuchFieldException
     * @throws NoSuchFieldException     {@link NoSuchFieldException}
     * @throws SecurityException        {@link SecurityException}
     * @throws IllegalArgumentException {@link IllegalArgumentException}
     * @throws IllegalAccessException   {@link IllegalAccessException}
     */
    public static <T> Object getClassFieldValue(Class<T> clazz, String field, T obj)
            throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException, SecurityException {
        Field f = getFieldInClass(clazz, field);
        return getFieldValue(f, obj);
    }

    /**
     * Rejects only interfaces and abstract classes; anything else is left to the allocator.
     */
    static void assertInstantiable(Class<?> c) {
        int modifiers = c.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + c.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + c.getName());
        }
    }

    /**
     * Order of preference: Unsafe, then ObjectStreamClass, then ObjectInputStream. Returns null
     * when none is available.
     */
    private static <T> Allocator<T> getSystemAllocate() {
        if (isUnsafeSupport()) {
            return new Allocator<T>() {
                @Override
                public T newInstance(Class<T> c) throws InstantiationException {
                    assertInstantiable(c);
                    return UnSafeUtils.newInstance(c);
                }
            };
        }
        if (newInstanceObjectStreamClass != null) {
            return new Allocator<T>() {
                @SuppressWarnings("unchecked")
                @Override
                public T newInstance(Class<T> c) throws ReflectiveOperationException {
                    assertInstantiable(c);
                    // With Object's constructor id, the constructors and field initialisers of c
                    // do not run, so its fields keep their default values.
                    return (T) newInstanceObjectStreamClass.invoke(null,
                            new Object[]{c, constructorIdObjectStreamClass});
                }
            };
        }
        if (newInstanceObjectInputStream != null) {
            return new Allocator<T>() {
                @SuppressWarnings("unchecked")
                @Override
                public T newInstance(Class<T> c) throws ReflectiveOperationException {
                    assertInstantiable(c);
                    return (T) newInstanceObjectInputStream.invoke(null,
                            new Object[]{c, Object.class});
                }
            };
        }
        return null;
    }

    /**
     * Create an instance
     *
     * @param c
     * @param <T>
     * @return
     * @throws ReflectiveOperationException
     */
    public static <T> T newInstance(Class<T> c) throws ReflectiveOperationException {
        // The choice is made again on each call. It matches the allocator field, since it depends
        // only on static state fixed at class initialisation.
        final Allocator<T> allocate = getSystemAllocate();
        if (allocate != null) {
            return allocate.newInstance(c);
        }
        // Reached when no allocation strategy is available in this runtime.
        throw new UnsupportedOperationException("Cannot allocate " + c);
    }

    public interface Allocator<T> {
        public T newInstance(Class<T> c) throws ReflectiveOperationException;
    }
}
