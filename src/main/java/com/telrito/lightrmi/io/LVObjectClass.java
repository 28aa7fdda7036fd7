/*
 * Caches reflective Field lookups by class and field name, made accessible once, and uses them to
 * read or write a field of an object by name.
 */
package com.telrito.lightrmi.io;

import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.functions.F1;

import java.lang.reflect.Field;

public class LVObjectClass {
    static LVConcurrentHashMap<Class<?>, LVConcurrentHashMap<String, Field>> clzzNameField
            = new LVConcurrentHashMap<>();

    static class Result<T> {
        T result;
    }

    public static Field getField(Class<?> clazz, String name) {
        final Result<LVConcurrentHashMap<String, Field>> r = new Result<>();
        // The factory stores the map it builds in r, so when putIfAbsent returns null the freshly
        // inserted map is taken from there.
        LVConcurrentHashMap<String, Field> v = clzzNameField.putIfAbsent(clazz,
                new F1<Class<?>, LVConcurrentHashMap<String, Field>>() {
                    @Override
                    public LVConcurrentHashMap<String, Field> f(Class<?> x) {
                        r.result = new LVConcurrentHashMap<>();
                        return r.result;
                    }
                });
        if (v == null) {
            v = r.result;
        }
        Field f = v.get(name);
        if (f == null) {
            try{
                // getDeclaredField sees only fields declared on this exact class, not inherited
                // ones. A failed lookup is swallowed and returns null without being cached, so it
                // is retried on every call.
                f = clazz.getDeclaredField(name);
                if (f != null) {
                    f.setAccessible(true);
                    v.put(name, f);
                }
            }catch (Exception e){

            }
        }
        return f;
    }

    public static Object getObjectField(Object obj, Class<?> clazz, String name) {
        // In both accessors, a field that cannot be found surfaces as NullPointerException and an
        // access failure as InternalError.
        Field f = getField(clazz, name);
        if (f != null) {
            try {
                return f.get(obj);
            } catch (Exception ex) {
                throw new InternalError("getObjectField");
            }
        } else {
            throw new NullPointerException();
        }
    }

    public static void setObjectField(Object obj, Object value, Class<?> clazz, String name) {
        Field f = getField(clazz, name);
        if (f != null) {
            try {
                f.set(obj, value);
            } catch (Exception ex) {
                throw new InternalError("setObjectField");
            }
        } else {
            throw new NullPointerException();
        }
    }
}
