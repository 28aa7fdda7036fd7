/*
 * Dispatches one decoded remote call on the server side. It finds the target object, looks up the
 * method by its hash and invokes it through reflection. The result or the failure is wrapped in a
 * RemoteReturn that carries the same call ID. Any failure inside the try becomes an error reply
 * instead of propagating to the caller of delegateCall.
 */
package com.telrito.lightrmi.handler;

import com.telrito.lightrmi.call.RemoteCall;
import com.telrito.lightrmi.call.RemoteInstance;
import com.telrito.lightrmi.call.RemoteReturn;
import com.telrito.lightrmi.registry.LocateRegistry;
import com.telrito.lightrmi.server.RmiSystem;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

public class CallHandler {// 最原始调用类
	static final String specChar = "\\\\\\$";// 转义后的$

	/**
	 * 委托调用
	 *  RemoteCall 包含的是包含调用信息的消息对象
	 *  RemoteReturn 包含的是 远端调用返回的结果
	 */
	public RemoteReturn delegateCall(final RemoteCall remoteCall) throws RemoteException,
			SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException {
		RemoteReturn remoteReturn = null;
		try {
			RemoteInstance instance = remoteCall.getRemoteInstance();
			Remote implementator = null;

			/**
			 * remoteInstance的 instanceID为0时为特殊情况,代表获取RMI注册表，
			 * 此时调用目标为本地服务端口上的registry对象。
			 */
			if (instance.getInstanceID() == 0) {
				InetSocketAddress address = RmiSystem.getLocalAddress();
				if (address == null) {
					throw new RemoteException("Server is not avalible");
				}
				implementator = LocateRegistry.getRegistry(address.getPort());
			} else {// 普通对象调用
				implementator = ObjectTable.getImpl(instance);// 获取导出的远程对象
			}
			// A missing target, whether null from the object table or from the registry lookup,
			// gives an error reply rather than a NullPointerException.
			Class<?> callClass = (implementator != null) ? implementator.getClass() : null;
			if (callClass == null) {
				throw new RemoteException(String.format("Object %s is unavaible", instance.toString()));
			}

			long methodID = remoteCall.getMethodIDHash();// 调用的方法的ID
			Method implementationMethod = ServerCache.getMethod(callClass, methodID);
			// getArgs is passed as the reflective argument array, so its length and types must
			// match the method resolved from the hash.
			Object methodReturn = implementationMethod.invoke(implementator, remoteCall.getArgs());

			/**
			 * 校验返回值是否可序列化
			 */
			Class<?> implClazz = implementationMethod.getReturnType();
			// For void methods the result is always null, so only non-void return types are
			// checked; a null result always passes.
			if (!(void.class.isAssignableFrom(implClazz))) {
				if (methodReturn != null && !(methodReturn instanceof Serializable)) {
					throw new RemoteException(methodReturn.getClass().getName() + " is Not Serializable");
				}
			}
			remoteReturn = new RemoteReturn(false, methodReturn, remoteCall.getCallID());
		} catch (InvocationTargetException e) {
			// Unwraps the exception the target method itself threw, so the reply carries that
			// exception and not the reflection wrapper.
			remoteReturn = new RemoteReturn(true, e.getCause(), remoteCall.getCallID());
		} catch (Throwable e) {
			// Catches everything else, including the RemoteExceptions thrown above, so these also
			// return normally as error replies.
			remoteReturn = new RemoteReturn(true, e, remoteCall.getCallID());
		}

		return remoteReturn;
	}
}
