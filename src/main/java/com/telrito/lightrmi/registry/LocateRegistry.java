/*
 * Singleton that caches registries by address. createRegistry starts a Server, records it by port
 * in portData and under every local address in hostServerToRegistry. getRegistry returns a
 * matching local Server if one exists; otherwise it reuses or opens a Client, which stays cached
 * until its connection drops and disconnected removes it. Both HashMaps are accessed only while
 * synchronized on the singleton.
 */
package com.telrito.lightrmi.registry;

import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.lightrmi.handler.ConnectionHandler;
import com.telrito.lightrmi.handler.ObjectTable;
import com.telrito.lightrmi.net.Client;
import com.telrito.lightrmi.net.IClientListener;
import com.telrito.lightrmi.net.RegistryLight;
import com.telrito.lightrmi.net.Server;
import com.telrito.lightrmi.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LocateRegistry implements IClientListener {

    /**
     * volatile so that getRegistry, reading it without the lock, sees true once createRegistry has
     * finished; until then the server map is skipped.
     */
    volatile boolean isServer = false;
    /**
     * Local address and port mapped to a Server; filled in by createRegistry.
     */
    HashMap<InetSocketAddress, RegistryLight> hostServerToRegistry = new HashMap();

    // Port => service
    @SuppressWarnings("unchecked")
    static LVConcurrentHashMap<Integer, Registry> portData = new LVConcurrentHashMap();

    /**
     * One Client per remote address and port; entries are removed by disconnected.
     */
    HashMap<InetSocketAddress, RegistryLight> clientServerToRegistry = new HashMap();

    static LocateRegistry instance = new LocateRegistry();

    static LocateRegistry getInstance() {
        return instance;
    }

    private LocateRegistry() {

    }

    public static Registry getRegistry() throws RemoteException {
        // Uses the loopback address on port 1099.
        return getRegistry(null, 1099);
    }

    public static int getListenPort() {
        // Returns the first port in portData's key order, or 0 if no server was created; with
        // several servers, which port comes first depends on the map.
        for (Integer i : portData.keySet()) {
            return i;
        }
        return 0;
    }

    public static Registry getRegistry(String host, int port) throws RemoteException {
        // A port of 0 or below becomes 1099.
        if (port <= 0) {
            port = 1099;
        }
        LocateRegistry instance = getInstance();
        InetSocketAddress hostInfo;
        if (host == null || host.length() == 0 || host.equalsIgnoreCase("localhost"))
            hostInfo = new InetSocketAddress("127.0.0.1", port);
        else hostInfo = new InetSocketAddress(host, port);
        // A local server bound to this exact address is returned directly, without opening a
        // socket.
        if (instance.isServer) {
            Registry r;
            synchronized (instance) {
                r = instance.hostServerToRegistry.get(hostInfo);
            }
            if (r != null) return r;
        }

        try {
            // Connecting inside the lock stops two threads from opening Clients for the same
            // address, but other lookups wait until the connection is made.
            synchronized (instance) {
                Client c = (Client) instance.clientServerToRegistry.get(hostInfo);
                if (c != null) return c;
                // The original host is passed; a null host makes Socket connect to the loopback
                // address.
                c = new Client(host, port);
                // Registered so that the cache entry is removed when this connection closes.
                c.addClientListener(instance);
                instance.clientServerToRegistry.put(hostInfo, c);
                return c;
            }
        } catch (Exception e) {
            // Any failure, including an interruption while the handler is created, is wrapped in
            // RemoteException.
            throw new java.rmi.RemoteException("can't connect Server", e);
        }
    }

    public static Registry createRegistry() throws RemoteException {
        return createRegistry(1099);
    }

    public static Registry createRegistry(int port) throws RemoteException {
        Server server = new Server();
        List<InetAddress> ips = null;
        try {
            ips = Util.getLocalAllAddresss();
            // portData is updated only after the port has bound successfully.
            server.bind(port);
            portData.put(port, server);
        } catch (IOException e) {
            throw new java.rmi.RemoteException("can't start Server", e);
        }
        ObjectTable.setListenerPort(port);
        LocateRegistry instance = getInstance();
        synchronized (instance) {
            // One entry per local address, so getRegistry with any of them resolves to this
            // server.
            for (InetAddress ip : ips) {
                instance.hostServerToRegistry.put(new InetSocketAddress(ip, port), server);
            }
        }
        instance.isServer = true;
        return server;
    }

    public static Registry getRegistry(int port) throws RemoteException {
        // Returns null if no server was created on that port; remote registries are never returned
        // here.
        return portData.get(port);
    }

    @Override
    public void disconnected(ConnectionHandler handler, Registry r) {
        synchronized (instance) {
            Iterator<Map.Entry<InetSocketAddress, RegistryLight>> it = clientServerToRegistry.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<InetSocketAddress, RegistryLight> entry = it.next();
                if (entry.getValue() == r)
                    it.remove();
            }
        }
    }

    public static boolean unexportObject(Remote obj) {
        List<RegistryLight> servers;
        synchronized (getInstance()) {
            // The servers are copied under the lock and called outside it. A server listed under
            // several addresses is called once per address, and the result is true either way.
            servers = new ArrayList<RegistryLight>(getInstance().hostServerToRegistry.values());
        }
        for (RegistryLight server : servers) {
            server.unexportObject(obj);
        }
        return true;
    }

}
