/*
 * Rebuilds a File from its "V" path string; a missing entry gives null, which File's constructor
 * rejects.
 */
package com.caucho.hessian.io;

import java.io.File;

public class FileDeserializer extends AbstractStringValueDeserializer
{

	public Class<?> getType()
	{
		return File.class;
	}

	@Override
	protected Object create(String value)
	{
		File file = new File(value);
		return file;
	}

}
