/*
 * Writes a Class as its name under type "c", or as a back-reference if it was already written.
 */
package com.caucho.hessian.io;

import java.io.IOException;

public class ClassSerializer extends AbstractSerializer
{

	@Override
	public void writeObject(Object obj, AbstractHessianOutput out) throws IOException
	{
		Class<?> cl = (Class<?>) obj;

		if (cl == null) out.writeNull();
		else if (out.addRef(obj))
		{
			return;
		} else
		{
			int ref = out.writeObjectBegin("c");
			if (ref < -1)
			{
				out.writeString("N");
				out.writeClassName(cl);
				out.writeMapEnd();
			} else
			{
				// With ref -1, a definition naming one field "N" is written first, and then the
				// instance begins.
				if (ref == -1)
				{
					out.writeInt(1);
					out.writeInt(1);
					out.writeString("N");
					out.writeObjectBegin("c");
				}
				out.writeClassName(cl);
			}

		}
	}
}
