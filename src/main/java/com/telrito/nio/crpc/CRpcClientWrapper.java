/*
 * Holds a lazily opened RPC proxy of type T for a URI: the first getIntf opens it through the
 * subclass's adapter. Any connection error resets it to null, and the next getIntf reopens it.
 * getIntf, setLocalImplement and both resetIntf methods change the proxy under _lockIntf. On each
 * getIntf, a proxy implementing Pingable is queued into one static lazy pool, which pings queued
 * wrappers in batches; a failed ping resets that wrapper.
 */
package com.telrito.nio.crpc;

import cmn.util.AutoLock;
import cmn.util.Nulls;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CRpcClientWrapper<T> {
	protected ReentrantLock _lockIntf = new ReentrantLock();
	protected T _intf;
	Class _intfClass;

	public abstract CRpcAdapter getAdapter();

	/**
	 * Leaves the URI and interface class unset, so init must be called before getIntf, getHost or
	 * getPort.
	 */
	protected CRpcClientWrapper() {
	}

	public CRpcClientWrapper(Class<T> intfClass) {
		_intfClass = intfClass;
	}

	public CRpcClientWrapper(Class<T> intfClass, String host, int port) {
		this(intfClass, CWsUtil.buildURI(host, port));
	}

	public CRpcClientWrapper(Class<T> intfClass, URI uri) {
		this(intfClass);
		_uri = uri;
	}

	public String getHost() {
		return _uri.getHost();
	}

	public int getPort() {
		return _uri.getPort();
	}

	public CRpcClientWrapper<T> init(String host, int port) {
		return init(CWsUtil.buildURI(host, port));
	}

	URI _uri;

	public CRpcClientWrapper<T> init(URI uri) {
		_uri = uri;
		return this;
	}

	public URI getUri() {
		return _uri;
	}

	public long getConnTimeout() {
		return CRpcUtil.getConnectTimeoutMs();
	}

	public T getIntf() {
		return getIntf(true);
	}

	/**
	 * <pre>
	 * 允许使用本地实现替代远程调用
	 * 
	 * @param impl
	 */
	public void setLocalImplement(T impl) {
		// A local implementation is returned by getIntf like a proxy, but any resetIntf or
		// connection error discards it, and the next getIntf opens the remote service instead.
		_lockIntf.lock();
		try {
			_intf = impl;
		} finally {
			_lockIntf.unlock();
		}
	}

	public static LazyPool<CRpcClientWrapper> _lazyPing = new LazyPool<CRpcClientWrapper>(500) {
		@Override
		public void handle(List<CRpcClientWrapper> objects) {
			// The set removes wrappers queued more than once, and each ping's failure is printed
			// without stopping the rest of the batch.
			Set<CRpcClientWrapper> set = new HashSet<>(Nulls.get(objects));
			for (CRpcClientWrapper wrp : set) {
				try {
					wrp.ping();
				} catch (Throwable err) {
					wrp.printError(err);
				}
			}
		}
	};

	public static void pingLater(CRpcClientWrapper wrp) {
		_lazyPing.addUnexist(wrp);
	}

	public void ping() throws RemoteException {
		// _intf is read once without the lock, so a concurrent reset cannot change which proxy
		// this call pings.
		Object intf = _intf;
		if (intf != null && intf instanceof Pingable) {
			try {
				((Pingable) intf).ping();
			} catch (Throwable err) {
				// The proxy is reset before rethrowing, so the next getIntf reconnects.
				// RemoteException passes through unchanged, and other errors are wrapped in one.
				handleConnectionError(err);
				if (err instanceof RemoteException) {
					throw err;
				}
				throw new RemoteException("Failed to ping", err);
			}
		}
	}

	public T _getIntf() {
		return _intf;
	}

	public T getIntf(boolean retry) {
		_lockIntf.lock();
		try {
			// Every access to a pingable proxy schedules a background ping, so a dead connection
			// is found and reset between calls.
			if (_intf != null && _intf instanceof Pingable) {
				pingLater(this);
			}
			if (_intf == null) {
				try {
					// The error handler links connection errors on the new proxy back to
					// handleConnectionError, which resets this wrapper.
					_intf = (T) getAdapter().openService(CmnUtil.assertNotNull(getUri(), "There isn't valid URI for connection"), _intfClass, getConnTimeout(),
							new CRpcErrorHandler() {

								@Override
								public Object handleError(Throwable err) throws Exception {
									return handleConnectionError(err);
								}
							});
					// Runs only when a new proxy was just opened, still under _lockIntf.
					OnConnected(_intf);
				} catch (Exception exp) {
					// The checked exception is rethrown as a runtime exception, and _intf stays
					// null, so the next call tries to connect again.
					ToolUtilities.throwRuntimeException(exp);
				}
			}
			return _intf;
		} finally {
			_lockIntf.unlock();
		}
	}

	/**
	 * <pre>
	 * 连接本身的异常处理器, 用于处理连接过程异常,特别是断开连接
	 *
	 * 如果是CRpc连接一般使用NIO层的handler: {@link CWsClient.handleDecodePayloadError(io.netty.channel.ChannelHandlerContext, CNioHeader,
	 * Throwable)}
	 * 
	 * @param err
	 * @return
	 */
	public Object handleConnectionError(Throwable err) {
		// Always returns null after clearing the proxy.
		resetIntf();
		return null;
	}

	public void shutdown() {
		_intf = null;// 设为NULL就会重连
	}

	protected void OnConnected(T newIntf) {

	}

	public void resetIntf() {
		try (AutoLock autoLock = AutoLock.lock(_lockIntf);) {
			_intf = null;
		}
	}

	public void resetIntf(URI newUri) {
		try (AutoLock autoLock = AutoLock.lock(_lockIntf);) {
			// The URI and the proxy are changed together under the lock, so the next getIntf opens
			// to the new URI.
			_intf = null;
			_uri = newUri;
		}
	}

	public void printError(Object o) {
		// Throwables get a stack trace first; every object is then printed with println.
		if (o instanceof Throwable) {
			((Throwable) o).printStackTrace();
		}
		System.err.println(o);
	}

}
