/*
 * Base for deserializers that rebuild an object from one string field "V" through the subclass's
 * create; map and field-list reads both skip other entries, resolve the result through the input's
 * callback and register it as a reference.
 */
package com.caucho.hessian.io;

import com.caucho.hessian.InputCallBackSerial;

import java.io.IOException;

public abstract class AbstractStringValueDeserializer extends AbstractDeserializer
{

	abstract protected Object create(String value) throws IOException;

	/**
	 * Read the object as a map.
	 */

	@Override
	public Object readMap(AbstractHessianInput in) throws IOException, ClassNotFoundException
	{
		String value = null;
		while (!in.isEnd())
		{
			String key = in.readString();
			if (key.equals("V"))
				value = in.readString();
			else
				in.readObject();
		}
		in.readMapEnd();
		// create runs even when no "V" entry appeared, so subclasses receive null in that case.
		Object object = create(value);
		InputCallBackSerial call = in.getInputCallBackSerial();
		if ((call != null) && (call.isResolveObject())) object = call.resolveObject(object);
		in.addRef(object);
		return object;
	}

	@Override
	public Object readObject(AbstractHessianInput in, Object[] fields, boolean tail) throws IOException, ClassNotFoundException
	{
		String value = null;
		FieldDeserial[] fieldObjs = null;
		for (int i = 0; i < fields.length; i++)
		{
			fieldObjs = (FieldDeserial[]) fields[i];
			for (int j = 0; j < fieldObjs.length; j++)
			{
				if ("V".equals(fieldObjs[j].getFieldName()))
				{

					value = in.readString();
				} else
				{
					in.readObject();
				}
			}
		}
		Object object = create(value);
		InputCallBackSerial call = in.getInputCallBackSerial();
		if ((call != null) && (call.isResolveObject())) object = call.resolveObject(object);
		// The resolved object is registered rather than the raw one, so later back-references
		// return what the callback chose.
		in.addRef(object);
		return object;
	}
}
