/*
 * Carries a callback failure across the wire as stack text and, where possible, as a serialized
 * copy of the original Throwable, so that the receiving side can rethrow the real cause.
 */
package com.telrito.nio.crpc;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.ms.tool.CmnUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * An implement of [Throwable wrapper]
 *
 */

public class CallbackExecutionException extends Exception
{
	private static final long serialVersionUID= 4195578509348425808L;

	String causeSummary;
	/**
	 * Set only when the stack is not compressed and the error serialized without failing.
	 */
	byte[] causeBin;


	public CallbackExecutionException(String msg)
	{
		super(msg);
	}


	public CallbackExecutionException(String msg,Throwable error,boolean compressStack)
	{
		super(msg);
		setBinaryCause(error,compressStack);
	}


	public static CallbackExecutionException wrapInvokeException(String callbackService,String function,Throwable invokError)
	{
		// Stores the exception thrown by the invoked method rather than its reflection wrapper.
		if(invokError instanceof InvocationTargetException) invokError= ((InvocationTargetException)invokError).getCause();
		return new CallbackExecutionException("Failed to execute callback function ["+callbackService+"::"+function+"]",invokError,false);
	}


	protected CallbackExecutionException(CallbackExecutionException exceptionWrapper,Throwable cause)
	{
		super(exceptionWrapper.getMessage(),cause);
	}


	/**
	 * Failures are swallowed. Because causeSummary is assigned before serialization, an error that
	 * cannot be serialized keeps its stack text and leaves causeBin null.
	 */
	public void setBinaryCause(Throwable error,boolean compressStack)
	{
		try
		{
			if(compressStack) causeSummary= CmnUtil.getExceptionStackMessage(error);
			else
			{
				causeSummary= ToolBasic.getExceptionStatck(error,true);
				causeBin= ToolBasic.serialize(error);
			}
		}
		catch(Throwable e)
		{
		}
	}


	/**
	 * Always throws. It prefers the deserialized cause, then the summary wrapped in an Exception,
	 * then this exception itself.
	 */
	public void throwRealCause() throws CallbackExecutionException
	{
		if(!CmnUtil.isObjectEmpty(causeBin))
		{
			Throwable errCause= null;
			try
			{
				errCause= (Throwable)ClassFactory.unserialize(causeBin);
			}
			catch(Throwable e)
			{
			}
			if(errCause!=null) throw new CallbackExecutionException(this,errCause);
		}
		if(CmnUtil.isStringEmpty(causeSummary)) throw this;
		throw new CallbackExecutionException(this,new Exception(causeSummary));
	}


	/**
	 * Returns normally when neither err nor anything in its cause chain is a
	 * CallbackExecutionException.
	 */
	public static void tryThrowRealCause(Throwable err) throws CallbackExecutionException
	{
		if(err instanceof CallbackExecutionException) ((CallbackExecutionException)err).throwRealCause();
		CallbackExecutionException expCore= ToolBasic.getCauseExcpetion(err,CallbackExecutionException.class);
		if(expCore!=null) expCore.throwRealCause();
	}

}
