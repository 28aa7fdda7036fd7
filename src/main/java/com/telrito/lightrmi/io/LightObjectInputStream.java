package com.telrito.lightrmi.io;

import com.caucho.hessian.HessianObjectInputStream;
import com.telrito.lightrmi.handler.CallProxy;
import com.telrito.lightrmi.handler.ConnectionHandler;
import com.telrito.lightrmi.handler.ObjectTable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.Remote;

/**
 * The reading side of LightObjectOutputStream: a stub of an object exported in this process
 * resolves back to the object, any other stub is bound to the connection it came from.
 */
public class LightObjectInputStream extends HessianObjectInputStream {

    private final ConnectionHandler handler;

    public LightObjectInputStream(InputStream is, ConnectionHandler handler) throws IOException {
        super(is);
        this.handler = handler;
        enableResolveObject(true);
    }

    @Override
    public Object resolveObject(Object obj) throws IOException {
        if (obj instanceof Remote && Proxy.isProxyClass(obj.getClass())) {
            InvocationHandler h = Proxy.getInvocationHandler(obj);
            if (h instanceof CallProxy) {
                CallProxy cp = (CallProxy) h;
                Remote impl = ObjectTable.getImpl(cp.getRemoteInstance());
                if (impl != null) {
                    return impl;
                }
                if (handler != null) {
                    cp.set(handler);
                }
            }
        }
        return obj;
    }

    @Override
    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        // LightObjectOutputStream writes the class annotation after the interface names
        readLocation();
        return super.resolveProxyClass(interfaces);
    }

    protected Object readLocation() throws IOException, ClassNotFoundException {
        return readObject();
    }
}
