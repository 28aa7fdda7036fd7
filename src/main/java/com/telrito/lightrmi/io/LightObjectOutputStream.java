/*
 * Serializes with Hessian while replacing each exported remote implementation by its stub, and
 * writes an RMI codebase annotation for each class and proxy class.
 */
package com.telrito.lightrmi.io;

import com.caucho.hessian.HessianObjectOutputStream;
import com.telrito.lightrmi.handler.ObjectTable;
import com.telrito.lightrmi.handler.Target;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RemoteStub;

/**
 * 替换输出流中的对象，此类要求可以输出远程对象
 *
 */
public class LightObjectOutputStream extends HessianObjectOutputStream {

    public LightObjectOutputStream(OutputStream os) throws IOException {
        super(os);
        enableReplaceObject(true);
    }

    @Override
    public final Object replaceObject(Object obj) throws IOException {
        // RemoteStub instances and remote objects never exported go out as they are; only objects
        // with a Target in ObjectTable are swapped for the stub.
        if (obj instanceof Remote && !(obj instanceof RemoteStub)) {
            Target target = ObjectTable.getTarget((Remote) obj);
            if (target != null)
                return target.getStub();
        } 
        return obj;
    }

    @Override
    protected void annotateClass(Class<?> cl) throws IOException {
        // The codebase annotation from RMIClassLoader is written as an ordinary object, so the
        // reading side must read one object here to stay aligned.
        writeLocation(RMIClassLoader.getClassAnnotation(cl));
    }

    @Override
    protected void annotateProxyClass(Class<?> cl) throws IOException {
        annotateClass(cl);

    }

    protected void writeLocation(String location) throws IOException {
        writeObject(location);
    }

}
