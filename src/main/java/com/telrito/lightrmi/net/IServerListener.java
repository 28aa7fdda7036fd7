package com.telrito.lightrmi.net;

import com.telrito.lightrmi.handler.ConnectionHandler;

public interface IServerListener {

    /**
     * 当客户端连接时调用
     *
     * @param handler    该连接的处理器
     */
    void clientConnected(ConnectionHandler handler);

    /**
     * 当客户端断开时调用
     *
     * @param handler    该连接的处理器
     */
    void clientDisconnected(ConnectionHandler handler);
}
