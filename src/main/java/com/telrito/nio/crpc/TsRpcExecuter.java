/*
 * Runs a TsRequest by reflectively calling a static method on a class loaded by name, with the
 * request's context bound to the calling thread for the call.
 */
package com.telrito.nio.crpc;

import com.telrito.common.util.javac.ClassFactory;

import java.lang.reflect.Method;

/**
 * Executes a {@link TsRequest} through the Tiny Service provider.
 *
 */
public class TsRpcExecuter
{
	protected static Method _exeMethod= null;


	/**
	 * The resolved Method is cached; a failed lookup is not cached, so the next call tries again.
	 */
	public static synchronized Method getExecuteMethod()
	{
		if(_exeMethod==null) try
		{
			Class tsClass= ClassFactory.loadClass("tiny.service.cmn.member.TsProvider");
			_exeMethod= tsClass.getDeclaredMethod("__executeRpcRequest",CRpcRequest.class);
			_exeMethod.setAccessible(true);
		}
		catch(Throwable err)
		{
			throw new RuntimeException("Failed to load Tiny Service Provider",err);
		}
		return _exeMethod;
	}


	/**
	 * Call __executeRpcRequest in TsProvider via reflection.
	 */
	public static Object executeRequest(TsRequest req) throws Exception
	{
		CRpcAdapter.setThreadContext(req.getContext());
		try
		{
			// The null receiver requires a static method, and exceptions from it arrive wrapped in
			// InvocationTargetException.
			return getExecuteMethod().invoke(null,req);
		}
		finally
		{
			// Cleared even on failure so the context does not leak into the thread's next task.
			CRpcAdapter.clearThreadContext();
		}
	}

}
