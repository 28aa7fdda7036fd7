/*
 * Holds one exported object together with its stub and a RemoteInstance identity. The identity is
 * made from the host name, the server ref's port, the implementation class name and the top 64
 * bits of a random UUID.
 */
package com.telrito.lightrmi.handler;

import com.telrito.lightrmi.call.RemoteInstance;
import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.util.Util;

import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.util.UUID;

/**
 * 对象表格
 *
 */
public class Target {

    /**
     * 远程对象唯一ID
     */
    private final RemoteInstance id;
    /**
     * 远程对象的实现
     */
    private Remote weakImpl;

    /**
     * 远程的代理对象
     */
    private Remote stub;
    private int hashValue;


    /**
     * Caches the identity hash of the implementation, or 0 when it is null.
     */
    private void setHashValue(Object weakImpl) {
        if (weakImpl != null)
            hashValue = System.identityHashCode(weakImpl);
        else
            hashValue = 0;
    }

    public Target(Remote _impl, Remote _stub) {
        // The implementation must be a RemoteObject whose ref is a UnicastServerRef; otherwise
        // these casts throw ClassCastException.
        RemoteObject obj = (RemoteObject) _impl;
        UnicastRemoteObject.UnicastServerRef svrRef =
                (UnicastRemoteObject.UnicastServerRef) obj.getRef();

        weakImpl = _impl;
        setHashValue(_impl);
        /**
         * 用随机UUID生成对象标识
         */
        UUID objUUID = UUID.randomUUID();
        id = new RemoteInstance(Util.getHostName(), svrRef.getPort(), _impl.getClass().getName(),
                objUUID.getMostSignificantBits());
        stub = _stub;

    }

    /**
     * 获取远程代理对象
     */
    public Remote getStub() {
        return stub;
    }

    /**
     * 远程对象实现的identityHashCode
     */
    public int getImphashCode() {
        return hashValue;
    }


    public Remote getImpl() {
        return weakImpl;
    }

    public RemoteInstance getRemoteInstance() {
        return id;
    }

}
