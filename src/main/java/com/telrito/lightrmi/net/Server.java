/*
 * Hosts a registry. bind(int) opens a ServerSocket, creates a NameServiceImpl for that port and
 * starts a non-daemon thread that accepts connections. Each accepted socket is wrapped in a
 * ConnectionHandler, and IServerListeners are told when clients connect and disconnect. The
 * Registry methods delegate to nameService, so bind(int) must run before any of them. close()
 * closes the ServerSocket, which makes the accept loop end. unexportObject removes RemoteObject
 * instances from ObjectTable.
 */
package com.telrito.lightrmi.net;

import com.telrito.lightrmi.NameServiceImpl;
import com.telrito.lightrmi.handler.CallHandler;
import com.telrito.lightrmi.handler.ConnectionHandler;
import com.telrito.lightrmi.handler.IConnectionHandlerListener;
import com.telrito.lightrmi.handler.ObjectTable;
import com.telrito.lightrmi.handler.io.DefaultFilter;
import com.telrito.lightrmi.server.RmiSystem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Server implements RegistryLight {

    /**
     * Read by the accept loop on every iteration; set true in bind(int) and false in close().
     */
    boolean enabled;
    ServerSocket serverSocket;
    /**
     * CopyOnWriteArrayList lets the accept thread and handler callbacks iterate while listeners
     * are added or removed from other threads.
     */
    final List<IServerListener> listeners = new CopyOnWriteArrayList<IServerListener>();
    CallHandler callHandler = new CallHandler();

    /**
     * 添加服务器事件监听者
     *
     * @param listener
     */
    public void addServerListener(final IServerListener listener) {
        listeners.add(listener);

    }

    /**
     * Assigned in bind(int) only after the socket binds; null before that.
     */
    Registry nameService;

    /**
     * 产生服务名,并绑定服务
     *
     * @param name
     * @param object
     * @throws RemoteException
     * @throws AlreadyBoundException 当name 已经被绑定则抛出此异常，请改为用rebind
     */
    public void registerName(String name, Remote object) throws RemoteException, AlreadyBoundException {
        // Same as bind(String, Remote): a name that is already taken raises AlreadyBoundException.
        nameService.bind(name, object);
    }

    /**
     * 启动服务
     *
     * @param port
     * @throws IOException
     */
    public void bind(final int port) throws IOException {
        serverSocket = new ServerSocket();
        // A hint giving the relative importance of connection time, latency and bandwidth: here
        // latency 2 ranks first, connection time 1 next and bandwidth 0 last.
        serverSocket.setPerformancePreferences(1, 2, 0);
        enabled = true;
        try {
            // InetSocketAddress(port) binds the wildcard address, and port 0 picks an ephemeral
            // port. On failure the socket is closed before the exception is rethrown, and no name
            // service or thread is created.
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            serverSocket.close();
            throw e;
        }

        // Each Server gets its own name service, keyed to this port.
        nameService = new NameServiceImpl(port);// 创建命名服务

        Thread bindThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop exits when enabled is false or when accept itself fails.
                while (enabled) {
                    Socket acceptSocket = null;
                    try {
                        acceptSocket = serverSocket.accept();
                        acceptSocket.setTcpNoDelay(true);
                        // Registers per-socket properties before the handler exists; they are
                        // removed in connectionClosed or in the catch below.
                        RmiSystem.createCurrentSocketProperty(acceptSocket);

                        // The close callback notifies listeners first and then drops the socket's
                        // RmiSystem entry, mirroring the client side.
                        ConnectionHandler connectHandler = ConnectionHandler.createConnectionHandler(acceptSocket, new DefaultFilter(), new IConnectionHandlerListener() {

                            @Override
                            public void connectionClosed(ConnectionHandler conHandler) {
                                for (IServerListener listener : listeners) {
                                    listener.clientDisconnected(conHandler);
                                }
                                RmiSystem.removeCurrentSocket(conHandler.getSocket());
                            }
                        });
                        for (IServerListener listener : listeners) {
                            listener.clientConnected(connectHandler);
                        }

                    } catch (IOException e) {
                        // A null socket means accept threw, as happens once close() closes the
                        // server socket, so the loop stops. A socket that is already closed needs
                        // no cleanup. Any other accepted socket is closed after the trace is
                        // printed.
                        if (acceptSocket == null) {
                            break; // 服务端Socket已关闭
                        } else if (acceptSocket.isClosed()) {

                        } else {
                            e.printStackTrace();
                            try {
                                acceptSocket.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // Reached only when a socket was accepted, because the null case breaks
                        // out before this line.
                        RmiSystem.removeCurrentSocket(acceptSocket);
                    }
                }
            }
        }, String.format("Bind (%d)", port));
        // As a non-daemon thread, it keeps the JVM running until the server socket closes.
        bindThread.setDaemon(false);
        bindThread.start();
    }

    /**
     * 关闭服务器
     */
    public void close() {
        try {
            // Closing unblocks accept with an IOException, and the loop then exits through its
            // null-socket branch.
            serverSocket.close();
        } catch (IOException e) {
        }
        enabled = false;
    }

    /**
     * 移除此监听者
     *
     * @param listener
     */
    public void removeServerListener(final IServerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Remote lookup(String name) throws RemoteException, NotBoundException, AccessException {
        return nameService.lookup(name);
    }

    @Override
    public void bind(String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException {
        nameService.bind(name, obj);
    }

    @Override
    public void unbind(String name) throws RemoteException, NotBoundException, AccessException {
        nameService.unbind(name);
    }

    @Override
    public void rebind(String name, Remote obj) throws RemoteException, AccessException {
        nameService.rebind(name, obj);
    }

    @Override
    public String[] list() throws RemoteException, AccessException {
        return nameService.list();
    }

    @Override
    public boolean unexportObject(Remote obj) {
        // Only RemoteObject instances are passed to ObjectTable; any other object returns false
        // with no change.
        if (obj instanceof RemoteObject) {
            ObjectTable.unexportObject((RemoteObject) obj);
            return true;
        }
        return false;
    }
}
