/*
 * Keeps the server-side registry of exported remote objects in two static maps guarded by one
 * lock. implTable maps each implementation, wrapped in a CacheRef, to its Target, and
 * objToProxyTable maps that Target's RemoteInstance back to the implementation. exportObject fills
 * both maps, while unexportObject and clear empty them. The lookups go from an implementation to
 * its Target, or from a RemoteInstance to the implementation and then to its stub. setListenerPort
 * rewrites the port of entries still exported with port 0, using Unsafe field offsets found in the
 * static initializer.
 */
package com.telrito.lightrmi.handler;

import com.telrito.common.util.concurrent.ConcurrentUtils;
import com.telrito.lightrmi.call.RemoteInstance;
import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.util.Util;

import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import sun.misc.Unsafe;

/**
 * 存放对象和代理之间的对应关系表
 *
 */
public class ObjectTable {
    /**
     * Every public method takes this one lock, so the two maps are always read and changed
     * together; no method calls another while holding it.
     */
    static ReentrantLock lock_ = new ReentrantLock();
    /**
     * 将远程对象标识映射到实际对象
     */
    private final static HashMap<RemoteInstance,
            Remote> objToProxyTable = new HashMap<RemoteInstance, Remote>();

    /**
     * 将远程对象进行对应
     */
    private final static HashMap<CacheRef<Remote>, Target> implTable =
            new HashMap<CacheRef<Remote>, Target>();

    /**
     * Unsafe offsets of the port field in RemoteInstance and in UnicastServerRef, which
     * setListenerPort uses to overwrite the port in place.
     */
    static long offsetPort;
    static long offsetPortUnicastServerRef;
    static Unsafe UNSAFE;

    static {
        try {
            UNSAFE = ConcurrentUtils.getUnsafeInstance();
            Class<?> k = RemoteInstance.class;
            offsetPort = UNSAFE.objectFieldOffset
                    (k.getDeclaredField("port"));

            k = UnicastRemoteObject.UnicastServerRef.class;
            offsetPortUnicastServerRef = UNSAFE.objectFieldOffset
                    (k.getDeclaredField("port"));
        } catch (Exception e) {
            e.printStackTrace();
            // setListenerPort cannot work without both offsets, so a missing field or an
            // unavailable Unsafe stops the process with status -2.
            System.exit(-2);
        }
    }


    /**
     * 删除
     */
    public static Target unexportObject(final Remote remote) {
        // Removing the Target first yields the RemoteInstance needed to clear the reverse entry;
        // an object that was never exported gives null.
        if (remote == null) return null;
        lock_.lock();
        try {
            Target t = implTable.remove(new CacheRef<Remote>(remote));
            if(t !=null){
                objToProxyTable.remove(t.getRemoteInstance());
            }
            return t;
        }finally {
            lock_.unlock();
        }
    }

    /**
     * 添加远程对象，并返回代理
     *
     * @param impl
     * @throws ClassNotFoundException
     */
    public static Target exportObject(final Remote impl)
            throws ClassNotFoundException {
        lock_.lock();
        try {
            CacheRef<Remote> r = new CacheRef<Remote>(impl);

            // Exporting the same implementation again returns its existing Target, so each
            // implementation keeps a single stub and identity.
            Target target = implTable.get(r);
            if (target == null) {
                // The proxy must exist before the Target, whose constructor takes the stub, but
                // the RemoteInstance only exists once the Target is built, so it is handed to the
                // proxy afterwards.
                CallProxy proxy = new CallProxy(null);
                Remote stub = (Remote) Util.buildProxy(impl.getClass(), proxy);
                target = new Target(impl, stub);
                proxy.setRemoteInstance(target.getRemoteInstance());
                implTable.put(r, target);
                objToProxyTable.put(target.getRemoteInstance(), impl);
            }

            return target;
        }finally {
            lock_.unlock();
        }
    }

    /**
     * 已经暴露的远程对象，此方法可能返回 null
     *
     * @param remote
     */
    public static RemoteInstance getRemoteReference(final Remote remote) {
        lock_.lock();
        try {
            Target target = implTable.get(new CacheRef<Remote>(remote));
            if (target == null) return null;
            return target.getRemoteInstance();
        }finally {
            lock_.unlock();
        }
    }

    /**
     * 远程对象调用相应实体
     *
     * @param instance
     */
    public static Remote getImpl(final RemoteInstance instance) {
        lock_.lock();
        try {
            return objToProxyTable.get(instance);
        }finally {
            lock_.unlock();
        }
    }


    public static void setListenerPort(int port) {
        lock_.lock();
        try {
            // Zero or negative ports leave every entry untouched.
            if (port <= 0)
                return;
            // Targets are gathered first and rewritten in a second loop, so neither map changes
            // while implTable.values() is being iterated.
            List<Remote> remotes = new LinkedList<>();
            for (Target target : implTable.values()) {
                RemoteInstance instance = target.getRemoteInstance();
                if (instance.getPort() == 0) {
                    remotes.add(target.getImpl());
                }
            }

            for (Remote impl : remotes) {
                // Both entries are removed before the port field changes and put back after, so no
                // map holds a key whose fields are altered while stored.
                Target target = implTable.remove(new CacheRef<Remote>(impl));
                if (target == null) continue;
                RemoteInstance instance = target.getRemoteInstance();
                Remote remote = objToProxyTable.remove(instance);

                // The port is written into the existing instance instead of a new one, so the
                // proxy given this same instance in exportObject sees the new port.
                UNSAFE.putInt(instance, offsetPort, port);
                instance.clear();

                // The server ref of a RemoteObject carries its own port, updated the same way so
                // that later Targets built from it agree.
                if (remote instanceof RemoteObject) {
                    RemoteRef ref = ((RemoteObject) remote).getRef();
                    if (ref != null && ref instanceof UnicastRemoteObject
                            .UnicastServerRef) {
                        UNSAFE.putInt(ref, offsetPortUnicastServerRef, port);
                    }
                }
                implTable.put(new CacheRef<Remote>(remote), target);
                objToProxyTable.put(instance, remote);
            }
        }finally {
            lock_.unlock();
        }
    }

    /**
     * 获取对应实现
     *
     * @param obj
     */
    public static Target getTarget(final Remote obj) {
        lock_.lock();
        try {
            return implTable.get(new CacheRef<Remote>(obj));
        }finally {
            lock_.unlock();
        }
    }

    /**
     * 获取对应代理
     *
     * @param instance
     */
    public static Remote getSub(final RemoteInstance instance) {
        lock_.lock();
        try {
            // The stub is found in two hops, instance to implementation and then implementation to
            // Target, and the result is null if either hop misses.
            Remote obj = objToProxyTable.get(instance);
            if (obj == null)
                return null;
            Target target = implTable.get(new CacheRef<Remote>(obj));
            if (target == null)
                return null;
            return target.getStub();
        }finally {
            lock_.unlock();
        }
    }

    public static void clear() {
        lock_.lock();
        try {
            objToProxyTable.clear();
            implTable.clear();
        }finally {
            lock_.unlock();
        }
    }
}
