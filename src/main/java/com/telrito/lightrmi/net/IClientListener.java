package com.telrito.lightrmi.net;

import com.telrito.lightrmi.handler.ConnectionHandler;

import java.rmi.registry.Registry;

public interface IClientListener {

    /**
     * 当连接断开时调用
     *
     * @param handler    该连接的处理器
     * @param registry   断开的客户端注册表
     */
    void disconnected(ConnectionHandler handler, Registry registry);
}
