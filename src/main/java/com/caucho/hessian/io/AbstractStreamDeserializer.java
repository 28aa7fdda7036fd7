/*
 * Base for deserializers whose whole value sits in one field named "V" and is decoded by the
 * subclass's readStreamValue; both read paths consume and drop every other entry, then pass the
 * value through the input's resolve callback if it asks to resolve.
 */
package com.caucho.hessian.io;

import com.caucho.hessian.InputCallBackSerial;

import java.io.IOException;

public abstract class AbstractStreamDeserializer extends AbstractDeserializer
{

	@Override
	public abstract Class<?> getType();

	/**
	 * Read the object as a map.
	 */

	@Override
	public Object readMap(AbstractHessianInput in) throws IOException, ClassNotFoundException
	{
		Object value = null;
		// The values under other keys are still read so the stream stays aligned for the next key.
		while (!in.isEnd())
		{
			String key = in.readString();
			if (key.equals("V"))
				value = readStreamValue(in);
			else
				in.readObject();
		}
		in.readMapEnd();
		InputCallBackSerial call = in.getInputCallBackSerial();
		if ((call != null) && (call.isResolveObject())) value = call.resolveObject(value);
		return value;
	}

	@Override
	public Object readObject(AbstractHessianInput in, Object[] fields, boolean tail) throws IOException, ClassNotFoundException
	{
		Object value = null;
		FieldDeserial[] fieldObjs = null;
		for (int i = 0; i < fields.length; i++)
		{
			// Each element is cast to a FieldDeserial array; if no field is named "V", the result
			// stays null.
			fieldObjs = (FieldDeserial[]) fields[i];
			for (int j = 0; j < fieldObjs.length; j++)
			{
				if ("V".equals(fieldObjs[j].getFieldName()))
				{
					value = readStreamValue(in);
					InputCallBackSerial call = in.getInputCallBackSerial();
					if ((call != null) && (call.isResolveObject())) value = call.resolveObject(value);
					in.addRef(value);
				} else
					in.readObject();
			}
		}
		return value;
	}

	protected abstract Object readStreamValue(AbstractHessianInput in) throws IOException;
}
