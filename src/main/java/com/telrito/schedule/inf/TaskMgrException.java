/*
 * Checked exception thrown by TaskManagerInf methods when handling a task fails; each constructor
 * passes message and cause straight to Exception.
 */
package com.telrito.schedule.inf;

/**
 * 任务管理器处理指定调度任务时产生的异常
 */
public class TaskMgrException extends Exception
{

	private static final long serialVersionUID = 6374043231284442391L;

	public TaskMgrException()
	{
		super();
	}

	public TaskMgrException(String message)
	{
		super(message);
	}

	public TaskMgrException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TaskMgrException(Throwable cause)
	{
		super(cause);
	}

}
