package com.caucho.hessian.test;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Fixture of TestSerialize: the serializable handler behind its proxies, answering every call
 * with its own Test2Impl.
 */
public class Test2Handler implements InvocationHandler, Serializable {
	private static final long serialVersionUID = -4518440377785716613L;

	final Test2Impl target = new Test2Impl();

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return method.invoke(target, args);
	}
}
