/*
 * Connects to a remote registry over one TCP socket and presents it as a Registry. The constructor
 * opens the socket, registers it with RmiSystem, wraps it in a ConnectionHandler and builds a
 * dynamic proxy that sends Registry calls over that connection. lookup and list go through the
 * proxy, while bind, unbind and rebind throw RemoteException. When the handler reports the
 * connection closed, each registered IClientListener is told, with this client passed as the
 * registry.
 */
package com.telrito.lightrmi.net;

import com.telrito.lightrmi.call.RemoteInstance;
import com.telrito.lightrmi.handler.CallProxy;
import com.telrito.lightrmi.handler.ConnectionHandler;
import com.telrito.lightrmi.handler.IConnectionHandlerListener;
import com.telrito.lightrmi.handler.io.DefaultFilter;
import com.telrito.lightrmi.server.RmiSystem;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.LinkedList;
import java.util.List;

public class Client implements RegistryLight {

    /**
     * Created once in the constructor, before setCompress is called, so it is never null in a
     * constructed client.
     */
    final private ConnectionHandler connectionHandler;

    /**
     * 获取该连接的处理器
     *
     * @return 连接处理器
     */
    public ConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    private Socket socket;

    /**
     * Called by the handler when the connection ends; it notifies listeners first and then removes
     * the RmiSystem entry that the constructor created.
     */
    private final IConnectionHandlerListener connectionHandlerListener = new IConnectionHandlerListener() {
        @Override
        public void connectionClosed(ConnectionHandler handler) {
            for (IClientListener listener : listeners) {
                listener.disconnected(handler, Client.this);
            }
            RmiSystem.removeCurrentSocket(handler.getSocket());
        }
    };
    /**
     * LocateRegistry adds itself here so that a dropped connection clears its cached Client.
     */
    final List<IClientListener> listeners = new LinkedList<IClientListener>();

    /**
     * 创建一个客户端连接到指定的 服务器
     *
     * @param address 服务器IP地址
     * @param port    监听端口
     * @throws IOException          连接失败
     * @throws InterruptedException 创建连接处理器时被中断
     */
    public Client(final String address, final int port) throws IOException, InterruptedException {
        // The Socket constructor connects right away; if it fails, IOException leaves before the
        // try, so there is nothing to undo.
        socket = new Socket(address, port);
        // Set to true only after the last step; if any earlier step throws (for example an
        // interrupted handler creation), the finally block closes the socket and removes its
        // RmiSystem entry.
        boolean created = false;
        try {
            // Turns off Nagle's algorithm so small call messages are sent without waiting to be
            // batched.
            socket.setTcpNoDelay(true);
            RmiSystem.createCurrentSocketProperty(socket);
            connectionHandler = ConnectionHandler.createConnectionHandler(socket, new DefaultFilter(), connectionHandlerListener);
            System.out.println(connectionHandler.toString());
            //处理压缩
            final boolean c = Boolean.valueOf(System.getProperty("java.rmi.compress"));
            setCompress(c);
            // The proxy targets this address and port with the Registry interface name and object
            // id 0L.
            service = (Registry) getGlobal(Registry.class, address, port);
            created = true;
        } finally {
            if (!created) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                RmiSystem.removeCurrentSocket(socket);
            }
        }
    }

    /**
     * Assigned in the constructor; lookup and list depend on it.
     */
    private Registry service;

    public void addClientListener(final IClientListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the RmiSystem entry directly, as the constructor's failure path does.
     */
    public void close() throws IOException {
        socket.close();
        RmiSystem.removeCurrentSocket(socket);
    }

    @SuppressWarnings("unchecked")
    Remote getGlobal(final Class<? extends Remote> clazz, String address, int port) {
        return (Remote) Proxy.newProxyInstance(clazz.getClassLoader(),
                new Class[]{clazz}, new CallProxy(new RemoteInstance(address, port, clazz.getName(), 0L), address));
    }

    public void removeClientListener(final IClientListener listener) {
        listeners.remove(listener);
    }

    /**
     * 获取与服务器连接的Socket
     *
     * @return Socket
     */
    public Socket getSocket() {
        return socket;
    }

    @Override
    public Remote lookup(String name) throws RemoteException, NotBoundException {
        // Goes through the proxy, so the name is resolved by the remote registry.
        return service.lookup(name);
    }

    @Override
    public void bind(String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException {
        // A client cannot change the remote registry through this class.
        throw new RemoteException("Not Supported Now");
    }

    @Override
    public void unbind(String name) throws RemoteException, NotBoundException, AccessException {
        throw new RemoteException("Not Supported Now");
    }

    @Override
    public void rebind(String name, Remote obj) throws RemoteException, AccessException {
        throw new RemoteException("Not Supported Now");
    }

    @Override
    public String[] list() throws RemoteException, AccessException {
        return service.list();
    }

    /**
     * 设置传输是否压缩
     *
     * @param compress true启用压缩, 否则禁用
     * @throws RemoteException 设置失败
     */
    public void setCompress(boolean compress) throws RemoteException {
        // The constructor calls this with the value of the java.rmi.compress system property.
        this.connectionHandler.setCompress(compress);
    }

    @Override
    public boolean unexportObject(Remote Obj) {
        // Returns false for every object, without any side effect.
        return false;
    }

}
