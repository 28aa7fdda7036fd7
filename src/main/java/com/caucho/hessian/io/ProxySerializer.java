/*
 * Writes a dynamic proxy as type "P": its interface names followed by Proxy's instance fields,
 * after honouring back-references and the output's replace callback.
 */
package com.caucho.hessian.io;

import com.caucho.hessian.OutputCallBackSerial;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.logging.Logger;

/**
 * Serializing a Proxy object.
 */
public class ProxySerializer extends UnsafeSerializer
{
	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(ProxySerializer.class.getName());

	public ProxySerializer(Class<?> cl)
	{
		// The given class is ignored, so fields are always taken from Proxy itself.
		super(Proxy.class);
	}

	/**
	 * The class definition of "P" lists the instance fields of Proxy (its handler h), the values
	 * writeInstance writes.
	 */
	@Override
	protected void writeDefinition20(Class<?> cl, AbstractHessianOutput out) throws IOException
	{
		out.writeClassFieldLength(1);
		out.writeString("h");
	}

	@Override
	public void writeObject(Object obj, AbstractHessianOutput out) throws IOException
	{
		if (out.addRef(obj)) return;
		OutputCallBackSerial call = CallBackSerializerOutput.getCallBack(out);
		if ((call != null) && call.isReplaceObject())
		{
			Object orig = obj;
			obj = call.replaceObject(obj);
			// A different replacement is written instead, and the original is mapped to its
			// reference so later occurrences point at it.
			if (orig != obj)
			{
				out.writeObject(obj);
				out.replaceRef(obj, orig);
				return;
			}
		}

		if (obj == null)
		{
			out.writeNull();
			return;
		}
		int ref = out.writeObjectBegin("P");

		// A ref of 0 or more means the definition already exists; -1 means write it now and then
		// begin the instance; any other value falls back to writeObject10.
		if (ref >= 0)
		{

			Class<?> cl = obj.getClass();

			Class<?>[] ifaces = cl.getInterfaces();

			out.writeInt(ifaces.length);
			for (Class<?> iface : ifaces)
			{
				out.writeString(iface.getName());
			}
			if (call != null)
			{
				// The callback sees the concrete proxy class before its handler is written.
				call.annotateClass0(cl);
			}
			writeInstance(obj, out);
		} else if (ref == -1)
		{
			writeDefinition20(Proxy.class, out);
			Class<?> cl = obj.getClass();

			Class<?>[] ifaces = cl.getInterfaces();

			out.writeObjectBegin("P");
			out.writeInt(ifaces.length);

			for (Class<?> iface : ifaces)
			{
				out.writeString(iface.getName());
			}

			if (call != null)
			{
				call.annotateClass0(cl);
			}

			writeInstance(obj, out);
		} else
		{
			writeObject10(obj, out);
		}
	}
}
