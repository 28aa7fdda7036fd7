package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.SrvRes;

/**
 * Unchecked, so it can be thrown from run() bodies without a throws clause.
 */
public class TerminatException extends RuntimeException
{
	/**
	 * 创建并包含 TerminatException 信息\n\n
	 * Creating TerminatException with message "Task was terminated."
	 */
	public TerminatException()
	{
		// The default text is looked up through SrvRes.getString with this key.
		super(SrvRes.getString("Task was terminated"));
	}
	
	/**
	 * 创建并包含 TerminatException 信息\n\n
	 * Creating TerminatException with your message provided.\n
	 * 
	 * @param message 您自定义的 message
	 */
	public TerminatException(String message) 
	{
		super(message);
	}

	/**
	 * 创建并包含 TerminatException 信息\n\n
	 * Creating TerminatException with your message provided and a root cause of Throwable.\n
	 * 
	 * @param message 您自定义的 message
	 * @param cause 关联的异常( cause )
	 */
	public TerminatException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	/**
	 * 创建并包含 TerminatException 信息\n\n
	 * Creating TerminatException with a root cause of Throwable.\n
	 * 
	 * @param cause 关联的异常( cause )
	 */
	public TerminatException(Throwable cause) 
	{
		super(cause);
	}

}
