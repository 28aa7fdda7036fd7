package com.caucho.hessian.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import sun.reflect.ReflectionFactory;

/**
 * for Reflection tools
 */

public class ClassTools
{

	private static final ReflectionFactory reflFactory = ReflectionFactory.getReflectionFactory();
	public static final Class<?>[] NULL_ARGS = new Class<?>[0];

	/**
	 * Returns the non-static private method with given signature declared by
	 * the given class, or null if no match found. Access checks are disabled
	 * on the returned method (if any).
	 */
	public static Method getPrivateMethod(Class<?> cl, String name, Class<?>[] argTypes, Class<?> returnType)
	{
		try
		{
			Method meth = cl.getDeclaredMethod(name, argTypes);
			meth.setAccessible(true);
			int mods = meth.getModifiers();
			return ((meth.getReturnType() == returnType) && ((mods & Modifier.STATIC) == 0) && ((mods & Modifier.PRIVATE) != 0)) ? meth : null;
		} catch (NoSuchMethodException ex)
		{
			return null;
		}
	}

	/**
	 * Returns a serialization constructor for the given class built from its
	 * declared constructor with the given argument types, or null if no such
	 * constructor exists. Access checks are disabled on the returned
	 * constructor (if any).
	 */
	@SuppressWarnings("unchecked")
	public static <T> Constructor<T> getConstructor(Class<T> cl, Class<?>[] argTypes)
	{
		try
		{
			Constructor<T> cons = cl.getDeclaredConstructor(argTypes);
			cons = (Constructor<T>) reflFactory.newConstructorForSerialization(cl, cons);
			cons.setAccessible(true);
			return cons;
		} catch (NoSuchMethodException ex)
		{
			return null;
		}
	}

	public static Method getDeclaredMethod(Class<?> cl, String name, Class<?>[] argTypes, Class<?> returnType)
	{
		while (cl != null)
		{
			Method meth = getDeclaredMethod0(cl, name, argTypes, returnType);
			if (meth != null) return meth;
			cl = cl.getSuperclass();
		}
		return null;
	}

	/**
	 * Returns the method with given signature and return type declared by the
	 * given class, or null if no match found. Access checks are disabled on
	 * the returned method (if any).
	 */
	public static Method getDeclaredMethod0(Class<?> cl, String name, Class<?>[] argTypes, Class<?> returnType)
	{
		try
		{
			Method meth = cl.getDeclaredMethod(name, argTypes);
			meth.setAccessible(true);
			return meth.getReturnType() == returnType ? meth : null;
		} catch (NoSuchMethodException ex)
		{
			return null;
		}
	}

	/**
	 * Returns the method with given signature declared by the given class
	 * whose return type differs from the given one, or null if no match found.
	 * Access checks are disabled on the returned method (if any).
	 */
	public static Method getDeclaredMethodWithourRetuen0(Class<?> cl, String name, Class<?>[] argTypes, Class<?> returnType)
	{
		try
		{
			Method meth = cl.getDeclaredMethod(name, argTypes);
			meth.setAccessible(true);
			return meth.getReturnType() != returnType ? meth : null;
		} catch (NoSuchMethodException ex)
		{
			return null;
		}
	}

	/**
	 * Returns non-static private writeObject method for the given class, or
	 * null if none found. Access checks are disabled on the returned method (if
	 * any).
	 */
	public static Method getWriteObject(Class<?> cl)
	{
		while (cl != null)
		{
			Method writeObjectMethod = getPrivateMethod(cl, "writeObject", new Class[] { ObjectOutputStream.class }, Void.TYPE);
			if (writeObjectMethod != null) return writeObjectMethod;
			cl = cl.getSuperclass();
		}
		return null;
	}

	/**
	 * Returns the method with given signature and return type found in the
	 * given class or its superclasses, or null if none found.
	 */
	public static Method getStaticDeclaredMethod(Class<?> cl, String name, Class<?>[] argTypes, Class<?> returnType)
	{
		while (cl != null)
		{
			Method method = getStaticPublicDeclaredMethod(cl, name, argTypes, returnType);
			if (method != null) return method;
			cl = cl.getSuperclass();
		}
		return null;
	}

	public static Method getStaticPublicDeclaredMethod(Class<?> cl, String name, Class<?>[] argTypes, Class<?> returnType)
	{
		Method meth = getDeclaredMethod0(cl, name, argTypes, returnType);
		if (meth == null) return null;
		int mods = meth.getModifiers();
		if (((mods & Modifier.STATIC) != 0) || meth.getReturnType() == returnType)
		{

			if ((mods & Modifier.PUBLIC) != 0) { return meth; }
			meth.setAccessible(true);
			return meth;

		}

		return null;
	}

	public static Method getPublicDeclaredMethod(Class<?> cl, String name, Class<?>[] argTypes, Class<?> returnType)
	{
		Method meth = getDeclaredMethod0(cl, name, argTypes, returnType);
		if (meth == null) return null;
		int mods = meth.getModifiers();
		return ((meth.getReturnType() == returnType) && ((mods & Modifier.STATIC) == 0) && ((mods & Modifier.PUBLIC) != 0)) ? meth : null;
	}

	/**
	 * Returns non-static private readObject method for the given class, or null
	 * if none found. Access checks are disabled on the returned method (if
	 * any).
	 */
	public static Method getReadObject(Class<?> cl)
	{
		while (cl != null)
		{
			Method readObjectMethod = getPrivateMethod(cl, "readObject", new Class[] { ObjectInputStream.class }, Void.TYPE);
			if (readObjectMethod != null) return readObjectMethod;
			cl = cl.getSuperclass();
		}
		return null;
	}

	/**
	 * Returns true if cl implements Serializable interface, false otherwise.
	 */
	public static boolean isSerializable(Class<?> cl)
	{
		return Serializable.class.isAssignableFrom(cl);
	}

	/**
	 * Returns true if cl represents an externalizable class, false otherwise.
	 */
	public static boolean isExternalizable(Class<?> cl)
	{
		return (Externalizable.class.isAssignableFrom(cl) && !Proxy.isProxyClass(cl));
	}

	/**
	 * Rethrows the argument if it is a RuntimeException or Error; otherwise
	 * wraps it in an IOException and throws the new exception.
	 */
	public static void throwMiscException(Throwable th) throws IOException
	{
		if (th instanceof RuntimeException)
		{
			throw (RuntimeException) th;
		} else if (th instanceof Error)
		{
			throw (Error) th;
		} else
		{
			IOException ex = new IOException("unexpected exception type");
			ex.initCause(th);
			throw ex;
		}
	}

}
