/*
 * Callback that receives the ConnectionHandler whose connection has been closed.
 */
package com.telrito.lightrmi.handler;

/**
 * 远程调用的链接监听器
 */
public interface IConnectionHandlerListener {//用于监听远程调用的链接是否有错误产生
	void connectionClosed(ConnectionHandler connectionHandler);
}
