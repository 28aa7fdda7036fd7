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
		super(Proxy.class);
	}

	@Override
	public void writeObject(Object obj, AbstractHessianOutput out) throws IOException
	{
		if (out.addRef(obj)) return;
		OutputCallBackSerial call = out.getObjectOutputCallBack();
		if ((call != null) && call.isReplaceObject())
		{
			Object orig = obj;
			obj = call.replaceObject(obj);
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
				call.annotateClass0(cl);
			}
			writeInstance(obj, out);
		} else if (ref == -1)
		{
			writeDefinition20(out);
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
