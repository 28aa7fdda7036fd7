/*
 * Resolves a method hash, as produced by Util.computeMethodHash, to the Method of a remote class.
 * One hash-to-Method map per class is built on first use through WeakClassHashMap and reused
 * afterwards, and export only triggers that build ahead of the first call.
 */
package com.telrito.lightrmi.handler;

import com.telrito.common.util.ConcurrentMapUtil;
import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.lightrmi.util.Util;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Map;

public class ServerCache {

    private static final WeakClassHashMap<Map<Long, Method>> hashToMethod_Maps =
            new HashToMethod_Maps();

    public static Method getMethod(Class<?> clazz, long id) {
        return hashToMethod_Maps.get(clazz).get(id);
    }

    public static Method getMethod(String className, long id)
            throws ClassNotFoundException {
        // The name is resolved through the system class loader only, so a class visible only to
        // another loader throws ClassNotFoundException.
        return hashToMethod_Maps.get(ClassLoader.getSystemClassLoader().loadClass(className)).get(id);
    }

    public static void export(Remote impl) {
        hashToMethod_Maps.get(impl.getClass());
    }

    static class HashToMethod_Maps extends WeakClassHashMap<Map<Long, Method>> {

        @Override
        protected Map<Long, Method> computeValue(Class<?> remoteClass) {
            ConcurrentMapUtil<Long, Method> map =
                    new ConcurrentMapUtil<Long, Method>(
                            new LVConcurrentHashMap<Long, Method>());
            // The loop walks the class and each of its superclasses, taking every directly
            // implemented interface that extends Remote. getMethods also brings in that
            // interface's inherited methods, and when two methods share a hash, the one put last
            // wins.
            for (Class<?> cl = remoteClass; cl != null; cl = cl.getSuperclass()) {
                for (Class<?> intf : cl.getInterfaces()) {
                    if (Remote.class.isAssignableFrom(intf)) {
                        for (Method method : intf.getMethods()) {
                            method.setAccessible(true);
                            map.put(Util.computeMethodHash(method), method);
                        }
                    }
                }
            }
            return map;
        }
    }

}
