/*
 * Client-side invocation handler for dynamic proxies of remote interfaces. Object methods are
 * answered locally. Other calls first try an object exported in this JVM through ObjectTable.
 * Otherwise they go over a ConnectionHandler, either one attached through set or one taken from
 * the registry client for host and the instance's port. While the call runs, that connection is
 * put in RmiSystem's thread-local if none is set. Only host and the instance identity are
 * serialized, and a deserialized proxy has no handler.
 */
package com.telrito.lightrmi.handler;

import com.telrito.lightrmi.call.RemoteInstance;
import com.telrito.lightrmi.net.Client;
import com.telrito.lightrmi.registry.LocateRegistry;
import com.telrito.lightrmi.server.RmiSystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.UnexpectedException;

public class CallProxy implements InvocationHandler, Serializable {
	private static final long serialVersionUID = 8663968014027378461L;

	/**
	 * True only while a ConnectionHandler is attached through set(ConnectionHandler); host is then
	 * empty.
	 */
	private transient boolean isHandler = false;

	transient RemoteInstance ObjID;
	
	transient ConnectionHandler handler = null;
	
	/** 主机 */
	private transient String host;
	
	void setRemoteInstance(RemoteInstance objID) {
		 ObjID=objID;
	}
	public RemoteInstance getRemoteInstance() {
		return ObjID;
	}
	
	public boolean isUnAvaible() {
		// Unavailable means no attached handler and no host, as with a proxy built with a null
		// host, whose host becomes empty.
		return ( !isHandler ) && "".equals(host);
	}
	
	public boolean isHandler() {
		return isHandler;
	}
	
	public String getHost() {
		return host;
	}
	
	public CallProxy(RemoteInstance objID) {
		this(objID, null);
	}
	
	/**
	 * 代理构造函数
	 * @param objID
	 * @param host
	 */
	public CallProxy(RemoteInstance objID, String host) {
		if (host == null)
			host = "";
		this.host = host;
		this.handler = null;
		this.ObjID = objID;
		this.isHandler = false;
	}
	public void set(ConnectionHandler handler) {
		// set(ConnectionHandler) toggles: a second call detaches the handler instead of replacing
		// it, and either way host is cleared.
		host = "";
		if (isHandler) {
			this.handler = null;
			this.isHandler = false;
		}else {
			this.handler = handler;
			this.isHandler = true;
		}
	}
	public void set(String serverHost, int port) {
		// Only a proxy with neither handler nor host accepts a new host; the port argument is not
		// stored.
		if (this.isUnAvaible()) {
			host=serverHost;
			this.isHandler = false;
			this.handler = null;
		}
	}
	/**
	 * 处理远程调用
	 * @param proxy 调用方法的代理对象
	 * @param method 调用方法的信息
	 * @param args 调用的参数信息
	 */
	@Override
	public	Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			return invokeObjectMethod(proxy, method, args);// 本地方法
		} else {// remote远程接口方法
			return invokeRemoteMethod(proxy,method,args);
		}
	}
	/**
	 * 代理方法
	 * @param proxy 被代理对象 
	 * @param method 被调用的方法
	 * @param args 方法的参数
	 * @return
	 * @throws Throwable
	 */
	public Object invokeRemoteMethod(final Object proxy, Method method,
									 final Object[] args) throws Throwable {
		
		/** 
		 * 检查是否被代理对象是一个远程对象
		 */
		if (!(proxy instanceof Remote)) {
			throw new IllegalArgumentException("proxy not Remote instance");
		}
		Object rval = null;
		// Reads the handler of the proxy passed in rather than this one, so the instance ID comes
		// from that proxy's own handler.
		CallProxy cP = ((CallProxy) Proxy.getInvocationHandler((Proxy) proxy));
		RemoteInstance remoteInstance = cP.getRemoteInstance();

		/** 根据ObjID得到对象 */
		Remote obj = ObjectTable.getImpl(remoteInstance);
		// When the instance is exported in this JVM, the call goes straight to the implementation
		// without serialization or a network hop.
		if (obj != null) {
			try {
				return method.invoke(obj, args);
			} catch (InvocationTargetException ite) {
				throw ite.getCause();
			}
		}

		ConnectionHandler currentConnection;
		if (handler == null) {
			Client r = (Client) LocateRegistry.getRegistry(host,
					remoteInstance.getPort());
			currentConnection = r.getConnectionHandler();
		} else
			currentConnection = handler;

		// 添加到ThreadLocal
		ConnectionHandler c = RmiSystem.getCurrentConnetion();
		// Kept in c so the finally block clears the thread-local only if this call set it, which
		// leaves an outer call's connection in place.
		if (c == null)
			RmiSystem.setCurrentConnetion(currentConnection);

		try {
			rval = currentConnection.remoteInvocation(proxy, method, args);// 远程调用
		} catch (Exception e) {
			// Checked exceptions that the interface method does not declare are wrapped in
			// UnexpectedException; runtime exceptions pass through unchanged.
			if (!(e instanceof RuntimeException)) {
				Class<?> cl = proxy.getClass();
				try {// 从代理类上重新获取方法
					// Looks the method up on the proxy class, so the declared exception list is
					// the one the caller sees.
					method = cl.getMethod(method.getName(),
							method.getParameterTypes());
				} catch (NoSuchMethodException nsme) {
					throw (IllegalArgumentException) new IllegalArgumentException()
							.initCause(nsme);
				}
				Class<?> thrownType = e.getClass();// 被抛出异常的类
				for (Class<?> declaredType : method.getExceptionTypes()) {
					if (declaredType.isAssignableFrom(thrownType))
						throw e;
				}
				e = new UnexpectedException("unexpected exception", e);
			}
			throw e;
		} finally {
			if (c == null)
				RmiSystem.unsetCurrentConnetion();// 取消线程链接
		}
		return rval;
	}

	private Object invokeObjectMethod(Object proxy, Method method,
			Object[] args) {
		String name = method.getName();
		if (name.equals("hashCode")) {
			return hashCode();
		} else if (name.equals("equals")) {
			Object obj = args[0];
			// Two proxies are equal when they are the same object or their handlers are equal;
			// CallProxy does not override equals, so the handlers must be the same instance.
			return (proxy == obj) || (obj != null
					&& Proxy.isProxyClass(obj.getClass()) && this
						.equals(Proxy.getInvocationHandler(obj)));
		} else if (name.equals("toString")) {
			return proxyToString(proxy);
		} else {
			throw new IllegalArgumentException("unexpected Object method: "
					+ method);
		}
	}

	private String proxyToString(Object proxy) {
		Class<?>[] interfaces = proxy.getClass().getInterfaces();

		if (interfaces.length == 0) {
			return "Proxy[" + this + "]";
		}

		String iface = interfaces[0].getName();
		// Skips java.rmi.Remote when it is listed first, so a proxy for com.x.Hello shows as
		// Proxy[Hello,...].
		if (iface.equals("java.rmi.Remote") && interfaces.length > 1) {
			iface = interfaces[1].getName();
		}
		int dot = iface.lastIndexOf('.');
		if (dot >= 0) {
			iface = iface.substring(dot + 1);
		}
		return "Proxy[" + iface + "," + this + "]";
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		s.writeUTF(this.host);
		s.writeBoolean(this.isHandler);
		ObjID.writeObject(s);
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();
		this.host = s.readUTF();
		// The written handler flag is read and discarded, so a deserialized proxy always starts
		// without a handler and, if its host is empty, reports itself unavailable.
		s.readBoolean();
		this.isHandler = false;
		ObjID = RemoteInstance.readObject(s);
	}
}
