/*
 * Keeps an in-memory Registry that maps names to Remote objects in a ConcurrentHashMap, and
 * exports itself on the given port through the project's UnicastRemoteObject when constructed.
 * bind and unbind rely on the map's atomic putIfAbsent and remove, so concurrent callers on the
 * same name get exactly one success. rebind overwrites without checks, and list copies the current
 * names.
 */
package com.telrito.lightrmi;

import com.telrito.lightrmi.server.UnicastRemoteObject;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.util.concurrent.ConcurrentHashMap;

public class NameServiceImpl extends RemoteObject implements Registry {
    private static final long serialVersionUID = 6778323013407889416L;

    final ConcurrentHashMap<String, Remote> bindings = new ConcurrentHashMap<>();

    /**
     * @param port
     * @throws RemoteException
     */
    public NameServiceImpl(int port) throws RemoteException {
        UnicastRemoteObject.exportObject(this, port);
    }

    @Override
    public Remote lookup(String name) {
        // ConcurrentHashMap.get throws on a null key, so a null name is answered with null
        // instead.
        if (name == null)
            return null;

        return this.bindings.get(name);
    }

    @Override
    public void bind(String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException {
        // A null object is refused here. A null name would make putIfAbsent throw
        // NullPointerException.
        if (obj == null)
            throw new AccessException("name to Null");
        // When two binds race for one name, only one stores its object. The other gets
        // AlreadyBoundException, and the existing binding is kept.
        Remote v2 = this.bindings.putIfAbsent(name, obj);
        if (v2 != null) {
            throw new AlreadyBoundException(name);
        }
    }

    @Override
    public void unbind(String name) throws RemoteException, NotBoundException, AccessException {
        Remote obj = this.bindings.remove(name);
        if (obj == null) {
            throw new NotBoundException(name);
        }
    }

    @Override
    public void rebind(String name, Remote obj) throws RemoteException, AccessException {
        // Replaces any earlier binding silently. A null name or object makes put throw
        // NullPointerException.
        this.bindings.put(name, obj);
    }

    @Override
    public String[] list() throws RemoteException, AccessException {
        // The array is sized from the current count; toArray allocates a fresh one if the key set
        // has grown in the meantime.
        String[] s = new String[this.bindings.size()];
        s = this.bindings.keySet().toArray(s);
        return s;
    }

}
