/*
 * Converts objects to bytes and back with the project's serialization helpers. Deserialization
 * uses the class loader the class factory reports.
 */
package com.telrito.common.nio;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;

import java.io.IOException;

public class CNioSerializer{

	public Object convertToObject(CNioHeader header,byte[] b) throws Exception{
		ClassLoader loader=ClassFactory.getValidClassLoader();
		try{
			Object objRet=ToolBasic.unserialize(b,loader);
			return objRet;
		}catch(Throwable err){
			try{
				return ToolBasic.unserialize(b,loader);
			}catch(Throwable err2){
			}
			throw new Exception("Failed to unserialize remote object with class factory : "+ClassFactory.getFactory(),err);
		}
	}

	public byte[] convertToBytes(Object o) throws Exception{
		try{
			return ToolBasic.serializeEx(o);
		}catch(IOException exp){
			// An IOException is rethrown through the runtime-exception helper instead of as
			// itself.
			ToolUtilities.throwRuntimeException(exp);
			return null;
		}
	}
}
